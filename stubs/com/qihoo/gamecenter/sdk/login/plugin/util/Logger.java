// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.util;

public class Logger {
	public static void debug(String tag, Object... msg) {
		com.qihoo.gamecenter.sdk.social.plugin.utils.Logger.log(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		com.qihoo.gamecenter.sdk.social.plugin.utils.Logger.logException(tag, msg, t);
	}
}
