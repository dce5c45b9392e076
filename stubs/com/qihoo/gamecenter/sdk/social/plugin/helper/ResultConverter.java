// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;

import org.json.JSONObject;

/** Turns the login module's answer (error_code, error_msg, content) into the game's form (errno, errmsg, data). */
public class ResultConverter {
	public static String convert(Context context, String data) {
		try {
			JSONObject in = new JSONObject(data);
			if (!in.has("error_code")) {
				return data;
			}
			JSONObject out = new JSONObject();
			out.put("errno", in.getInt("error_code"));
			out.put("errmsg", in.optString("error_msg"));
			out.putOpt("data", in.optJSONObject("content"));
			return out.toString();
		} catch (Exception e) {
			return data;
		}
	}
}
