/*
 * Exposes native functions to the AIR runtime by name. Account, pay and share actions come from
 * the qihu360 activity classes. APK download, progress and install go through the MSDK singleton.
 * Further functions cover the device id, battery level with change events, app restart and reboot,
 * and ZFBPay. Inline functions print and swallow exceptions, returning null instead. The battery
 * receiver is static, so batteryListioner registers it once, and dispose must unregister it.
 */
package com.syroro.footballgodfather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alipay.sdk.pay.demo.ZFBPay;
import com.syroro.footballgodfather.qihu360.activity.InitApp;
import com.syroro.footballgodfather.qihu360.activity.LoginApp;
import com.syroro.footballgodfather.qihu360.activity.Logout;
import com.syroro.footballgodfather.qihu360.activity.Pay;
import com.syroro.footballgodfather.qihu360.activity.Share;
import com.syroro.footballgodfather.qihu360.activity.SwitchAccount;
import com.syroro.footballgodfather.restart.AppReboot;
import com.syroro.footballgodfather.restart.AppRestart;

import java.util.HashMap;
import java.util.Map;

public class TXSDKContext extends FREContext{
	/**
	 * This field is static, so at most one receiver is registered across contexts. It keeps the
	 * context from the batteryListioner call that created it until dispose clears it.
	 */
	private static BatteryReceiver batteryReceiver;
	
	
	@Override
	public void dispose() {
		// the next context's batteryListioner registers its own receiver
		if (batteryReceiver != null) {
			getActivity().unregisterReceiver(batteryReceiver);
			// Nulling the field stops a second dispose from unregistering again, which Android
			// rejects with IllegalArgumentException.
			batteryReceiver = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Keys are the names ActionScript passes to call, and each getFunctions call builds new
		// function objects.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("initApp", new InitApp());
		functionMap.put("loginApp", new LoginApp());
		functionMap.put("pay", new Pay());
		functionMap.put("share", new Share());
		
		functionMap.put("logout", new Logout());
		functionMap.put("switchAccount", new SwitchAccount());

		functionMap.put("getApkFileLength", new FREFunction() {

			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				FREObject result = null;
				try {
					// The length is returned as a string, not a number. On any exception the
					// caller receives null.
					result = FREObject.newObject(MSDK.getInstance(ctx).getApkFileLength()+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
		});
		
		functionMap.put("cancelDownloadApk", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				// MSDK.getInstance keeps the first context it saw, so ctx matters here only if
				// this is the first MSDK call.
				MSDK.getInstance(ctx).cancelDownloadApk();
				return null;
			}
		});
		
		functionMap.put("downloadApk", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				try {
					// Expects the URL, then the target path. With fewer than two arguments the
					// index error is caught and printed, so no download starts.
					String apkUrl = args[0].getAsString();
					String apkFilePath = args[1].getAsString();
					
					MSDK.getInstance(ctx).downloadApk(apkUrl, apkFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		
		functionMap.put("getProgress", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				FREObject result = null;
				try {
					// Progress is returned as a string, like the file length.
					result = FREObject.newObject(MSDK.getInstance(ctx).getProgress()+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		
		functionMap.put("installApk", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				FREObject result = null;
				try {
					// Wraps the boolean from UpdateManager, or returns null if building the object
					// fails.
					result = FREObject.newObject(MSDK.getInstance(ctx).installApk(ctx));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});

		functionMap.put("getDeviceId", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				// Gets the telephony service from the activity and returns its device identifier
				// as a string.
				TelephonyManager telephonyManager = (TelephonyManager) (ctx.getActivity().getSystemService(Context.TELEPHONY_SERVICE));
				 FREObject result = null;
				try {
					result = FREObject.newObject( telephonyManager.getDeviceId());
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
				
				  return result;
			}
		});

		functionMap.put("batteryListioner", new FREFunction() {
			
			@Override
			public FREObject call(FREContext ctx, FREObject[] args) {
				Activity activity = ctx.getActivity();
				// The sticky battery broadcast holds the current level; fall back to the launch intent
				Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				if(intent == null){
					intent = activity.getIntent();
				}
				   
				// Uses the same arithmetic as BatteryReceiver, so level 3 of scale 4 gives 75. If
				// the fallback launch intent lacks both extras, they default to 100 and the result
				// is 100.
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int percent = current * 100 / total;
				FREObject result = null;
				try {
						// Returned as a number here, whereas BatteryReceiver sends the percentage
						// as a string.
						result = FREObject.newObject( percent);
						
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
				// Register once so later level changes are pushed as status events
				if(batteryReceiver == null){
					// The receiver captures this call's ctx, so later events go to that context
					// even if another context calls this function afterwards.
					batteryReceiver = new BatteryReceiver(ctx);
					   IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
					   // The battery broadcast is sticky, so the new receiver also receives the
					   // current level at once as its first event.
					   activity.registerReceiver(batteryReceiver ,filter);   
				}
				
				return result;
			}
		});
		
		// Restart, reboot and ZFBPay are bound by name like the others; their behaviour is in
		// their own classes.
		functionMap.put("restartApp", new AppRestart());
		
		functionMap.put("rebootApp", new AppReboot());

		functionMap.put("zfbPay", new ZFBPay());
		return functionMap;
	}

}
