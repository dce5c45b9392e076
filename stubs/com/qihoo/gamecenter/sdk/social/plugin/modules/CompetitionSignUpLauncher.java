// Stand-in for the Qihoo 360 SDK's CompetitionSignUpLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class CompetitionSignUpLauncher extends StandInModule {
}
