// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.api;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CloseUtils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class LoginUrlBuilder {
	/** The user-center login request; the password goes as its md5, signed when asked. */
	public static String buildRequestUrl(String userName, String password, String sessionId, boolean signed,
			String reserved1, String reserved2, int arch) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("account", userName));
		params.add(new NameValuePair("password", Md5Utils.md5(password)));
		params.add(new NameValuePair("sessionid", sessionId));
		params.add(new NameValuePair("arch", String.valueOf(arch)));
		List<NameValuePair> none = new ArrayList<NameValuePair>();
		return CloseUtils.buildSignedUrl("https://api.example/user/login?", params, none, signed ? params : none,
				CloseUtils.getDesKey());
	}
}
