/*
 * Stores three ActionScript string arguments in the shared Constants fields, which Pay later reads
 * for the app name and notify URI. It then initialises the Matrix SDK with the calling activity.
 */
package com.syroro.footballgodfather.qihu360.activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.syroro.footballgodfather.qihu360.payment.Constants;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

// 初始化接口
public class InitApp implements FREFunction {

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		// 接收Flex端的传参信息
		try {
			Constants.PAY_APP_NAME = arg1[0].getAsString();
			Constants.APP_SERVER_NOTIFY_URI = arg1[1].getAsString();
			Constants.APP_SERVER_URL_GET_TOKEN_BY_CODE = arg1[2].getAsString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Runs even when reading the arguments failed.
		Matrix.init(arg0.getActivity());
		return null;
	}
}
