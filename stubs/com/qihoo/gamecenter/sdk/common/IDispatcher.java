// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public interface IDispatcher {
	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	void startOutSDK(ActivityHost host, int functionCode, Intent intent);
}
