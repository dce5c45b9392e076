// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.util.Log;

public class Logger {
	public static void log(String tag, Object... msg) {
		StringBuilder text = new StringBuilder();
		for (Object part : msg) {
			text.append(part);
		}
		Log.d(tag, text.toString());
	}

	public static void logException(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
