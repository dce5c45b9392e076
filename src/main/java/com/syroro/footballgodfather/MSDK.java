/*
 * Keeps one process-wide instance that wraps an UpdateManager, which downloads, measures and
 * installs an APK; every instance method delegates to it. It also holds static event-code strings
 * used as status-event codes, plus static pay-result and access-token fields.
 */
package com.syroro.footballgodfather;

import com.adobe.fre.FREContext;

public class MSDK {
	private static FREContext freContext;
	/**
	 * These are event codes sent as the code argument of dispatchStatusEventAsync; for example,
	 * BatteryReceiver sends the percentage under CODE_BATTERY_CHANGE.
	 */
	public static final String CODE_LOGIN_FAIL = "CODE_LOGIN_FAIL";
	public static final String CODE_GETTONKEN_SUCCESS = "CODE_GETTONKEN_SUCCESS";
	public static final String CODE_USER_CANCEL_LOGIN = "CODE_USER_CANCEL_LOGIN";
	public static final String CODE_BATTERY_CHANGE = "CODE_BATTERY_CHANGE";
	public static final String CODE_DOWNLOAD_APK_ERROR = "CODE_DOWNLOAD_APK_ERROR";
	private UpdateManager updateManager;
	
	private static MSDK instance;
	
	/**
	 * Only the first call's context builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static MSDK getInstance(FREContext freContext){
		if(instance == null){
			instance = new MSDK(freContext);
		}
		return instance;
	}

	public int getApkFileLength(){
		return updateManager.getApkFileLength();
	}
	
	/**
	 * The constructor is public, so building an MSDK directly also replaces the shared static
	 * context and creates a separate UpdateManager.
	 */
	public MSDK(FREContext freContext){
		MSDK.freContext = freContext;
		this.updateManager = new UpdateManager(freContext);
	}
	
	public void downloadApk(String url,final String apkFilePath){
		updateManager.downloadApk(url, apkFilePath);
	}

	public void cancelDownloadApk(){
		updateManager.cancelDownloadApk();
	}
	
	/**
	 * Takes the activity from the context passed here, not from the stored one.
	 */
	public boolean installApk(FREContext freContext){
		return updateManager.installApk(freContext.getActivity());
	}
	
	public int getProgress(){
		return updateManager.getProgress();
	}
	
	
	
	public static int androidPayResultCode = 0;
	public static String androidPayResultMsg = "";
	public static String androidPayExtendInfo= "";
	public static int androidPayState = 0;
	public static int androidPayProviderState = 0;
	public static int androidPaySaveNum = 0;
	public static int androidPayChannel = 0;

	
	public static String accessToken = "";


}
