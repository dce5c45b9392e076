// Stand-in for the Qihoo 360 SDK's OpenIdLoginExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.support.account;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class OpenIdLoginExecutor extends StandInModule {
	public OpenIdLoginExecutor(Context context) {
	}
}
