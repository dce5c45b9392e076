// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.session;

import android.text.TextUtils;

public class LoginState {
	private static volatile String accessToken;

	public static boolean isLoggedIn() {
		return !TextUtils.isEmpty(accessToken);
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}
}
