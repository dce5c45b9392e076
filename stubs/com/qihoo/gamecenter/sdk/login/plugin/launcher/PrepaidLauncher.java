// Stand-in for the Qihoo 360 SDK's PrepaidLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.login.plugin.launcher;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class PrepaidLauncher extends StandInModule {
}
