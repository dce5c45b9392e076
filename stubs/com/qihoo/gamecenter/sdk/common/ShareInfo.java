// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

public class ShareInfo {
	/** The share channel the app was installed from (meta-data QHOPENSDK_SHARE_FROM), or null. */
	public static String getShareFrom(Context context) {
		return AppInfoUtils.getMetaData(context, "QHOPENSDK_SHARE_FROM");
	}
}
