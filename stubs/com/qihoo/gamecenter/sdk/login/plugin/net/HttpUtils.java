// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** HTTP GET, tried up to tries times; the body as text, or null. */
	public static String fetch(Context context, String url, int tries) {
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						body.write(buffer, 0, read);
					}
					return body.toString("UTF-8");
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				com.qihoo.gamecenter.sdk.social.plugin.utils.Logger.logException("HttpUtils", "fetch " + url, e);
			}
		}
		return null;
	}

	public static String fetchWithKey(Context context, String url, String key) {
		return fetch(context, url, 1);
	}
}
