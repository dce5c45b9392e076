// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/** A server answer: data when it was JSON, else an error code and message. */
public class PluginResult {
	public JSONObject data;
	public int errorCode;
	public String errorMsg;

	public String toErrorString() {
		JSONObject json = new JSONObject();
		try {
			json.put("error_code", errorCode);
			json.put("error_msg", errorMsg);
		} catch (Exception e) {
			// keys and values are always valid
		}
		return json.toString();
	}
}
