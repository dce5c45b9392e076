// Stand-in for the Qihoo 360 SDK's ShareLauncher (a screen, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.share3rd;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class ShareLauncher extends StandInModule {
}
