// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The plugin's numbers, kept in one preferences file; a missing one reads 0. */
public class PreferenceUtils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qihoo_plugin_prefs", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
