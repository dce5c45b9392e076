// Stand-in for the Qihoo 360 SDK's ExchangeLogLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class ExchangeLogLauncher extends StandInModule {
}
