// Stand-in for the Qihoo 360 SDK's ShareExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.share3rd;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class ShareExecutor extends StandInModule {
}
