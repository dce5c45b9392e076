// Stand-in for the Qihoo 360 SDK's WeiboLogoutExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class WeiboLogoutExecutor extends StandInModule {
	public WeiboLogoutExecutor(Context context) {
	}
}
