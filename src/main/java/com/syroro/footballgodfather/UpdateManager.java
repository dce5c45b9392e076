/*
 * Downloads a file from a URL to a local path on its own thread. The AIR side can poll its
 * progress, cancel it, and then open the finished APK with the system installer. The download
 * thread and its callers share the volatile fields: downloadApk resets them, the loop updates
 * progress, and cancelDownloadApk sets the flag the loop checks. installApk succeeds only after
 * the thread has recorded the finished file.
 */
package com.syroro.footballgodfather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one APK at a time on a background thread; a failed download is sent to the AIR side as
 * CODE_DOWNLOAD_APK_ERROR.
 */
public class UpdateManager {
	private FREContext freContext;
	/**
	 * Taken from the Content-Length header. HttpURLConnection reports -1 when the length is
	 * unknown, and then progress stays 0 until the download completes.
	 */
	private volatile int apkFileLength = 0;
	private volatile int progress = 0;
	private volatile boolean cancelled = false;
	private volatile File apkFile = null;// set once a download has finished

	public UpdateManager(FREContext freContext) {
		this.freContext = freContext;
	}

	public void downloadApk(final String url, final String apkFilePath) {
		// Reset before the thread starts, so a poll right after this call never sees the previous
		// download's progress, flag or file.
		cancelled = false;
		progress = 0;
		apkFile = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					apkFileLength = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFilePath);
					try {
						byte[] buffer = new byte[4096];
						// A long, so count * 100 cannot overflow: a 30 MB file gives
						// 3,145,728,000, which is past the int limit.
						long count = 0;
						int read;
						while (!cancelled && (read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							count += read;
							// With a length of 8192, the first 4096-byte read gives 50. The last
							// read would give 100 but is capped at 99.
							if (apkFileLength > 0) {
								// 100 only once the file is complete and installable
								progress = (int) Math.min(99, count * 100 / apkFileLength);
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					// A cancelled download leaves apkFile null, so installApk keeps returning
					// false for the partial file.
					if (!cancelled) {
						apkFile = new File(apkFilePath);
						progress = 100;
					}
				} catch (Exception e) {
					// Any failure, whether opening the connection, reading or writing, ends the
					// thread with this event; progress and apkFile keep their last values.
					freContext.dispatchStatusEventAsync(MSDK.CODE_DOWNLOAD_APK_ERROR, e.toString());
				}
			}
		}).start();
	}

	public int getApkFileLength() {
		return apkFileLength;
	}

	public int getProgress() {
		return progress;
	}

	public void cancelDownloadApk() {
		cancelled = true;
	}

	/**
	 * Returns false when no download has finished.
	 */
	public boolean installApk(Activity activity) {
		// Also refuses when the file was removed after the download finished.
		if (apkFile == null || !apkFile.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		return true;
	}
}
