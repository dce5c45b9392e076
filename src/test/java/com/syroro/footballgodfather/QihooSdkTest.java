/*
 * Drives the 360 game SDK paths through the extension: initApp, login, account switch, logout, pay
 * and share. Started intents are run through ContainerActivity, whose dispatcher answers them.
 * Login and pay answers are queued with setNextAnswer before the call they affect. Results are
 * read from LoginState, the static flags on LoginApp, StandInModule and the status events on the
 * context.
 */
package com.syroro.footballgodfather;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.StandInModule;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginState;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PayDispatcherHolder;
import com.syroro.footballgodfather.qihu360.activity.LoginApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QihooSdkTest {
	private Activity activity;
	private FREContext context;

	@Before
	public void setUp() throws Exception {
		// initApp runs before every test, and its app name and notify URI later appear on the pay
		// intent.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = FreHost.create(activity);
		FreHost.call(context, "initApp", "Game", "http://localhost/notify", "http://localhost/token");
	}

	private void login(boolean supportOffline) throws Exception {
		// Arguments are positional; only the third, supportOffline, varies between tests.
		FreHost.call(context, "loginApp", true, false, supportOffline, false, false, "", "", false, false, false);
	}

	private Intent pay() throws Exception {
		FreHost.call(context, "pay", true, true, "600", "10", "Gems", "gem_60", "order-1", "10001", "player");
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Building the container runs onCreate, which hands the intent's function_code to the
	 * dispatcher.
	 */
	private ContainerActivity launch(Intent intent) {
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	@Test
	public void initAppStartsTheSdkAndItsStringsReachThePayIntent() throws Exception {
		// initApp leaves Matrix holding a SocialDispatcher.
		assertTrue(Matrix.getDispatcher() instanceof SocialDispatcher);
		login(false);
		Intent intent = pay();
		assertEquals("Game", intent.getStringExtra("app_name"));
		assertEquals("http://localhost/notify", intent.getStringExtra("notify_uri"));
	}

	@Test
	public void loginSendsTheToken() throws Exception {
		login(false);
		// The first status event carries the token just stored in LoginState.
		assertEquals("CODE_GETTONKEN_SUCCESS " + LoginState.getAccessToken(), context.statusEvents.get(0));
	}

	@Test
	public void switchAccountSignsInAnewAndLogoutClears() throws Exception {
		login(false);
		String token = LoginState.getAccessToken();
		FreHost.call(context, "switchAccount", true);
		assertTrue(LoginState.isLoggedIn());
		// switchAccount signs in again with a different token, and logout leaves the user logged
		// out.
		assertNotEquals(token, LoginState.getAccessToken());
		FreHost.call(context, "logout");
		assertFalse(LoginState.isLoggedIn());
	}

	@Test
	public void payReachesBillingWithTheTokenAndItsAnswerReachesPay() throws Exception {
		login(false);
		Intent intent = pay();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		// The flag is cleared first so that only the container's answer can have set it again.
		LoginApp.isQTValid = false;
		ContainerActivity container = launch(intent);
		assertEquals(LoginState.getAccessToken(), intent.getStringExtra("access_token"));
		assertTrue(container.isFinishing());
		assertTrue("the unpaid answer sets the flags", LoginApp.isQTValid);
	}

	@Test
	public void shareReachesTheShareScreen() throws Exception {
		login(false);
		FreHost.call(context, "share", "Title", "Text", "pic.png", "icon.png", "bg.png", true);
		ContainerActivity container = launch(shadowOf(activity).getNextStartedActivity());
		// The share arguments map in order to share_title, share_desc, share_pic, share_icon and
		// ui_background_pictrue; the final true becomes screen_orientation.
		assertEquals("ShareLauncher", StandInModule.lastModule);
		Intent got = StandInModule.lastIntent;
		assertEquals("Title", got.getStringExtra("share_title"));
		assertEquals("Text", got.getStringExtra("share_desc"));
		assertEquals("pic.png", got.getStringExtra("share_pic"));
		assertEquals("icon.png", got.getStringExtra("share_icon"));
		assertEquals("bg.png", got.getStringExtra("ui_background_pictrue"));
		assertTrue(got.getBooleanExtra("screen_orientation", false));
		container.finish();
	}

	@Test
	public void loginAnswers() throws Exception {
		// error_code -1 reports CODE_USER_CANCEL_LOGIN. error_code 0 with an empty content reports
		// CODE_LOGIN_FAIL. An offline mode with supportOffline set turns on mIsInOffline and sends
		// no event. An unparseable answer sends none either, which the empty list after the clear
		// proves.
		LoginDispatcher.setNextAnswer("{\"error_code\":-1,\"error_msg\":\"cancel\"}");
		login(false);
		LoginDispatcher.setNextAnswer("{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{}}");
		login(false);
		assertEquals("[CODE_USER_CANCEL_LOGIN CODE_USER_CANCEL_LOGIN, CODE_LOGIN_FAIL CODE_LOGIN_FAIL]",
				context.statusEvents.toString());
		context.statusEvents.clear();
		LoginDispatcher.setNextAnswer("{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"mode\":\"offline\"}}");
		login(true);
		assertTrue(LoginApp.mIsInOffline);
		LoginDispatcher.setNextAnswer("not json");
		login(true);
		assertTrue(context.statusEvents.isEmpty());
	}

	@Test
	public void rejectedCredentialsBlockPayUntilReLoginAnswers() throws Exception {
		login(false);
		// With the access token marked invalid, pay starts nothing.
		LoginApp.isAccessTokenValid = false;
		assertNull(pay());
		LoginApp.isAccessTokenValid = true;
		// Each listed pay error code makes the SDK log in again. That gives a new token, a
		// CODE_GETTONKEN_SUCCESS event, both flags set again, and a pay that starts once more.
		for (int code : new int[] { 4009911, 4010201 }) {
			String token = LoginState.getAccessToken();
			PayDispatcherHolder.setNextAnswer("{\"error_code\":" + code + "}");
			launch(pay());
			assertNotEquals("reLogin signed in anew", token, LoginState.getAccessToken());
			assertEquals("the game gets the new token", "CODE_GETTONKEN_SUCCESS " + LoginState.getAccessToken(),
					context.statusEvents.get(context.statusEvents.size() - 1));
			assertTrue(LoginApp.isQTValid && LoginApp.isAccessTokenValid);
			assertNotNull(pay());
		}
	}
}
