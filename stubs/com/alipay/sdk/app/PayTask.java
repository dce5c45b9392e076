// Stand-in for the Alipay SDK's PayTask (billing is not rebuilt): every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The last order handed in, for a test to read. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * Answers as Alipay does when the user leaves the cashier: status 6001.
	 */
	public String pay(String orderInfo, boolean showPayLoading) {
		lastOrderInfo = orderInfo;
		return "resultStatus={6001};memo={user cancelled};result={}";
	}
}
