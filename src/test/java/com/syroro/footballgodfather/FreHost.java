package com.syroro.footballgodfather;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Does what the AIR host does: loads the extension's context, gives it the activity and calls its
 * functions by name with FREObject arguments.
 */
public class FreHost {
	/**
	 * Makes a new context on every call; the activity may be null and set later.
	 */
	public static FREContext create(Activity activity) {
		FREContext context = new TXSDK().createContext("");
		context.setActivity(activity);
		return context;
	}

	public static FREObject call(FREContext context, String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			// Only Boolean, Integer and String arguments are mapped; any other type fails the
			// String cast.
			objects[i] = arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
					: arg instanceof Integer ? FREObject.newObject((Integer) arg) : FREObject.newObject((String) arg);
		}
		return context.getFunctions().get(name).call(context, objects);
	}
}
