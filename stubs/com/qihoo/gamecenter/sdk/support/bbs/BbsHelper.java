// Stand-in for the Qihoo 360 SDK's forum page (a screen, not rebuilt): opens the URL in a browser.
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BbsHelper {
	public static void open(Context context, Intent intent, String url, String from) {
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
