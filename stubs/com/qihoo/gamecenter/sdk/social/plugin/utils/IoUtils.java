// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IoUtils {
	/** Keeps the digits and a leading +; null gives "". */
	public static String normalizePhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || (c == '+' && result.length() == 0)) {
				result.append(c);
			}
		}
		return result.toString();
	}

	public static byte[] encrypt(byte[] data, byte[] key) {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	/** DES/ECB/PKCS5Padding with the caller's 8-byte key. */
	private static byte[] des(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
