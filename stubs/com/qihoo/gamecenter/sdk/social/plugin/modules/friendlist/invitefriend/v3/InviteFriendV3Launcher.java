// Stand-in for the Qihoo 360 SDK's InviteFriendV3Launcher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.v3;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class InviteFriendV3Launcher extends StandInModule {
}
