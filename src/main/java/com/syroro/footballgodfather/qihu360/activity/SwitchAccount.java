/*
 * Starts the Matrix action with function_code 258 and the orientation from the first ActionScript
 * argument, discarding the result.
 */
package com.syroro.footballgodfather.qihu360.activity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class SwitchAccount implements FREFunction
{
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		// 进入账号切换流程
		Intent intent;
		// A missing first argument is caught and printed.
		try
		{
			intent = getSwitchAccountIntent(arg1[0].getAsBool());
			// The callback is empty, so LoginApp's token and flags are not updated here and the
			// game gets no event.
			Matrix.execute(arg0.getActivity(), intent, new IDispatcherCallback()
			{
				@Override
				public void onFinished(String data)
				{
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private Intent getSwitchAccountIntent(boolean isLandScape)
	{
		Intent intent = new Intent();
		intent.putExtra("function_code", 258);
		intent.putExtra("screen_orientation", isLandScape);
		return intent;
	}
}
