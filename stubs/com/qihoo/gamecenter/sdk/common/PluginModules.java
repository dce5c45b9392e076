// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class PluginModules {
	/** Runs a function without a page. */
	public interface Executor {
		void execute(Context context, Intent intent, IDispatcherCallback callback);
	}

	/** Shows a page in the host activity. */
	public interface Launcher {
		void run(ActivityHost host, Intent intent);
	}
}
