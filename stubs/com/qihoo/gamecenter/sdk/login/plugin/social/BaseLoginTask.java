// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/** Runs runRequest off the main thread; its text is the task's result. */
public abstract class BaseLoginTask extends AsyncTask<String, Void, String> {
	protected Context mContext;
	protected Intent mIntent;

	public BaseLoginTask(Context context, Intent intent) {
		this.mContext = context;
		this.mIntent = intent;
	}

	protected abstract String runRequest(String... param);

	@Override
	protected String doInBackground(String... params) {
		return runRequest(params);
	}
}
