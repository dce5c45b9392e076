// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.support.log;

import android.util.Log;

import com.qihoo.gamecenter.sdk.social.plugin.utils.Logger;

public class LogUtil {
	public static void debug(String tag, Object... msg) {
		Logger.log(tag, msg);
	}

	public static void error(String tag, Object... msg) {
		StringBuilder text = new StringBuilder();
		for (Object part : msg) {
			text.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : part);
		}
		Log.e(tag, text.toString());
	}
}
