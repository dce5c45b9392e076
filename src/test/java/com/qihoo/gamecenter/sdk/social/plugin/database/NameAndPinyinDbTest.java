/*
 * Tests the table of names and their pinyin: LIKE searches on the name or its search pinyin, and
 * reporting of nicks not yet stored. It also tests pruning of old names by delUnusedData,
 * including a prune that starts while an add is in progress.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NameAndPinyinDbTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final NameAndPinyinDbHelper db = NameAndPinyinDbHelper.getInstance(ctx);

	private static NameAndPinyinDbHelper.NameEntry entry(String name, String search, String pinyin) {
		NameAndPinyinDbHelper.NameEntry e = new NameAndPinyinDbHelper.NameEntry();
		e.name = name;
		e.pinyinSearch = search;
		e.pinyin = pinyin;
		return e;
	}

	private void add(String name, String search, String pinyin) {
		db.addDatas(Collections.singletonList(entry(name, search, pinyin)));
	}

	/**
	 * Wraps each name as a {nick: name} object, the form getUnknownNames reads.
	 */
	private List<JSONObject> nicks(String... names) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String n : names) l.add(new JSONObject().put("nick", n));
		return l;
	}

	@Test
	public void storesFindsAndReportsUnknown() throws Exception {
		add("张三", "zhangsan", "zhang san");
		assertEquals(Arrays.asList("张三"), db.queryName("zhangs%"));
		assertEquals(Arrays.asList("张三"), db.queryName("%三%"));
		// Only the name missing from the table is reported.
		assertEquals(Collections.singleton("赵六"), db.getUnknownNames(nicks("张三", "赵六")));
	}

	@Test
	public void dropsNamesMoreThanThreeVersionsBehind() throws Exception {
		add("钱七", "qianqi", "qian qi");
		add("孙八", "sunba", "sun ba");
		// Looking 孙八 up here keeps it from being pruned below, while 钱七, never looked up, is
		// dropped.
		db.getUnknownNames(nicks("孙八"));
		add("周九", "zhoujiu", "zhou jiu");
		// Three more lookups, and none of them finds 孙八 unknown.
		for (int i = 0; i < 3; i++) assertTrue(db.getUnknownNames(nicks("孙八")).isEmpty());
		db.delUnusedData();
		assertTrue(db.queryName("qianqi").isEmpty());
		assertEquals(Arrays.asList("孙八"), db.queryName("sunba"));
		assertEquals(Arrays.asList("周九"), db.queryName("zhoujiu"));
	}

	@Test
	public void pruningWaitsForAnAddOnAnotherThread() throws Exception {
		add("吴十", "wushi", "wu shi");
		// Four lookups that never touch 吴十 let it be pruned.
		for (int i = 0; i < 4; i++) db.getUnknownNames(nicks("x"));
		NameAndPinyinDbHelper.NameEntry e = entry("郑一", "zhengyi", "zheng yi");
		AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		Thread prune = new Thread(() -> {
			try {
				db.delUnusedData();
			} catch (Throwable t) {
				failed.set(t);
			}
		});
		// addDatas iterates this list, and its get call starts the prune on another thread in the
		// middle of the add. size is 1, so get should run once; a second run would start the
		// thread again and throw.
		db.addDatas(new AbstractList<NameAndPinyinDbHelper.NameEntry>() {
			public NameAndPinyinDbHelper.NameEntry get(int i) {
				prune.start();
				try {
					// join waits at most 500 ms, so if the prune is held back until the add
					// finishes, the test does not deadlock: get returns, the add completes and the
					// prune runs after it.
					prune.join(500);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
				return e;
			}

			public int size() {
				return 1;
			}
		});
		prune.join();
		assertNull(failed.get());
		// The prune removed 吴十 but kept 郑一, which was added while it ran.
		assertTrue(db.queryName("wushi").isEmpty());
		assertEquals(Arrays.asList("郑一"), db.queryName("zhengyi"));
	}
}
