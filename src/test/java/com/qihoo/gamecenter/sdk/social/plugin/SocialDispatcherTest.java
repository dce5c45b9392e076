/*
 * Tests how Matrix routes function codes, both as direct calls and as pages in ContainerActivity,
 * and how login state gates them. Each answer given to the shared callback is appended to answers
 * in arrival order, so tests check them by index. setUp clears the access token so every test
 * starts logged out.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CommonResults;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.StandInModule;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginState;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest {
	private Activity activity;
	private final List<String> answers = new ArrayList<String>();
	private final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(activity);
		LoginState.setAccessToken(null);
	}

	private static Intent intent(int functionCode) {
		return new Intent().putExtra("function_code", functionCode);
	}

	private void execute(Intent intent) {
		Matrix.execute(activity, intent, callback);
	}

	/**
	 * Matrix starts an intent on the caller activity, and Robolectric only records it, so here the
	 * recorded intent is built into a ContainerActivity. isFinishing on the result tells whether
	 * the page closed itself on creation.
	 */
	private ContainerActivity open(Intent intent) {
		Matrix.invokeActivity(activity, intent, callback);
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void beforeLoginOnlyLoginAndSdkCallsPass() {
		// While logged out, the direct call 1025 and the page 2069 each answer ACCESS_DENIED, and
		// the page also closes at once.
		execute(intent(1025));
		assertTrue(open(intent(2069)).isFinishing());
		assertEquals(CommonResults.ACCESS_DENIED, answers.get(0));
		assertEquals(CommonResults.ACCESS_DENIED, answers.get(1));
		execute(intent(257));
		assertTrue(LoginState.isLoggedIn());
		// The access token is cleared again after 257 logs in, so 514 passes only because of
		// is_in_sdk_call.
		LoginState.setAccessToken(null);
		execute(intent(514).putExtra("is_in_sdk_call", true));
		assertEquals("{\"error_code\":0,\"error_msg\":\"SourceExecutor\"}", answers.get(3));
	}

	@Test
	public void codesReachTheirModules() {
		LoginState.setAccessToken("token");
		// With a token set, 1025 reaches its module and answers cancel.
		execute(intent(1025));
		assertEquals("{\"error_code\":-1,\"error_msg\":\"cancel\"}", answers.get(0));
		execute(intent(517).putExtra("phone", "13800000000"));
		assertEquals("PhonePaymentExecutor", StandInModule.lastModule);
		execute(intent(512));
		ContainerActivity unknown = open(intent(2048));
		// Of 1025, 517, 512 and the unknown page 2048, only two produce answers, and the unknown
		// page stays open.
		assertEquals(2, answers.size());
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void aSecondStartOfAnOpenPageIsClosed() {
		LoginState.setAccessToken("token");
		// While a 2074 page is open, a second start of the same page closes itself. Once the first
		// finishes, a new one stays open.
		ContainerActivity first = open(intent(2074));
		assertFalse(first.isFinishing());
		assertTrue(open(intent(2074)).isFinishing());
		first.finish();
		assertFalse(open(intent(2074)).isFinishing());
	}

	@Test
	public void onlyLoginAndSwitchAnswersAreConverted() {
		String answer = "{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"access_token\":\"t\"}}";
		// CallbackWrapper is driven directly with the same answer for three codes. 257 and 258 get
		// the errno/errmsg/data form, and 265 gets the answer unchanged.
		for (int code : new int[] { 257, 258, 265 }) {
			new CallbackWrapper(activity, null, code, callback).onFinished(answer);
		}
		String converted = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":\"t\"}}";
		assertEquals(converted, answers.get(0));
		assertEquals(converted, answers.get(1));
		assertEquals(answer, answers.get(2));
	}
}
