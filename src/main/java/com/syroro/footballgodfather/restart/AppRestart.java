/*
 * Relaunches the current activity's task at once as a cleared task and finishes the running
 * activity. It ignores its arguments and returns null.
 */
package com.syroro.footballgodfather.restart;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

// 立即重启：以新任务重新启动AIR界面并结束当前界面
public class AppRestart implements FREFunction {

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		Activity activity = arg0.getActivity();
		activity.startActivity(Intent.makeRestartActivityTask(activity.getComponentName()));
		activity.finish();
		return null;
	}
}
