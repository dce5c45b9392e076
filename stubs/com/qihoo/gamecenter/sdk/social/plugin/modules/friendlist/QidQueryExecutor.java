// Stand-in for the Qihoo 360 SDK's QidQueryExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class QidQueryExecutor extends StandInModule {
	public QidQueryExecutor(String qid, String appKey) {
	}
}
