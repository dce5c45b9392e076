/*
 * Robolectric tests for PlanningManager's campaign popup. showPlanning parses a JSON answer and
 * either attaches a PlanningView to the window manager or, when no campaign exists, shows a toast
 * 100 ms later. A per-day display limit is kept in shared preferences per qid and app key. The app
 * key comes from the package's manifest metadata, and the singleton manager is rebuilt for each
 * test.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanningManagerTest {
	private Activity activity;
	private PlanningManager manager;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(activity);
		setAppKey("key1");
		// the singleton keeps the first context; each test runs in a fresh app
		Field f = PlanningManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		manager = PlanningManager.getInstance(activity);
	}

	private void setAppKey(String key) {
		Bundle b = new Bundle();
		b.putString("QHOPENSDK_APPKEY", key);
		// Writing into the shadow's mutable package info means later metadata reads see the new
		// QHOPENSDK_APPKEY.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = b;
	}

	/**
	 * perDay becomes display_perday, the number of times the same qid and app key may show the
	 * popup within a day.
	 */
	private void show(String qid, int perDay) throws Exception {
		manager.showPlanning(qid, new JSONObject("{\"data\":{\"has_hd\":true,\"hd\":{\"title\":\"Cup\","
				+ "\"description\":\"Win\",\"direct_url\":\"http://hd.example.com/\",\"display_perday\":" + perDay + "}}}"));
	}

	/**
	 * The popup is found among the views the shadow window manager holds; null means it was
	 * removed or never added.
	 */
	private PlanningView popup() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (v instanceof PlanningView) return (PlanningView) v;
		}
		return null;
	}

	private boolean shows(String qid, int perDay) throws Exception {
		show(qid, perDay);
		PlanningView v = popup();
		if (v != null) v.getChildAt(3).performClick();
		return v != null;
	}

	/**
	 * idleFor advances the main looper's clock and runs the tasks that fall due within that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A toast must appear exactly 100 ms after the call: at 99 ms the count is still one short,
	 * and one more millisecond brings it. count is the total since the test began.
	 */
	private static void assertToastAfter100ms(int count) {
		idle(99);
		assertEquals(count - 1, ShadowToast.shownToastCount());
		idle(1);
		assertEquals(count, ShadowToast.shownToastCount());
	}

	@Test
	public void campaignPopupShowsTitleAndDescription() throws Exception {
		show("q-show", 1);
		PlanningView v = popup();
		assertEquals("Cup", ((TextView) v.getChildAt(0)).getText().toString());
		assertEquals("Win", ((TextView) v.getChildAt(1)).getText().toString());
	}

	@Test
	public void displayPerDayLimitsShowsForSameQidAndAppKey() throws Exception {
		// With perDay 2 the first two shows pass and the third is refused. Moving
		// huodong_display_time back 86,401,000 ms (one day plus one second) starts a new day, so
		// perDay 1 allows one more. A new app key or a new qid each allow a fresh display.
		assertTrue(shows("q-limit", 2));
		assertTrue(shows("q-limit", 2));
		assertFalse(shows("q-limit", 2));
		activity.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE).edit()
				.putLong("huodong_display_time", System.currentTimeMillis() - 86_401_000L).commit();
		assertTrue(shows("q-limit", 1));
		assertFalse(shows("q-limit", 1));
		setAppKey("key2");
		assertTrue(shows("q-limit", 1));
		assertFalse(shows("q-limit", 1));
		assertTrue(shows("q-limit-new", 1));
	}

	@Test
	public void noCampaignShowsSystemMessageAfter100ms() throws Exception {
		// Both has_hd false and an object without data lead to the toast, and no popup is added.
		manager.showPlanning("q-none", new JSONObject("{\"data\":{\"has_hd\":false}}"));
		assertToastAfter100ms(1);
		manager.showPlanning("q-none", new JSONObject("{}"));
		assertToastAfter100ms(2);
		assertNull(popup());
	}

	@Test
	public void buttonsHidePopupAndOpenUrlOrSystemMessage() throws Exception {
		show("q-info", 1);
		// Child 2 removes the popup and opens direct_url with ACTION_VIEW.
		popup().getChildAt(2).performClick();
		assertNull(popup());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://hd.example.com/", intent.getDataString());
		show("q-ok", 1);
		popup().getChildAt(3).performClick();
		assertNull(popup());
		assertToastAfter100ms(1);
	}

	@Test
	public void backgroundAndTopBroadcastsHideAndShowPopup() throws Exception {
		show("q-bg", 1);
		// The broadcasts are handled on the main looper; idle(0) runs them without moving the
		// clock. The popup stays attached and only its visibility changes.
		activity.sendBroadcast(new Intent("action_app_on_background"));
		idle(0);
		assertEquals(View.GONE, popup().getVisibility());
		activity.sendBroadcast(new Intent("action_app_on_top"));
		idle(0);
		assertEquals(View.VISIBLE, popup().getVisibility());
	}
}
