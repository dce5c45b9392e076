// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.util;

public class DebugConfig {
	public static boolean isDebug() {
		return false;
	}
}
