// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;

/** The SDK's entry point: init creates the dispatcher that every call goes through. */
public class Matrix {
	private static IDispatcher dispatcher;

	public static void init(Activity activity) {
		dispatcher = new SocialDispatcher();
	}

	public static IDispatcher getDispatcher() {
		return dispatcher;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		dispatcher.execute(context, intent.getIntExtra("function_code", 0), intent, callback);
	}

	/** Starts the SDK's page for the intent in ContainerActivity; the callback goes by id. */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		intent.putExtra("callback_id", CallbackRegistry.register(callback));
		intent.setClass(context, ContainerActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
