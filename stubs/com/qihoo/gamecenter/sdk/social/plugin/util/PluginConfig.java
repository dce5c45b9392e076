// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.util;

public class PluginConfig {
	public static boolean payEnabled = true;
}
