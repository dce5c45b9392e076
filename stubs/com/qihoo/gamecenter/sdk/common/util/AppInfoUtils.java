// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfoUtils {
	public static String getAppId(Context context) {
		return getMetaData(context, "QHOPENSDK_APPID");
	}

	public static String getChannel(Context context) {
		return getMetaData(context, "QHOPENSDK_CHANNEL");
	}

	/** 0 for ARM, 1 for x86. */
	public static int getArchType(Context context) {
		return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86") ? 1 : 0;
	}

	/** A meta-data value of the host app's manifest as text, or null. */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
