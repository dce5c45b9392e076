// Stand-in for the Qihoo 360 SDK's GiftDetailLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class GiftDetailLauncher extends StandInModule {
}
