// Stand-in for the Qihoo 360 SDK's GiftCategoryLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class GiftCategoryLauncher extends StandInModule {
}
