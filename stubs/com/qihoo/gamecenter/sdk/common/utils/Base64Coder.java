// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

public class Base64Coder {
	public static byte[] encode(byte[] data, int flags) {
		return Base64.encode(data, flags);
	}

	public static byte[] decode(byte[] data, int flags) {
		return Base64.decode(data, flags);
	}
}
