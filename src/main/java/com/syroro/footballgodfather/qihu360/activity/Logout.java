/*
 * Starts the Matrix action with function_code 265 for the current activity and only prints a line
 * when it finishes.
 */
package com.syroro.footballgodfather.qihu360.activity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class Logout implements FREFunction
{
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		// 注销当前账号
		Intent intent = getLogoutIntent();
		// No status event is dispatched, so the game cannot tell when or how this ended.
		Matrix.execute(arg0.getActivity(), intent, new IDispatcherCallback()
		{
			@Override
			public void onFinished(String data)
			{
				System.out.println("注销完成");
			}
		});
		return null;
	}
	
	private Intent getLogoutIntent()
	{
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		return intent;
	}
}
