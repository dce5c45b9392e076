// Stand-in for the Qihoo 360 SDK's ExchangeBoxLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class ExchangeBoxLauncher extends StandInModule {
}
