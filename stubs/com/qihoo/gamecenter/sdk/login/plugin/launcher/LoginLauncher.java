// Stand-in for the Qihoo 360 SDK's LoginLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.login.plugin.launcher;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class LoginLauncher extends StandInModule {
}
