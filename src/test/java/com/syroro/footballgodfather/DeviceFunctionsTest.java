/*
 * Drives the extension's device functions through FreHost, as the AIR host would. APK downloads go
 * to a local HttpServer whose responses differ by path, and the test polls getProgress while the
 * download runs in the background. Other tests cover the install intent, device id, battery level
 * events, restart, a reboot alarm, Alipay payment and the version printer. Results are read from
 * return values and from the status events kept on the shared context.
 */
package com.syroro.footballgodfather;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest {
	// MSDK keeps the first context it is given, so every test hands it the same one.
	private static final FREContext context = FreHost.create(null);
	private Activity activity;
	private HttpServer server;
	/**
	 * Counts requests reaching the server, so a test can prove that a call made none.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		context.statusEvents.clear();
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// /slow.apk sends 200 chunks of 1000 bytes with 20 ms pauses, about 4 s, long enough
			// to cancel mid-transfer. Every other path sends 10 chunks, 10000 bytes. Only paths
			// ending in .apk get status 200; others get 404 with the same body.
			int chunks = exchange.getRequestURI().getPath().equals("/slow.apk") ? 200 : 10;
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".apk") ? 200 : 404, chunks * 1000);
			// A write fails when the client drops the connection after a cancel, and the handler
			// then ends quietly.
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < chunks; i++) {
					out.write(new byte[1000]);
					out.flush();
					if (chunks > 10) Thread.sleep(20);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		// stop(0) shuts the server without waiting for open exchanges.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private String call(String name, Object... args) throws Exception {
		return FreHost.call(context, name, args).getAsString();
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s, and returns silently on timeout so the caller's
	 * assertion reports it.
	 */
	private void waitFor(String progress) throws Exception {
		for (int i = 0; i < 100 && !call("getProgress").equals(progress); i++) Thread.sleep(50);
	}

	@Test
	public void downloadsAndInstallsTheApk() throws Exception {
		File apk = new File(activity.getCacheDir(), "game.apk");
		// Ten 1000-byte chunks make the 10000 bytes that getApkFileLength and the file length must
		// report.
		FreHost.call(context, "downloadApk", url("/game.apk"), apk.getPath());
		waitFor("100");
		assertEquals("100", call("getProgress"));
		assertEquals("10000", call("getApkFileLength"));
		assertEquals(10000, apk.length());
		// installApk starts ACTION_VIEW on the file's Uri with the package-archive MIME type.
		assertTrue(FreHost.call(context, "installApk").getAsBool());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedCancelledAndBadDownloads() throws Exception {
		String path = new File(activity.getCacheDir(), "x.apk").getPath();
		FreHost.call(context, "downloadApk", url("/missing"), path);
		// The 404 arrives as a status event starting with CODE_DOWNLOAD_APK_ERROR, and installApk
		// then refuses.
		for (int i = 0; i < 100 && context.statusEvents.isEmpty(); i++) Thread.sleep(50);
		assertTrue(context.statusEvents.get(0).startsWith(MSDK.CODE_DOWNLOAD_APK_ERROR + " "));
		assertFalse(FreHost.call(context, "installApk").getAsBool());
		FreHost.call(context, "downloadApk", url("/slow.apk"), path);
		// Waiting until progress leaves "0" makes the cancel land mid-transfer; 300 ms later
		// progress is still below 100.
		for (int i = 0; i < 100 && call("getProgress").equals("0"); i++) Thread.sleep(20);
		FreHost.call(context, "cancelDownloadApk");
		Thread.sleep(300);
		assertTrue(Integer.parseInt(call("getProgress")) < 100);
		assertFalse(FreHost.call(context, "installApk").getAsBool());
		int before = requests.get();
		// Called without a target path, downloadApk sends no request within 200 ms, so the count
		// is unchanged.
		FreHost.call(context, "downloadApk", url("/game.apk"));
		Thread.sleep(200);
		assertEquals(before, requests.get());
	}

	@Test
	public void getDeviceIdReadsTelephony() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The permission is granted first, and the id comes from TelephonyManager.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", call("getDeviceId"));
	}

	@Test
	public void batteryLevelAndItsChanges() throws Exception {
		// With no battery broadcast the level reads 100. A broadcast with level 45 of scale 50
		// gives 45 * 100 / 50 = 90, reported once as CODE_BATTERY_CHANGE 90. After two calls only
		// one receiver is registered.
		assertEquals(100, FreHost.call(context, "batteryListioner").getAsInt());
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(90, FreHost.call(context, "batteryListioner").getAsInt());
		assertEquals("[" + MSDK.CODE_BATTERY_CHANGE + " 90]", context.statusEvents.toString());
		assertEquals(1, shadowOf(activity.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
	}

	@Test
	public void restartStartsTheActivityAsANewTask() throws Exception {
		// Restart starts the same component with CLEAR_TASK set and finishes the current activity.
		FreHost.call(context, "restartApp");
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getComponentName(), restart.getComponent());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rebootSetsAnAlarmThatStartsTheActivity() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Without a delay no alarm is set and one status event is sent. With 3000 an RTC alarm
		// falls about 3000 ms ahead, within 1 s, and its PendingIntent targets the activity.
		FreHost.call(context, "rebootApp");
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(1, context.statusEvents.size());
		long now = System.currentTimeMillis();
		FreHost.call(context, "rebootApp", 3000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(now + 3000, alarm.getTriggerAtMs(), 1000);
		assertEquals(activity.getComponentName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent());
	}

	@Test
	public void zfbPayAnswersUnpaid() throws Exception {
		// Payment answers asynchronously, so the loop waits for the status event. The order string
		// reaches PayTask unchanged, and status 6001 is passed on.
		FreHost.call(context, "zfbPay", "partner=1&out_trade_no=42&sign=abc");
		for (int i = 0; i < 100 && context.statusEvents.isEmpty(); i++) Thread.sleep(50);
		assertEquals("partner=1&out_trade_no=42&sign=abc", PayTask.lastOrderInfo);
		assertEquals("[CODE_ZFB_PAY_RESULT 6001]", context.statusEvents.toString());
	}

	@Test
	public void getVersionCodePrintsTheVersionOnly() {
		// System.out is captured so the printed version can be compared, and it is restored in
		// finally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			com.syroro.FootBallGodFather.GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.2.0" + System.lineSeparator(), printed.toString());
	}
}
