// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

public class SdkUtils {
	/** The login module's functions may run before a login. */
	public static boolean isAllowedFunction(int functionCode) {
		return (functionCode & 0x100) != 0;
	}

	public static boolean isContentAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAppKey(Context context) {
		return AppInfoUtils.getMetaData(context, "QHOPENSDK_APPKEY");
	}
}
