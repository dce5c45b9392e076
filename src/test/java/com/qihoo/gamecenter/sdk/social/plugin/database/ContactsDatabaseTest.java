/*
 * Tests the contacts table, whose rows are grouped by an app key and hold each contact's JSON. It
 * also covers the pinyin name table used by searches and the phone md5 map. Rows come back in
 * insertion order, which the nick lists built by nicks rely on.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContactsDatabaseHelper db = ContactsDatabaseHelper.getInstance(ctx);

	/**
	 * Builds a contact with nick, qid, uid and phone, in the shape addContacts takes.
	 */
	static JSONObject c(String nick, String qid, String uid, String phone) throws Exception {
		return new JSONObject().put("nick", nick).put("qid", qid).put("uid", uid).put("phone", phone);
	}

	/**
	 * Joins nicks with a comma after each, so three rows give "Alice,Bob,王五,".
	 */
	private String nicks(JSONArray a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++) s.append(a.optJSONObject(i).optString("nick")).append(',');
		return s.toString();
	}

	@Test
	public void addsAndQueriesByAppKey() throws Exception {
		NameAndPinyinDbHelper.NameEntry e = new NameAndPinyinDbHelper.NameEntry();
		e.name = "王五";
		e.pinyinSearch = "wangwu";
		e.pinyin = "wang wu";
		// The pinyin row lets the search below match 王五 by wang%.
		NameAndPinyinDbHelper.getInstance(ctx).addDatas(Collections.singletonList(e));
		db.addContacts(Arrays.asList(c("Alice", "a1", "", ""), c("Bob", "a2", "", ""), c("王五", "a3", "", "")), "ka");
		db.addContacts(Arrays.asList(c("Alicia", "b1", "", ""), c("王五", "b2", "", "")), "kb");
		assertEquals("Alice,Bob,王五,", nicks(db.queryContacts(null, null, "ka", null)));
		// With "1", "1" and a pattern that matches everything, only the second row, Bob, is
		// returned.
		assertEquals("Bob,", nicks(db.queryContacts("1", "1", "ka", "%%")));
		// Alicia also contains lic but sits under kb, so only Alice matches.
		assertEquals("Alice,", nicks(db.queryContacts(null, null, "ka", "%lic%")));
		assertEquals("王五,", nicks(db.queryContacts(null, null, "ka", "wang%")));
		assertEquals("a3", db.queryContacts(null, null, "ka", "wang%").optJSONObject(0).optString("qid"));
		assertTrue(db.hasContact("ka"));
		assertFalse(db.hasContact("kz"));
	}

	@Test
	public void updatesAndClearsByEachKey() throws Exception {
		String md5 = Md5Utils.md5("13800000001");
		db.addContacts(Arrays.asList(c("A", "u1", "", ""), c("B", "", "", md5), c("C", "", "w3", ""), c("D", "u4", "", "")), "ku");
		// Each update finds its row by a different key: qid for A, the phone (stored as its md5)
		// for B, and uid for C.
		db.updateContact("u1", "", "", "1", "11", "ku");
		db.updateContact("", "13800000001", "", "1", "22", "ku");
		db.updateContact("", "", "w3", "1", "33", "ku");
		// All three keys are given, yet only D, the qid match, changes: B and C keep 22 and 33.
		db.updateContact("u4", "13800000001", "w3", "1", "44", "ku");
		JSONArray a = db.queryContacts(null, null, "ku", null);
		for (int i = 0; i < 4; i++) {
			assertEquals(1, a.optJSONObject(i).optInt("is_invited"));
			// Expects times 11, 22, 33 and 44 for rows 0 to 3 in insertion order.
			assertEquals(11 * (i + 1), a.optJSONObject(i).optLong("last_invited_time"));
		}
		db.addContacts(Collections.singletonList(c("E", "u1", "", "")), "kv");
		// Removes A by qid, B by md5 and C by uid, within ku only. E in kv shares qid u1 and
		// stays.
		db.clearFriendsByQids(Arrays.asList("u1"), Arrays.asList(md5), Arrays.asList("w3"), "ku");
		assertEquals("D,", nicks(db.queryContacts(null, null, "ku", null)));
		assertEquals("E,", nicks(db.queryContacts(null, null, "kv", null)));
	}

	@Test
	public void md5MapAndBadRow() throws Exception {
		db.addContactsWithMd5(Collections.singletonList(new JSONObject().put("nick", "Map").put("md5", "m5x").put("phone", "13900000009")));
		assertEquals("13900000009", db.getPhoneByMd5("m5x"));
		assertEquals("Map", db.getNickByPhone("13900000009"));
		// An unknown md5 gives the empty string, not null.
		assertEquals("", db.getPhoneByMd5("m5none"));
		db.addContacts(Collections.singletonList(c("First", "x1", "", "")), "kx");
		ContentValues v = new ContentValues();
		v.put("sort1", "kx");
		v.put("data", "not json");
		// A raw row with the right key but unreadable data, placed between two valid rows.
		db.getWritableDatabase().insert("contacts", null, v);
		db.addContacts(Collections.singletonList(c("Last", "x2", "", "")), "kx");
		// Rows from the unreadable one onward are not returned, so only First comes back.
		assertEquals("First,", nicks(db.queryContacts(null, null, "kx", null)));
	}
}
