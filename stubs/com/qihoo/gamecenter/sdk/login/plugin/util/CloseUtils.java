// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloseUtils {
	public static class NameValuePair {
		public final String name;
		public final String value;

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public static String createNonce() {
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String getSdkVersion() {
		return "1.0.0";
	}

	/** The 8-character key of the login requests. */
	public static String getDesKey() {
		return "qhsdk360";
	}

	/**
	 * base + the URL-encoded params and body + "&sign=" md5 of the signed values in name order
	 * followed by the key; a null value counts as empty.
	 */
	public static String buildSignedUrl(String base, List<NameValuePair> params, List<NameValuePair> body,
			List<NameValuePair> signed, String key) {
		StringBuilder url = new StringBuilder(base);
		List<NameValuePair> all = new ArrayList<NameValuePair>(params);
		all.addAll(body);
		try {
			for (NameValuePair pair : all) {
				url.append(pair.name).append('=').append(URLEncoder.encode(valueOf(pair), "UTF-8")).append('&');
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(signed);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.name.compareTo(b.name);
			}
		});
		StringBuilder sign = new StringBuilder();
		for (NameValuePair pair : sorted) {
			sign.append(valueOf(pair));
		}
		return url.append("sign=").append(Md5Utils.md5(sign.append(key).toString())).toString();
	}

	private static String valueOf(NameValuePair pair) {
		return pair.value == null ? "" : pair.value;
	}

	/** Never null: JSON text gives data, anything else an error. */
	public static PluginResult parseServerResult(String tag, Context context, String text, String key, String url) {
		PluginResult result = new PluginResult();
		if (text == null) {
			result.errorCode = -1;
			result.errorMsg = "network error";
			return result;
		}
		try {
			result.data = new JSONObject(text);
		} catch (Exception e) {
			Logger.error(tag, "bad server answer from " + url, e);
			result.errorCode = -2;
			result.errorMsg = "bad server answer";
		}
		return result;
	}

	public static void callFunction(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}
}
