/*
 * Tests the per-user offline cache, kept as one file per user id under offlineusercache in the
 * app's files dir. A saved value reads back, is not stored as plain text, and is gone after
 * clearing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private File file(String name) {
		return new File(ctx.getFilesDir(), "offlineusercache/" + name);
	}

	@Test
	public void savesEncryptedReadsAndClears() throws Exception {
		OfflineCacheManager.saveUserCache(ctx, "u1", "{\"nick\":\"Ann\"}");
		assertEquals("{\"nick\":\"Ann\"}", OfflineCacheManager.getUserCache(ctx, "u1"));
		assertFalse(new String(Files.readAllBytes(file("u1").toPath())).contains("Ann"));
		OfflineCacheManager.clearUserCache(ctx, "u1");
		assertNull(OfflineCacheManager.getUserCache(ctx, "u1"));
	}

	@Test
	public void changedFileAndEmptyInputs() {
		OfflineCacheManager.saveUserCache(ctx, "u2", "old");
		File f = file("u2");
		// Moving the modification time back a minute makes the stored file read as missing.
		f.setLastModified(f.lastModified() - 60000);
		assertNull(OfflineCacheManager.getUserCache(ctx, "u2"));
		OfflineCacheManager.saveUserCache(ctx, "u3", "kept");
		// An empty value does not overwrite the earlier one.
		OfflineCacheManager.saveUserCache(ctx, "u3", "");
		assertEquals("kept", OfflineCacheManager.getUserCache(ctx, "u3"));
		// After saving under an empty user id, the directory holds exactly two entries.
		OfflineCacheManager.saveUserCache(ctx, "", "x");
		assertEquals(2, file("").list().length);
	}
}
