/*
 * Forwards each battery-change broadcast to the AIR side as a status event. The event carries the
 * charge percentage, computed from the level and scale extras.
 */
package com.syroro.footballgodfather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.adobe.fre.FREContext;

public class BatteryReceiver extends BroadcastReceiver {

	private FREContext freContext;
	public BatteryReceiver(FREContext freContext) {
		this.freContext = freContext;
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The level is scaled to 100 with integer division: level 45 of scale 50 gives 90, and if
		// both extras are missing they default to 100, giving 100.
		int percent = current * 100 / total;
		freContext.dispatchStatusEventAsync(MSDK.CODE_BATTERY_CHANGE, percent+"");    
	}

}
