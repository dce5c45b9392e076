// Stand-in for the Qihoo 360 SDK's InviteFriendLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class InviteFriendLauncher extends StandInModule {
}
