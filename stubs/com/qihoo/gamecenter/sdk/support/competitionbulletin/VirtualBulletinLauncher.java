// Stand-in for the Qihoo 360 SDK's VirtualBulletinLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class VirtualBulletinLauncher extends StandInModule {
}
