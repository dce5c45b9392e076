// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Utils {
	/** Lowercase hex; null or empty text comes back as given. */
	public static String md5(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
