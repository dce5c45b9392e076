/*
 * Tests the cache that hashes the device's mobile numbers to md5 and also writes them into the
 * contacts database. A fake contacts provider serves rows from the static ROWS list. genAndWait
 * starts a generation and polls the saved query position until it reads -1, the finished mark. A
 * daily check clears the database copy and resets the position to 0, so the next start runs again.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneMd5MemCacheTest {
	/**
	 * Static because Robolectric creates the provider itself, so the test can reach its data only
	 * through a shared list.
	 */
	static final List<String[]> ROWS = new ArrayList<String[]>();
	/**
	 * Preference key holding the generation's position: -1 when finished, 0 after a clear.
	 */
	private static final String POS = "plugin_contact_quert_position";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final PhoneMd5MemCache cache = PhoneMd5MemCache.getInstance();
	private final ContactsDatabaseHelper db = ContactsDatabaseHelper.getInstance(ctx);

	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME });
			// Only the phone content URI gets rows; any other query gets an empty cursor with the
			// same two columns.
			if (u.equals(Phone.CONTENT_URI)) for (String[] r : ROWS) c.addRow(r);
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		ROWS.clear();
		// Registers the provider under the contacts authority so the cache's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		cache.checkClearDbCacheData(ctx);
	}

	private void genAndWait() throws Exception {
		cache.startGenCache(ctx);
		// Polls every 100 ms, up to 50 times (about 5 seconds), then fails if generation has not
		// finished.
		for (int i = 0; i < 50 && PreferenceUtils.getInt(ctx, POS) != -1; i++) Thread.sleep(100);
		assertEquals(-1, PreferenceUtils.getInt(ctx, POS));
		Thread.sleep(100);
	}

	@Test
	public void hashesMobileNumbersAndPushesThem() throws Exception {
		// Spaces and the +86 prefix are dropped, so this is hashed as 13811112222.
		ROWS.add(new String[] { "+86 138 1111 2222", "Ann" });
		ROWS.add(new String[] { "13911112222", "Bob" });
		ROWS.add(new String[] { "010-62345678", "Office" });
		genAndWait();
		String ann = Md5Utils.md5("13811112222");
		assertEquals("13811112222", cache.getPhoneFromMd5(ann));
		assertEquals("13911112222", cache.getPhoneFromMd5(Md5Utils.md5("13911112222")));
		// A landline is not hashed, so its md5 finds nothing.
		assertEquals("", cache.getPhoneFromMd5(Md5Utils.md5("01062345678")));
		assertEquals("13811112222", db.getPhoneByMd5(ann));
		assertEquals("Ann", db.getNickByPhone("13811112222"));
		assertEquals("", db.getNickByPhone("01062345678"));
	}

	@Test
	public void regeneratesOnlyAfterDailyClear() throws Exception {
		ROWS.add(new String[] { "13722223333", "Cid" });
		genAndWait();
		String dee = Md5Utils.md5("13633334444");
		ROWS.add(new String[] { "136 3333 4444", "Dee" });
		// A second start after a finished generation does not read the new row.
		cache.startGenCache(ctx);
		Thread.sleep(300);
		assertEquals("", cache.getPhoneFromMd5(dee));
		// Within a day of the last clear, the check leaves the data in place.
		cache.checkClearDbCacheData(ctx);
		assertEquals("13722223333", db.getPhoneByMd5(Md5Utils.md5("13722223333")));
		// 90,000,000 ms is 25 hours, so the next check treats the last clear as more than a day
		// old.
		PreferenceUtils.putLong(ctx, "plugin_contact_map_clear_time", System.currentTimeMillis() - 90000000L);
		cache.checkClearDbCacheData(ctx);
		assertEquals("", db.getPhoneByMd5(Md5Utils.md5("13722223333")));
		// Clearing empties the database copy and sets the position back to 0.
		assertEquals(0, PreferenceUtils.getInt(ctx, POS));
		genAndWait();
		// The new generation picks up Dee, with the spaces removed from 136 3333 4444.
		assertEquals("13633334444", db.getPhoneByMd5(dee));
	}
}
