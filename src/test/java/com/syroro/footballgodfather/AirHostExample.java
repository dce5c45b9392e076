package com.syroro.footballgodfather;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the AIR host's part (loads the extension, gives it the activity, calls its
 * functions as the game would, lets Android launch the page pay starts) and prints every status
 * event.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity is set on the context, because pay starts its page from it.
		FREContext context = FreHost.create(activity);
		FreHost.call(context, "initApp", "Football God Father", "http://localhost/notify", "http://localhost/token");
		FreHost.call(context, "loginApp", true, false, false, false, false, "", "", false, false, false);
		FreHost.call(context, "pay", true, true, "600", "10", "60 diamonds", "diamond_60", "order-1", "10001", "player");
		// Pay only starts an intent; the test's shadow records it so it can be launched by hand on
		// the next lines.
		Intent payIntent = shadowOf(activity).getNextStartedActivity();
		System.out.println("pay started " + payIntent.getComponent().getClassName()
				+ " function_code " + payIntent.getIntExtra("function_code", 0));
		// Building the container runs its onCreate, which hands the pay intent to the SDK
		// dispatcher.
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, payIntent).setup().get();
		System.out.println("billing answered, container finished: " + container.isFinishing()
				+ ", access_token " + payIntent.getStringExtra("access_token"));
	}
}
