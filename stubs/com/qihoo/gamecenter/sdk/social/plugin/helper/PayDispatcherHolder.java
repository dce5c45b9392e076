// Stand-in for the Qihoo 360 SDK's billing module (billing is not rebuilt): every payment answers
// unpaid; only a test's own call may set another answer.
package com.qihoo.gamecenter.sdk.social.plugin.helper;

import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.StandInModule;

public class PayDispatcherHolder {
	private static final String UNPAID = "{\"error_code\":-1,\"error_msg\":\"cancel\"}";
	private static volatile String nextAnswer;

	private static final IDispatcher instance = new StandInModule() {
		@Override
		protected String answer(int functionCode) {
			String answer = nextAnswer == null ? UNPAID : nextAnswer;
			nextAnswer = null;
			return answer;
		}
	};

	public static IDispatcher getInstance() {
		return instance;
	}

	/** For a test only: the next answer instead of unpaid. */
	public static void setNextAnswer(String answer) {
		nextAnswer = answer;
	}
}
