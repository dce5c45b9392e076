/*
 * Opens the Matrix payment screen for a product described by nine ActionScript arguments, unless
 * LoginApp's QT or access-token flag is false. getQihooPay fills a QihooPayInfo, adding the app
 * name and notify URI that InitApp stored in Constants, and getPayIntent copies it into intent
 * extras. mPayCallback reads error_code from the result: normal outcomes restore both LoginApp
 * flags. The QT and token error codes each clear one flag and start LoginApp.reLogin, which blocks
 * further payments until its own callback resets the flags.
 */
package com.syroro.footballgodfather.qihu360.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.syroro.footballgodfather.qihu360.payment.Constants;
import com.syroro.footballgodfather.qihu360.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay implements FREFunction {

	/**
	 * Set on every call and read by getPayIntent, so getPayIntent needs call to have run first.
	 */
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		// 进入支付界面
		QihooPayInfo payInfo;
		_context = arg0;
		Log.d("com.syroro", "pay before isAccessTokenValid");
		// When a flag is false the method returns null with no payment screen and no event to the
		// game.
		if (LoginApp.isAccessTokenValid) {
			Log.d("com.syroro", "pay before isQTValid");
			if (LoginApp.isQTValid) {
				// A missing argument or a wrong type throws here; the catch logs it and no payment
				// starts.
				try {
					boolean isFixed = arg1[0].getAsBool(); // 是否固定金额
					boolean isLandScape = arg1[1].getAsBool(); // 是否为横屏
					String moneyNum = arg1[2].getAsString(); // 金额
					String exchangeRate = arg1[3].getAsString(); // 汇率
					String productName = arg1[4].getAsString(); // 商品名称
					String productId = arg1[5].getAsString(); // 商品id
					String orderId = arg1[6].getAsString();
					String uid = arg1[7].getAsString();  //用户ID
					String name = arg1[8].getAsString(); //用户名字
					
					//安卓平台下的  360  支付
					payInfo = null;
					Log.d("com.syroro", "payInfo" + payInfo);
					// For a variable amount the price is passed as "0" and moneyNum is not used.
					if (isFixed) {
						payInfo = getQihooPay(moneyNum, exchangeRate, productName, productId, orderId, uid, name);
					} else {
						payInfo = getQihooPay("0", exchangeRate, productName, productId, orderId, uid, name);
					}
					Log.d("com.syroro", "payInfo" + payInfo);
					Intent intent = getPayIntent(isLandScape, payInfo);
					intent.putExtra("function_code", 1025);
					Log.d("com.syroro", "pay before invoke");
					Toast myToast =Toast.makeText(_context.getActivity(), "!", Toast.LENGTH_LONG);
					myToast.show();
					// The Toast is shown before the payment screen is opened.
					Matrix.invokeActivity(_context.getActivity(), intent, mPayCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("com.syroro", "" + e.getMessage());
				}
				Log.d("com.syroro", "pay finish");
			}
		}
		return null;
	}
	
    /**
     * uid fills both the Qihoo user id and the app user id.
     */
    private QihooPayInfo getQihooPay(String moneyAmount, String exchangeRate, String productName, String productId, String orderId, String uid, String name) {
        QihooPayInfo qihooPay = new QihooPayInfo();
        qihooPay.setQihooUserId(uid);
        qihooPay.setMoneyAmount(moneyAmount);
        qihooPay.setExchangeRate(exchangeRate);
        qihooPay.setProductName(productName);
        qihooPay.setProductId(productId);
        qihooPay.setNotifyUri(Constants.APP_SERVER_NOTIFY_URI);
        qihooPay.setAppName(Constants.PAY_APP_NAME);
        qihooPay.setAppUserName(name);
        qihooPay.setAppUserId(uid);
        qihooPay.setAppOrderId(orderId);  //订单ID
        return qihooPay;
    }
    
    /**
     * Extra keys under which getPayIntent stores each QihooPayInfo field.
     */
    private static final String KEY_ORIENTATION = "screen_orientation";
    private static final String KEY_QIHOO_USER_ID = "qihoo_user_id";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_RATE = "rate";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_NOTIFY_URI = "notify_uri";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_APP_USER_NAME = "app_user_name";
    private static final String KEY_APP_USER_ID = "app_user_id";
    private static final String KEY_APP_EXT_1 = "app_ext_1";
    private static final String KEY_APP_EXT_2 = "app_ext_2";
    private static final String KEY_APP_ORDER_ID = "app_order_id";
        
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String callbackJson) {
            // 通过返回的error_code判断登录状态是否有效，无效时重新登录
            if (!TextUtils.isEmpty(callbackJson)) {
                try {
                    JSONObject jsonRes = new JSONObject(callbackJson);
                    // optInt returns 0 when error_code is absent, so such a result takes the
                    // success branch and restores both flags; an empty string is skipped before
                    // parsing.
                    int errorCode = jsonRes.optInt("error_code");
                    switch (errorCode) {
                    // 支付成功
                    case 0:
                    // 支付失败
                    case 1:
                    // 支付取消
                    case -1:
                    // 支付进行中
                    case -2:
                        LoginApp.isQTValid = true;
                        LoginApp.isAccessTokenValid = true;
                        break;
                    // QT无效
                    case 4009911:
                        // The flag is cleared before reLogin, so any Pay call made while the login
                        // screen is up does nothing.
                        LoginApp.isQTValid = false;
                        LoginApp.reLogin();
                        break;
                    // AccessToken无效
                    case 4010201:
                        LoginApp.isAccessTokenValid = false;
                        LoginApp.reLogin();
                        break;
                    // Any other code leaves both flags as they were.
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
   
	/**
	 * Builds an explicit ContainerActivity intent; orientation comes from the caller, while all
	 * other extras are read from the QihooPayInfo.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		Bundle extras = new Bundle();
		extras.putBoolean(KEY_ORIENTATION, isLandScape);
		extras.putString(KEY_QIHOO_USER_ID, pay.getQihooUserId());
		extras.putString(KEY_AMOUNT, pay.getMoneyAmount());
		extras.putString(KEY_RATE, pay.getExchangeRate());
		extras.putString(KEY_PRODUCT_NAME, pay.getProductName());
		extras.putString(KEY_PRODUCT_ID, pay.getProductId());
		extras.putString(KEY_NOTIFY_URI, pay.getNotifyUri());
		extras.putString(KEY_APP_NAME, pay.getAppName()); // 应用名称
		extras.putString(KEY_APP_USER_NAME, pay.getAppUserName());
		extras.putString(KEY_APP_USER_ID, pay.getAppUserId());
		extras.putString(KEY_APP_EXT_1, pay.getAppExt1());
		extras.putString(KEY_APP_EXT_2, pay.getAppExt2());
		extras.putString(KEY_APP_ORDER_ID, pay.getAppOrderId());
		extras.putInt("function_code", 1025);
		Intent intent = new Intent(_context.getActivity(), ContainerActivity.class);
		intent.putExtras(extras);
		return intent;
	}	
}
