// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common.util;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;

public class IdEncoder {
	public static String encode(String id) {
		return Md5Utils.md5(id);
	}
}
