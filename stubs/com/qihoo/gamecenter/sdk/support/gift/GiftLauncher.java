// Stand-in for the Qihoo 360 SDK's GiftLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.gift;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class GiftLauncher extends StandInModule {
}
