// Stand-in for the Qihoo 360 SDK's sign-in module (a sign-in service is not rebuilt): it signs in
// at once with a new random token; 265 logs out.
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.StandInModule;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginState;

import java.util.UUID;

public class LoginDispatcher extends StandInModule {
	private static volatile String nextAnswer;

	/** For a test: the next answer instead of a sign-in (a cancel, an offline or token-less answer). */
	public static void setNextAnswer(String answer) {
		nextAnswer = answer;
	}

	@Override
	protected String answer(int functionCode) {
		String answer = nextAnswer;
		nextAnswer = null;
		if (answer != null) {
			return answer;
		}
		if (functionCode == 265) {
			LoginState.setAccessToken(null);
			return "{\"error_code\":0,\"error_msg\":\"ok\"}";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		LoginState.setAccessToken(token);
		return "{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"access_token\":\"" + token + "\",\"expires_in\":3600}}";
	}
}
