// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host gives the activity with setActivity; status events are printed and kept, as
 * "code level", in statusEvents for the host to read.
 */
public abstract class FREContext {
	public final List<String> statusEvents = new CopyOnWriteArrayList<String>();
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("StatusEvent " + code + " " + level);
		statusEvents.add(code + " " + level);
	}
}
