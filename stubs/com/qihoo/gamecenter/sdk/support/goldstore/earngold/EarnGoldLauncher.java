// Stand-in for the Qihoo 360 SDK's EarnGoldLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class EarnGoldLauncher extends StandInModule {
}
