/*
 * Opens the Matrix share panel with a title, description, picture, icon, optional background and
 * orientation taken from six ActionScript arguments. The result callback is empty, so the game
 * learns nothing about the outcome.
 */
package com.syroro.footballgodfather.qihu360.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class Share implements FREFunction
{
	private FREContext _context;
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1)
	{
		// 显示分享面板进行分享
		// 传参：标题、内容、分享图片、图标、背景、横竖屏
		_context = arg0;
		// Missing arguments or type errors are caught and printed, and no panel opens.
		try
		{
			Intent intent = getShareIntent(arg1[0].getAsString(),// 标题
			        arg1[1].getAsString(),// 内容
			        arg1[2].getAsString(),// 分享图片
			        arg1[3].getAsString(),// 图标
			        arg1[4].getAsString(),// 背景
			        arg1[5].getAsBool()// 横竖屏
			        );
			Matrix.invokeActivity(_context.getActivity(), intent, new IDispatcherCallback()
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
	
	/**
	 * Unlike the background, the four share strings are put even when null or empty.
	 */
	private Intent getShareIntent(String title, String desc, String pic, String icon, String uibg, boolean isLandScape)
	{
		Intent intent = new Intent();
		intent.putExtra("function_code", 2069);
		intent.putExtra("screen_orientation", isLandScape);
		// A null or empty background leaves the extra out instead of sending an empty value.
		if (!TextUtils.isEmpty(uibg))
		{
			intent.putExtra("ui_background_pictrue", uibg);
		}
		
		intent.putExtra("share_title", title);
		intent.putExtra("share_desc", desc);
		intent.putExtra("share_pic", pic);
		intent.putExtra("share_icon", icon);
		return intent;
	}
}
