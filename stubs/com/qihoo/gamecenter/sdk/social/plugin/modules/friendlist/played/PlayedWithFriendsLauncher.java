// Stand-in for the Qihoo 360 SDK's PlayedWithFriendsLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.played;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class PlayedWithFriendsLauncher extends StandInModule {
}
