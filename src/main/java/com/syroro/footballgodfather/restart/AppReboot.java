/*
 * Schedules a relaunch of the current activity's task after a delay, as a one-shot alarm. The
 * current activity is left running. Any failure is reported to AIR as a rebootApp status event.
 */
package com.syroro.footballgodfather.restart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

// 延时重启：参数0为延时毫秒数，到时由闹钟重新启动AIR界面
public class AppReboot implements FREFunction {

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		try {
			// getAsInt limits the delay to int milliseconds, which is about 24.8 days at most.
			long delay = arg1[0].getAsInt();
			Activity activity = arg0.getActivity();
			Intent intent = Intent.makeRestartActivityTask(activity.getComponentName());
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake the device, so a sleeping device starts
			// the app only when it next wakes.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
		} catch (Exception e) {
			arg0.dispatchStatusEventAsync("rebootApp", e.toString());
		}
		return null;
	}
}
