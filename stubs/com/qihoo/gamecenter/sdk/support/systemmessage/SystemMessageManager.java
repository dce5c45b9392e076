// Stand-in for the Qihoo 360 SDK's system message popup (a screen, not rebuilt): shows a Toast.
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.widget.Toast;

public class SystemMessageManager {
	private static SystemMessageManager instance;
	private final Context context;
	private boolean unread;

	private SystemMessageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SystemMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMessageManager(context);
		}
		return instance;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void show() {
		Toast.makeText(context, unread ? "New system message" : "System message", Toast.LENGTH_SHORT).show();
	}
}
