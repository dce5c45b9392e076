package com.syroro.footballgodfather;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the AIR host's part (loads the extension, gives it the activity, calls its
 * functions as the game would) and prints every status event.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new TXSDK().createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();

		functions.get("initApp").call(context, new FREObject[] { FREObject.newObject("Football God Father"),
				FREObject.newObject("http://localhost/notify"), FREObject.newObject("http://localhost/token") });
		functions.get("loginApp").call(context, new FREObject[] { FREObject.newObject(true), FREObject.newObject(false),
				FREObject.newObject(false), FREObject.newObject(false), FREObject.newObject(false), FREObject.newObject(""),
				FREObject.newObject(""), FREObject.newObject(false), FREObject.newObject(false), FREObject.newObject(false) });
		functions.get("pay").call(context, new FREObject[] { FREObject.newObject(true), FREObject.newObject(true),
				FREObject.newObject("600"), FREObject.newObject("10"), FREObject.newObject("60 diamonds"),
				FREObject.newObject("diamond_60"), FREObject.newObject("order-1"), FREObject.newObject("10001"),
				FREObject.newObject("player") });
		Intent payIntent = shadowOf(activity).getNextStartedActivity();
		System.out.println("pay started " + payIntent.getComponent().getClassName()
				+ " function_code " + payIntent.getIntExtra("function_code", 0));
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, payIntent).setup().get();
		System.out.println("billing answered, container finished: " + container.isFinishing()
				+ ", access_token " + payIntent.getStringExtra("access_token"));
	}
}
