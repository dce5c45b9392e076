/*
 * Stores named strings as encrypted Base64 files in "offlineusercache" under the app's files
 * directory. A file counts as valid only while its lastModified time equals the time recorded
 * under its name in the "sdk_user_cache_time" preferences. Saving resets the record, writes the
 * file and then records the new timestamp. Clearing resets the record and deletes the file.
 * Reading returns null unless the file is valid. A file changed by other code, or a save
 * interrupted before the record step, therefore reads as invalid.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Base64Coder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.IoUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.Logger;

import java.io.File;

/**
 * 功能说明：缓存管理类
 */
public class OfflineCacheManager {
	/**
	 * Created lazily by whichever method needs it first and shared statically by all callers.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * 缓存用户的目录
	 */
	private static String getUserCacheFolder(Context context) {
		// The folder is created on every call if it is missing, so callers can build file paths
		// directly from the result.
		Logger.log("plugin.OfflineCacheManager", "getUserCacheFolder Entry!");
		String result = null;
		String dir = context.getFilesDir().getAbsolutePath() + File.separator
				+ "offlineusercache";
		result = dir;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		Logger.log("plugin.OfflineCacheManager", "user cache : " + result);
		return result;
	}

	/**
	 * 获取用户缓存
	 */
	public static String getUserCache(Context context, String fileName) {
		// Returns null for an empty name, an invalid or missing cache, or any exception while
		// reading or decrypting.
		Logger.log("plugin.OfflineCacheManager", "getUserCache Entry!");
		String cacheString = null;
		if (TextUtils.isEmpty(fileName)) {
			Logger.log("plugin.OfflineCacheManager", "filename is empty!");
			return cacheString;
		}
		if (!isCacheValid(context, fileName)) {
			return cacheString;
		}
		String root = getUserCacheFolder(context);
		Logger.log("plugin.OfflineCacheManager", "root : " + root);
		Logger.log("plugin.OfflineCacheManager", "filename: " + fileName);

		if ((TextUtils.isEmpty(root))) {
			return cacheString;
		}
		try {
			String content = FileUtils.readString(new File(root + "/" + fileName), 
					"UTF-8");
			cacheString = decrypt(content);
		} catch (Exception e) {
			Logger.log("plugin.OfflineCacheManager", "getUserCache exception f: " + fileName, e);
		}
		return cacheString;
	}

	/**
	 * 解密缓存数据
	 */
	private static String decrypt(String data) {
		// Reverses encrypt: it Base64-decodes, decrypts with the same fixed key bytes through
		// IoUtils, and builds the string with the platform default charset.
		return new String(IoUtils.decrypt(Base64Coder.decode(data.getBytes(), 0),
				"YOUR_KEY".getBytes()));
	}

	/**
	 * 加密缓存的数据
	 */
	private static String encrypt(String data) {
		// Encrypts the default-charset bytes with the fixed key through IoUtils and Base64-encodes
		// the result, so the file content is plain text.
		return new String(Base64Coder.encode(IoUtils.encrypt(data.getBytes(), "YOUR_KEY"
				.getBytes()), 0));
	}

	/**
	 * 保存用户信息缓存
	 */
	public static void saveUserCache(Context context, String fileName,
			String data) {
		Logger.log("plugin.OfflineCacheManager", "saveUserCache Entry!");
		if (TextUtils.isEmpty(fileName)) {
			Logger.log("plugin.OfflineCacheManager", "filename is empty!");
			return;
		}
		if (TextUtils.isEmpty(data)) {
			Logger.log("plugin.OfflineCacheManager", "content null!");
			return;
		}
		String root = getUserCacheFolder(context);
		Logger.log("plugin.OfflineCacheManager", "root : " + root);
		Logger.log("plugin.OfflineCacheManager", "filename : " + fileName);

		if (TextUtils.isEmpty(root)) {
			return;
		}
		try {
			// The record is reset before writing, so if the write throws, the stored 0 cannot
			// match a real file time and the file reads as invalid.
			resetCacheTime(context, fileName);

			String written = encrypt(data);
			FileUtils.writeString(new File(root + "/" + fileName), written,
					"UTF-8");
			// 记录文件最后修改时间
			recordCacheTime(context, fileName);
		} catch (Exception e) {
			Logger.log("plugin.OfflineCacheManager", "saveUserCache exception f: " + fileName, e);
		}
	}

	/**
	 * 清除用户缓存
	 */
	public static void clearUserCache(Context context, String fileName) {
		Logger.log("plugin.OfflineCacheManager", "clearUserCache Entry!");
		if (TextUtils.isEmpty(fileName)) {
			Logger.log("plugin.OfflineCacheManager", "filename is empty!");
			return;
		}
		String root = getUserCacheFolder(context);
		Logger.log("plugin.OfflineCacheManager", "root : " + root);
		Logger.log("plugin.OfflineCacheManager", "filename: " + fileName);

		if ((TextUtils.isEmpty(root))) {
			return;
		}

		// The record is reset before deleting, so a file that fails to delete is still treated as
		// invalid.
		resetCacheTime(context, fileName);

		File file = new File(root + "/" + fileName);
		FileUtils.delete(file);
	}

	/**
	 * 通过判断“文件存在”以及“文件最后修改时间”，来判定当前缓存有效
	 */
	private static boolean isCacheValid(Context context, String fileName) {
		// Validity needs exact equality of times. A name that was never recorded defaults to 0, so
		// its file is never valid.
		boolean ret = false;

		// 获取文件
		String userFolder = getUserCacheFolder(context);
		if (TextUtils.isEmpty(userFolder)) {
			return ret;
		}
		String filePath = userFolder + "/" + fileName;
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			return ret;
		}

		// 获取本地记录的最后修改时间
		if (prefs == null) {
			prefs = context.getSharedPreferences("sdk_user_cache_time",
					Context.MODE_PRIVATE);
		}
		long recordTime = prefs.getLong(fileName, 0l);

		// 文件最后修改时间正确
		if (file.lastModified() == recordTime) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 记录文件的最后修改时间
	 */
	private static void recordCacheTime(Context context, String fileName) {

		// 获取文件
		String userFolder = getUserCacheFolder(context);
		if (TextUtils.isEmpty(userFolder)) {
			return;
		}
		String filePath = userFolder + "/" + fileName;
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			return;
		}

		// 记录文件的最后修改时间
		if (prefs == null) {
			prefs = context.getSharedPreferences("sdk_user_cache_time",
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(fileName, file.lastModified());
		// commit writes synchronously, so the timestamp is stored before saveUserCache returns.
		editor.commit();
	}

	/**
	 * 重置最后修改时间记录，在清除缓存或者更新缓存前调用
	 */
	private static void resetCacheTime(Context context, String fileName) {
		// Writes 0 rather than removing the key; both read back as 0 in isCacheValid.
		if (prefs == null) {
			prefs = context.getSharedPreferences("sdk_user_cache_time",
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(fileName, 0l);
		editor.commit();
	}
}
