// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The last login and registration times, as the login screens stored them. */
public class LoginTimer {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qihoo_login_timer", Context.MODE_PRIVATE);
	}

	public static long getLoginCost(Context context) {
		return prefs(context).getLong("login_cost", 0L);
	}

	public static long getRegCost(Context context) {
		return prefs(context).getLong("reg_cost", 0L);
	}

	public static String getRegType(Context context) {
		return prefs(context).getString("reg_type", null);
	}
}
