// Stand-in for the Qihoo 360 SDK's TokenUpdateExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.executor;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class TokenUpdateExecutor extends StandInModule {
	private static final TokenUpdateExecutor instance = new TokenUpdateExecutor();

	public static TokenUpdateExecutor getInstance() {
		return instance;
	}
}
