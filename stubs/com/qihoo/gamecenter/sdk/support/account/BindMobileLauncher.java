// Stand-in for the Qihoo 360 SDK's BindMobileLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.account;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class BindMobileLauncher extends StandInModule {
}
