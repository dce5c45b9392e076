// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/** Hosts the SDK's pages: hands its intent to the dispatcher and its answers to the caller. */
public class ContainerActivity extends Activity implements ActivityHost, CallbackHost {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Matrix.getDispatcher().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
	}

	@Override
	public void execCallback(String data) {
		IDispatcherCallback callback = CallbackRegistry.get(getIntent().getLongExtra("callback_id", 0L));
		if (callback != null) {
			callback.onFinished(data);
		}
	}
}
