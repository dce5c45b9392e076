/*
 * Routes SDK function codes to their handlers. Codes with bit 0x100 set go to a login dispatcher,
 * and codes with bit 0x400 go to a payment dispatcher when payment is enabled. All other codes map
 * to an executor in execute or to a screen launcher in startOutSDK. Both entry points first reject
 * calls that are not flagged "is_in_sdk_call" when the SDK is not permitted, the code is not on
 * the allowed list and no user is logged in. Login results are routed through CallbackWrapper.
 * startOutSDK keeps static state about the last launch so that it can close a duplicate screen.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.CommonResults;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginModules;
import com.qihoo.gamecenter.sdk.common.state.SdkState;
import com.qihoo.gamecenter.sdk.common.utils.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.launcher.PrepaidLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginState;
import com.qihoo.gamecenter.sdk.social.plugin.executor.AutoLoginExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.LoginVerifyExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.NewPaymentExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.PaymentExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.PhonePaymentExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.PrepaidExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.SourceExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.executor.TokenUpdateExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.QidQueryExecutor;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.v3.InviteFriendV3Launcher;
import com.qihoo.gamecenter.sdk.social.plugin.utils.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginConfig;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboLogoutExecutor;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.lang.ref.WeakReference;

public class SocialDispatcher implements IDispatcher {
	/**
	 * Static across all instances. Together with lastOrientation and activityRef, it records the
	 * last screen launched by startOutSDK, and all three are read and updated in its synchronized
	 * block.
	 */
	private static int lastFunctionCode = 0;
	private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * A weak reference, so the last host activity can still be garbage-collected. It starts empty,
	 * so the first launch can never count as a repeat.
	 */
	private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	
	/**
	 * loginDispatcher is always created by the constructor. payDispatcher stays null unless
	 * PluginConfig.payEnabled, and in that case codes with bit 0x400 fall through to the local
	 * switches.
	 */
	private IDispatcher loginDispatcher = null;
	private IDispatcher payDispatcher = null;
	
	public SocialDispatcher() {
		loginDispatcher = new com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher();
		if (PluginConfig.payEnabled) {
			payDispatcher = com.qihoo.gamecenter.sdk.social.plugin.helper.PayDispatcherHolder.getInstance();
		}
	}
	
	/**
	 * A null callback is returned as null, and an existing CallbackWrapper is returned as is. This
	 * way each result is converted at most once, even when a wrapped callback passes through the
	 * dispatcher again.
	 */
	private IDispatcherCallback wrapCallback(Object target, Intent intent, int functionCode, IDispatcherCallback callback) {
		if (callback == null) {
			return callback;
		} else if (callback instanceof CallbackWrapper) {
			return callback;
		}
		return new CallbackWrapper(target, intent, functionCode, callback);
	}
	
	/**
	 * Looks up the callback registered under the intent's "callback_id", registers a
	 * CallbackWrapper around it under a new id, and writes that id back into the intent. Whatever
	 * later resolves the id therefore gets the wrapper. If nothing is registered under the id (a
	 * missing extra reads as 0), the intent is left unchanged.
	 */
	private void hookLoginCallback(Object target, Intent intent, int functionCode) {
		Logger.log("DispatcherSocial", "hookCallback4LoginModule Entry!");
		long orgid = intent.getLongExtra("callback_id", 0L);
		IDispatcherCallback dispatcherCallback = CallbackRegistry.get(orgid);
		if (null != dispatcherCallback) {
			IDispatcherCallback callback = wrapCallback(target, intent, functionCode, dispatcherCallback);
			long newid = CallbackRegistry.register(callback);
			intent.putExtra("callback_id", newid);
			Logger.log("DispatcherSocial", "orgid = ", orgid, "newid = ", newid);
		}
	}

	/**
	 * Runs a function without opening UI and reports its result through the callback. Login and
	 * pay codes are delegated, and the remaining codes build one executor that is run with a
	 * timing callback.
	 */
	@Override
	public void execute(final Context context, final int functionCode, final Intent intent, final IDispatcherCallback callback) {
		Logger.log("DispatcherSocial", "execute() called, functionCode is ", functionCode);
		Logger.log("DispatcherSocial", "execute() called, param is ", null == intent ? null : intent.getExtras());
		// 非SDK内部调用时需通过权限校验
		if (null == intent
				|| !intent.getBooleanExtra("is_in_sdk_call", false)) {
			// A null intent counts as an external call. A call is denied only when permission, the
			// allowed-function list and login state all fail, and the callback then gets
			// CommonResults.ACCESS_DENIED without anything running.
			if (!SdkState.isPermitted() &&
					!SdkUtils.isAllowedFunction(functionCode) &&
					!LoginState.isLoggedIn()) {
				if (callback != null) {
					callback.onFinished(CommonResults.ACCESS_DENIED);
				}
				return ;
			}
		}
		
		// Example: 258 & 0x100 is 0x100, so 258 goes to the login dispatcher with a wrapped
		// callback and its result is converted. 514 & 0x100 is 0, so 514 falls through. Login is
		// tested first, so a code with both bits set goes to login.
		if (null != loginDispatcher && 0x100 == (functionCode & 0x100)) {
			Logger.log("DispatcherSocial", "switch to login dispatcher execute!");
			loginDispatcher.execute(context, functionCode, intent, wrapCallback(context, intent, functionCode, callback));
			return ;
		} else if (null != payDispatcher && 0x400 == (functionCode & 0x400)) {
			Logger.log("DispatcherSocial", "switch to pay dispatcher execute!");
			// The pay dispatcher receives the caller's callback unwrapped, so its results are not
			// converted.
			payDispatcher.execute(context, functionCode, intent, callback);
			return;
		}
		// The start time is captured so the callback below can log how long each function code
		// took before it forwards the data. Timing is logged even when the caller's callback is
		// null.
		final long startTime = System.currentTimeMillis();
		IDispatcherCallback execute_ui_callback = new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				final long costTime = System.currentTimeMillis() - startTime;
				Logger.log("DispatcherSocial", "fc = "+functionCode+" cost = "+costTime);
				if(callback != null){
					callback.onFinished(data);
				}
			}
		};
		PluginModules.Executor socialExecutor = null;
		switch(functionCode){
			case 514:
				socialExecutor = new SourceExecutor(context);
				break;
			case 515:
				// The qid extra is passed as is, so a missing extra reaches QidQueryExecutor as
				// null.
				String qid=intent.getStringExtra("qid");
				Logger.log("DispatcherSocial", "QID="+qid);
				socialExecutor = new QidQueryExecutor(qid, "");
				break;
			case 516:
				socialExecutor = new AutoLoginExecutor(context);
				break;
			case 523:
				socialExecutor = new PaymentExecutor(context);
				break;
			case 518:
				// 518 reuses one shared TokenUpdateExecutor instance instead of creating a new
				// executor per call.
				socialExecutor = TokenUpdateExecutor.getInstance();
				break;
			case 521:
				socialExecutor = new PrepaidExecutor(context);
				break;
			case 519:
				socialExecutor = new WeiboLogoutExecutor(context);
				break;
			case 522:
				socialExecutor = new LoginVerifyExecutor(context);
				break;
			case 517:
				// 517 uses PhonePaymentExecutor only when a non-empty "phone" extra is present;
				// otherwise it uses NewPaymentExecutor.
				if (TextUtils.isEmpty(intent.getStringExtra("phone"))) {
					socialExecutor = new NewPaymentExecutor(context);
					break;
				}
				socialExecutor = new PhonePaymentExecutor(context);
				break;
			case 2052:
				socialExecutor = new com.qihoo.gamecenter.sdk.support.account.OpenIdLoginExecutor(context);
				break;
			case 2070:
				socialExecutor = new com.qihoo.gamecenter.sdk.support.share3rd.ShareExecutor();
				break;
			// An unknown code leaves socialExecutor null, so nothing runs and the callback is
			// never invoked.
			default:
				Logger.log("DispatcherSocial", "Unrecognized"+"execute function code: " + functionCode);
				break;
		}

		if (null != socialExecutor)
			socialExecutor.execute(context, intent, execute_ui_callback);
	}
	
	
	/**
	 * 外部App请求启动SDK功能
	 */
	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
		// Opens an SDK screen in the given host. It follows the same permission check and
		// login/pay routing as execute, then suppresses repeat launches and picks a launcher by
		// function code.
		Logger.log("DispatcherSocial", "startOutSDK() called, functionCode is ", functionCode);
		Logger.log("DispatcherSocial", "startOutSDK() called, param is ", null == intent ? null : intent.getExtras());
		// Code 0 closes the host and stops, but only when the host is an Activity.
		if (functionCode == 0) {
			Logger.log("DispatcherSocial", "unknown function code finish!");
			if (null != host && (host instanceof Activity)) {
				((Activity)host).finish();
				return ;
			}
		}

		// 非SDK内部调用时需通过权限校验
		if (null == intent
				|| !intent.getBooleanExtra("is_in_sdk_call", false)) {
			// A denied call reports ACCESS_DENIED through the host as a CallbackHost and then
			// finishes it as an Activity, so the host must be both.
			if (!SdkState.isPermitted() &&
					!SdkUtils.isAllowedFunction(functionCode) &&
					!LoginState.isLoggedIn()) {
				((CallbackHost) host).execCallback(CommonResults.ACCESS_DENIED);
				((Activity)host).finish();
				return ;
			}
		}

		// hookLoginCallback must run before delegating, so that the callback id in the intent
		// already points at the wrapper when the login flow starts.
		if (null != loginDispatcher && 0x100 == (functionCode & 0x100)) {
			Logger.log("DispatcherSocial", "switch to login dispatcher!");
			hookLoginCallback(host, intent, functionCode);
			loginDispatcher.startOutSDK(host, functionCode, intent);
			return ;
		} else if (null != payDispatcher && 0x400 == (functionCode & 0x400)) {
			Logger.log("DispatcherSocial", "switch to pay dispatcher!");
			// The pay flow gets the current access token from LoginState added to the intent. A
			// null intent is passed on without it.
			if(null != intent){
				intent.putExtra("access_token", LoginState.getAccessToken());
			}
			payDispatcher.startOutSDK(host, functionCode, intent);
			return ;
		}
		
		PluginModules.Launcher launcher = null;
		// 同一功能、方向未变且上次页面仍在时，关闭重复启动的页面
		synchronized (activityRef) {
			Activity activity = activityRef.get();
			Configuration config = ((Activity) host).getResources().getConfiguration();
			int orientation = config.orientation;
			if (lastFunctionCode == functionCode && null != activity && !activity.isFinishing() && lastOrientation == orientation) {
				((Activity)host).finish();
				return ;
			} else {
				lastFunctionCode = functionCode;
				activityRef = new WeakReference<Activity>((Activity) host);
				lastOrientation = orientation;
			}
		}
		
		switch(functionCode){
			case 2075:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.homepage.HomepageLauncher();
				break;
				
			case 2080:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.earngold.EarnGoldLauncher();
				break;
			case 2078:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLauncher();
				break;
			case 2079:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailLauncher();
				break;
			case 2076:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressLauncher();
				break;
			case 2077:
				launcher = new com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxLauncher();
				break;
				
			case 2081:
				launcher = new com.qihoo.gamecenter.sdk.suspend.personal.GiftCategoryLauncher();
				break;
				
			case 261:
			case 2054:
			case 2055:
				launcher = new com.qihoo.gamecenter.sdk.login.plugin.launcher.LoginLauncher();
				break;
				
			case 263:
				launcher = new PrepaidLauncher();
				break;
				
			case 531:
				launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.CompetitionSignUpLauncher();
				break;
			case 2072:
				launcher = new com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLauncher();
				break;
			case 2073:
				launcher = new com.qihoo.gamecenter.sdk.support.competitionbulletin.VirtualBulletinLauncher();
				break;
			case 527:
				launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.played.PlayedWithFriendsLauncher();
				break;
			case 526:
				launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLauncher();
				break;
			case 529:
				launcher = new InviteFriendV3Launcher();
				break;
				
			case 2057:
				// Opening the system message screen (2057) first marks messages as read.
				SystemMessageManager.getInstance((Activity) host).setUnread(false);
				launcher = new com.qihoo.gamecenter.sdk.support.account.SystemMessageLauncher();
				break;
				
			case 2049:
				launcher = new com.qihoo.gamecenter.sdk.support.account.BindMobileLauncher();
				break;
			case 2050:
				launcher = new com.qihoo.gamecenter.sdk.support.account.UnbindMobileLauncher();
				break;
				
			case 2059:
				launcher = new com.qihoo.gamecenter.sdk.support.account.RealNameAuthLauncher();
				break;
			case 2069:
				launcher = new com.qihoo.gamecenter.sdk.support.share3rd.ShareLauncher();
				break;
				
			case 2074:
				launcher = new com.qihoo.gamecenter.sdk.support.gift.GiftLauncher();
				break;
				
			case 2071:
				launcher = new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareLauncher();
				break;
			
			case 2068:
				launcher = new com.qihoo.gamecenter.sdk.support.account.PasswordModifyLauncher();
				break;
				
			// For an unknown code, the launch state above has already been updated, no launcher
			// runs, and the host stays open.
			default:
				Logger.log("DispatcherSocial", "Unrecognized"+"function code: " + functionCode);
				break;
		}
		if (launcher != null){
			launcher.run(host, intent);
		}
	}
}
