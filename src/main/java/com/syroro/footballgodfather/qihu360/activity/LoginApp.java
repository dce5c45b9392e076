/*
 * Opens the Matrix login screen with options taken from ten ActionScript arguments and reports the
 * outcome to the game as status events: success with the token, failure, or cancel. The static
 * fields are shared with Pay, which checks the two validity flags before paying and calls reLogin
 * when a payment reports a bad QT or token. reLogin is static and uses the stored _context, so
 * call must have run at least once before it.
 */
package com.syroro.footballgodfather.qihu360.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

// 登陆逻辑函数
public class LoginApp implements FREFunction
{
	public static boolean mIsLandscape;// 界面横竖屏
	/**
	 * Last token parsed by mLoginCallback; null when the result could not be parsed.
	 */
	public static String mAccessToken = null;
	/**
	 * Set true only when an offline-capable login returns mode offline; each call and each online
	 * result clear it.
	 */
	public static boolean mIsInOffline = false;// 是否是单机模式
	
	/**
	 * Pay returns without paying while either flag is false; Pay's callback clears one on its
	 * error code and reLogin's callback sets both back.
	 */
	public static boolean isAccessTokenValid = true;// accessToken是否有效
	public static boolean isQTValid = true;// Qt是否有效
	/**
	 * Static so that the static reLogin and the callbacks can reach the activity and dispatch
	 * events; replaced on every call.
	 */
	private static FREContext _context;
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1){
		mIsInOffline = false;
		_context = arg0;
		Intent intent = new Intent(_context.getActivity(), ContainerActivity.class);
		// Any failure here, such as fewer than ten arguments, is swallowed: no login screen opens
		// and the game gets no event.
		try
		{
			intent.putExtra("screen_orientation", arg1[0].getAsBool());// 是否显示横屏
			intent.putExtra("function_code", 257);// 标识是登录的功能
			intent.putExtra("login_show_close_icon", arg1[1].getAsBool());// 登录界面是否显示关闭叉
			/* 登录界面是否显示离线入口 */
			intent.putExtra("support_offline", arg1[2].getAsBool());
			// 账号登录界面是否显示自动登录的开关
			intent.putExtra("show_autologin_switch", arg1[3].getAsBool());
			intent.putExtra("hide_wellcom", arg1[4].getAsBool());// 用户面板界面不显示欢迎使用360账号登录
			intent.putExtra("ui_background_pictrue", arg1[5].getAsString());/* 背景 */
			intent.putExtra("ui_background_picture_in_assets", arg1[6].getAsString());/* assets的背景图片 */
			intent.putExtra("autologin_noui", arg1[7].getAsBool());/* 是否自动登陆,不会弹框 */
			intent.putExtra("show_dlg_on_failed_autologin", arg1[8].getAsBool());/*自动登陆失败的时候是否弹框*/
			if(arg1[9].getAsBool()){
				intent.putExtra("social_share_debug",true);// 社分享调试环境
			}
			IDispatcherCallback callback = mLoginCallback;
			Log.d("com.syroro","arg1[2].getAsBool::"+ arg1[2].getAsBool());
			// With the offline entry shown, the offline-aware callback is used, so an offline
			// choice only sets mIsInOffline instead of going through the token parse.
			if (arg1[2].getAsBool()){
				callback = mLoginCallbackSupportOffline;
			}
			Matrix.execute(_context.getActivity(), intent, callback);
		}
		catch (Exception e){}
		return null;
	}
	
	/**
	 * Starts a login (function_code 257); Pay calls it when the QT or the access token is rejected.
	 */
	public static void reLogin(){
		// 账号登录
		Intent intent = new Intent(_context.getActivity(), ContainerActivity.class);
		intent.putExtra("function_code", 257);
		// 登录回调
		IDispatcherCallback callback = new IDispatcherCallback(){
			@Override
			public void onFinished(String data){
				// The result reaches the game as a login's does (new token, failure or cancel).
				// Any finished result, including cancel or failure, resets both flags, so Pay
				// proceeds on its next call.
				new LoginApp().mLoginCallback.onFinished(data);
				mIsInOffline = false;
				isAccessTokenValid = true;
				isQTValid = true;
			}
		};
		Matrix.execute(_context.getActivity(), intent, callback);
	}
	
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback(){
		@Override
		public void onFinished(String data){
			Log.d("com.syroro","mLoginCallback::" + data);
			if (isCancelLogin(data))
			{
				return;
			}
			mIsInOffline = false;
			mAccessToken = parseAccessTokenFromLoginResult(data);// 获取到AccessToken
			if (!TextUtils.isEmpty(mAccessToken)){
				Log.d("com.syroro","longin success");
				_context.dispatchStatusEventAsync("CODE_GETTONKEN_SUCCESS", mAccessToken);
			}else{
				Log.d("com.syroro","longin fail");
				_context.dispatchStatusEventAsync("CODE_LOGIN_FAIL", "CODE_LOGIN_FAIL");
			}
		}
	};
	
	/**
	 * 返回解析后的AccessToken，解析失败时返回null
	 */
	private String parseAccessTokenFromLoginResult(String loginRes){
		// getJSONObject and getString throw when data or access_token is absent, so any such
		// result leaves null.
		String accessToken = null;
		try{
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject data = jsonRes.getJSONObject("data");
			accessToken = data.getString("access_token");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return accessToken;
	}
	
	// 支持离线登录的登录回调
	private IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback(){
		@Override
		public void onFinished(String data){
			Log.d("com.syroro","mLoginCallbackSupportOffline::" + data);
			if (isCancelLogin(data)) return;
			
			try
			{
				JSONObject jsonRes = new JSONObject(data);
				JSONObject dataIns = jsonRes.getJSONObject("data");
				String mode = dataIns.optString("mode", "");
				
				// An offline choice sends no event to the game; only the flag changes.
				if (!TextUtils.isEmpty(mode) && mode.equals("offline"))
				{
					mIsInOffline = true;
				}
				else
				{
					mLoginCallback.onFinished(data);
					Log.d("com.syroro","mLoginCallback.onFinished");
				}
			}
			catch (Exception e)
			{
				// Malformed JSON or a missing data object is only logged, so the game gets no
				// event.
				Log.d("com.syroro","isCancelLogin::" + e);
			}
		}
	};
	
	private boolean isCancelLogin(String data){
		try{
			JSONObject jsonRes = new JSONObject(data);
			// optInt gives -1 when errno is absent, so a result without errno also counts as a
			// cancel; a string that is not JSON falls to the catch and returns false.
			int errno = jsonRes.optInt("errno", -1);
			if (-1 == errno) // 取消登录
			{
				_context.dispatchStatusEventAsync("CODE_USER_CANCEL_LOGIN", "CODE_USER_CANCEL_LOGIN");
				return true;
			}
		}catch(Exception e){

		}
		
		return false;
	}
}
