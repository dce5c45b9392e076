/*
 * Wraps a dispatcher callback so that results for function codes 257 and 258 go through
 * ResultConverter first, using the target as the Context, before they reach the wrapped callback.
 * All other codes pass through unchanged.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.helper.ResultConverter;

public class CallbackWrapper implements IDispatcherCallback {
	private Object target = null;
	private Intent intent = null;
	private int functionCode = -1;
	private IDispatcherCallback callback = null;
	
	public CallbackWrapper(Object target, Intent intent, int functionCode, IDispatcherCallback callback) {
		this.target = target;
		this.intent = intent;
		this.functionCode = functionCode;
		this.callback = callback;
	}
	
	@Override
	public void onFinished(String data) {
		// If the target is not a Context, results for 257 and 258 are also forwarded unconverted,
		// and a null wrapped callback drops the result silently.
		String jsonString = data;
		// 功能号257、258的结果需先转换再回调
		if ((257 == functionCode 
				|| 258 == functionCode) && target instanceof Context) {
			jsonString = ResultConverter.convert((Context) target, data);
		}
		
		if (callback != null) {
			callback.onFinished(jsonString);
		}
	}
}
