// Stand-in for the Qihoo 360 SDK's PaymentExecutor (a server call, not rebuilt); StandInModule answers for it.
package com.qihoo.gamecenter.sdk.social.plugin.executor;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.StandInModule;

public class PaymentExecutor extends StandInModule {
	public PaymentExecutor(Context context) {
	}
}
