/*
 * Starts a payment from AIR on a new thread, because the order string from the first argument goes
 * to a blocking PayTask call. When pay returns, its reply is cut down to the resultStatus value
 * and sent back as a status event. The call itself always returns null at once, before the payment
 * finishes.
 */
package com.alipay.sdk.pay.demo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.sdk.app.PayTask;

// 支付宝支付：参数0为服务端签好的订单串，结果的resultStatus以CODE_ZFB_PAY_RESULT发回AIR端
public class ZFBPay implements FREFunction {
	public static final String CODE_ZFB_PAY_RESULT = "CODE_ZFB_PAY_RESULT";

	@Override
	public FREObject call(final FREContext arg0, FREObject[] arg1) {
		try {
			final String orderInfo = arg1[0].getAsString();
			// PayTask会阻塞，不能在主线程调用
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = new PayTask(arg0.getActivity()).pay(orderInfo, true);
					arg0.dispatchStatusEventAsync(CODE_ZFB_PAY_RESULT, getResultStatus(result));
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The answer reads "resultStatus={9000};memo={...};result={...}".
	 */
	private static String getResultStatus(String result) {
		// Splits the reply on semicolons and takes the first part that starts with resultStatus=.
		// The cut skips the 14 characters of the key and its opening brace and ends before the
		// last closing brace, so resultStatus={42} gives 42. If no part matches, the result is the
		// empty string.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
			}
		}
		return "";
	}
}
