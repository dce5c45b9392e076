/*
 * Robolectric tests for the static helpers of ActivityInvokeHelper, which start SDK pages,
 * app-store pages and a web browser. Each page opener is checked by taking the next intent the
 * activity started and building a ContainerActivity from it. The test then reads which launcher
 * name and intent StandInModule recorded. Store and browser choices depend on packages that
 * install() registers in the shadow package manager, with a version code and an optional intent
 * filter.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.StandInModule;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginState;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static com.qihoo.gamecenter.sdk.support.goldstore.util.ActivityInvokeHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityInvokeHelperTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Matrix is initialised with this activity before every test, because each
		// ContainerActivity built later asks Matrix for its dispatcher.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(activity);
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * lastModule is cleared first so a value left by an earlier page cannot pass the assertion.
	 * Building the container runs onCreate, which hands the intent's function_code to the
	 * dispatcher. A missing extra reads as 0 and fails the code check.
	 */
	private Intent reached(int code, String launcher) {
		StandInModule.lastModule = null;
		Robolectric.buildActivity(ContainerActivity.class, next()).setup();
		assertEquals(launcher, StandInModule.lastModule);
		Intent intent = StandInModule.lastIntent;
		assertEquals(code, intent.getIntExtra("function_code", 0));
		return intent;
	}

	/**
	 * Installing the same package again with a new version code is how the tests raise versions.
	 * addActivityIfNotPresent keeps a reinstall from adding the ".Main" component twice; the
	 * filter is what lets intent queries resolve the package.
	 */
	private void install(String pkg, int version, IntentFilter filter) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.installPackage(info);
		if (filter != null) {
			ComponentName c = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(c);
			pm.addIntentFilterForActivity(c, filter);
		}
	}

	@Test
	public void pagesReachTheirLaunchersBeforeLogin() {
		// With no access token the user counts as logged out, yet every page below must still
		// reach its launcher.
		LoginState.setAccessToken(null);
		GiftInfo gift = new GiftInfo();
		gift.id = "g1";
		gift.name = "Cup";
		gift.type = "card";
		gift.icon = "http://i/1.png";
		String[] answer = new String[1];
		// The one-element array lets the lambda store the JSON answer the launcher sends back
		// through the container's callback.
		openFunctionPage(activity, data -> answer[0] = data);
		reached(526, "InviteFriendLauncher");
		assertEquals("{\"error_code\":0,\"error_msg\":\"InviteFriendLauncher\"}", answer[0]);
		openGiftCenter(activity);
		reached(2080, "EarnGoldLauncher");
		openGiftRecord(activity);
		reached(2078, "ExchangeLogLauncher");
		sendGiftInfo(activity, gift);
		Intent i = reached(2076, "ConfirmAddressLauncher");
		assertEquals("g1 Cup card http://i/1.png", i.getStringExtra("gift_id") + " " + i.getStringExtra("gift_name")
				+ " " + i.getStringExtra("gift_type") + " " + i.getStringExtra("gift_icon"));
		sendGiftExchangeLog(activity, "g1", true);
		i = reached(2079, "GiftDetailLauncher");
		assertEquals("g1", i.getStringExtra("gift_id"));
		assertTrue(i.getBooleanExtra("is_exchange_log", false));
		sendGiftExchangeResult(activity, true, gift, "C0DE");
		i = reached(2077, "ExchangeBoxLauncher");
		assertTrue(i.getBooleanExtra("exchange_ok", false));
		assertEquals("Cup card C0DE", i.getStringExtra("gift_name") + " " + i.getStringExtra("gift_type")
				+ " " + i.getStringExtra("gift_code"));
		// A null activity or a null gift must start nothing; the final null from next() proves
		// that all four calls were refused.
		sendGiftInfo(activity, null);
		sendGiftInfo(null, gift);
		sendGiftExchangeResult(activity, true, null, "C0DE");
		sendGiftExchangeResult(null, true, gift, "C0DE");
		assertNull(next());
	}

	@Test
	public void storePagesOpenOnlyFromMinimumVersions() {
		// The MAIN/LAUNCHER filter makes the app store resolvable as a launchable app; gameunion
		// is installed without any filter.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A package that is not installed reports version -1, and both store openers refuse.
		assertEquals(-1, getPkgVersionCode(activity, "com.qihoo.appstore"));
		assertFalse(startGamePageFromAppStore(activity, "com.game"));
		assertFalse(startGamePageInGameUnion(activity, "com.game"));
		// Versions 199800 and 20410 are still refused while 199801 and 20411 are accepted, so each
		// minimum lies exactly one above these values.
		install("com.qihoo.appstore", 199800, launcher);
		install("com.qihoo.gameunion", 20410, null);
		assertEquals(199800, getPkgVersionCode(activity, "com.qihoo.appstore"));
		assertFalse(startGamePageFromAppStore(activity, "com.game"));
		assertFalse(startGamePageInGameUnion(activity, "com.game"));
		assertNull(next());
		install("com.qihoo.appstore", 199801, launcher);
		install("com.qihoo.gameunion", 20411, null);
		// An empty package name is refused even when both store apps meet their minimums.
		assertFalse(startGamePageFromAppStore(activity, ""));
		assertFalse(startGamePageInGameUnion(activity, ""));
		assertTrue(startGamePageFromAppStore(activity, "com.game"));
		Intent i = next();
		assertEquals("com.qihoo.appstore", i.getComponent().getPackageName());
		assertEquals("com.game", i.getStringExtra("pkg_name"));
		assertEquals(107, i.getIntExtra("from_out_side_start_type", 0));
		assertTrue(startGamePageInGameUnion(activity, "com.game"));
		i = next();
		assertEquals("com.qihoo.gameunion.activity.detail.GameDetailActivity", i.getComponent().getClassName());
		assertEquals("com.game", i.getStringExtra("apkid"));
	}

	@Test
	public void openBrowserPrefersKnownBrowsersElseFirstHandler() {
		String url = "http://www.example.com/";
		// No package handles http yet, so both calls report false.
		assertFalse(canOpenUrl(activity, url));
		assertFalse(openBrowser(activity, url));
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("http");
		for (String pkg : new String[] { "com.a.reader", "com.android.browser", "com.android.chrome", "com.UCMobile",
				"com.qihoo.browser" }) {
			install(pkg, 1, view);
			assertTrue(canOpenUrl(activity, url));
			assertTrue(openBrowser(activity, url));
			Intent i = next();
			assertEquals(pkg, i.getPackage());
			assertEquals(url, i.getDataString());
		}
		// An empty URL is refused even with five handlers installed.
		assertFalse(canOpenUrl(activity, ""));
		assertFalse(openBrowser(activity, ""));
	}
}
