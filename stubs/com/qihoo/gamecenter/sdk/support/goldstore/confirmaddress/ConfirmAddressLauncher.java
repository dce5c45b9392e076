// Stand-in for the Qihoo 360 SDK's ConfirmAddressLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class ConfirmAddressLauncher extends StandInModule {
}
