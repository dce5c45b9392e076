// Stand-in for the Qihoo 360 SDK's CompetitionBulletinLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class CompetitionBulletinLauncher extends StandInModule {
}
