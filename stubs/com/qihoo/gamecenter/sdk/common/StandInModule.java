// Stand-in base for the Qihoo 360 SDK's screens, server calls, sign-in and billing, which are not
// rebuilt: each module answers with JSON text through the callback or its host.
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * By default a module answers {"error_code":0,"error_msg":"<its class name>"}; a launcher leaves
 * its page open, as a screen stays until the user leaves it, while startOutSDK finishes the host.
 */
public class StandInModule implements PluginModules.Executor, PluginModules.Launcher, IDispatcher {
	/** The last module reached and the intent it was handed, for a test to read. */
	public static volatile String lastModule;
	public static volatile Intent lastIntent;

	protected String answer(int functionCode) {
		return "{\"error_code\":0,\"error_msg\":\"" + getClass().getSimpleName() + "\"}";
	}

	private String reach(int functionCode, Intent intent) {
		lastModule = getClass().getSimpleName();
		lastIntent = intent;
		return answer(functionCode);
	}

	@Override
	public void execute(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent.getIntExtra("function_code", 0), intent, callback);
	}

	@Override
	public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		String data = reach(functionCode, intent);
		if (callback != null) {
			callback.onFinished(data);
		}
	}

	@Override
	public void run(ActivityHost host, Intent intent) {
		((CallbackHost) host).execCallback(reach(intent.getIntExtra("function_code", 0), intent));
	}

	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
		((CallbackHost) host).execCallback(reach(functionCode, intent));
		((Activity) host).finish();
	}
}
