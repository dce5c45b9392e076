// Stand-in for the Qihoo 360 SDK's WeiboShareLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class WeiboShareLauncher extends StandInModule {
}
