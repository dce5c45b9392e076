// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
	public static String readString(File file, String charset) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	public static void writeString(File file, String text, String charset) throws IOException {
		Files.write(file.toPath(), text.getBytes(charset));
	}

	public static boolean delete(File file) {
		return file.delete();
	}
}
