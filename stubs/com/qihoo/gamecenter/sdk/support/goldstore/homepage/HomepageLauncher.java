// Stand-in for the Qihoo 360 SDK's HomepageLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class HomepageLauncher extends StandInModule {
}
