// Stand-in for the Qihoo 360 SDK's NewPaymentExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.executor;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class NewPaymentExecutor extends StandInModule {
	public NewPaymentExecutor(Context context) {
	}
}
