// Stand-in for the Qihoo 360 statistics service (not rebuilt): logs each event.
package com.qihoo.stat;

import android.util.Log;

import java.util.Map;

public class QHStatDo {
	public static void event(String eventId, Map<String, String> values) {
		Log.i("QHStatDo", eventId + " " + values);
	}
}
