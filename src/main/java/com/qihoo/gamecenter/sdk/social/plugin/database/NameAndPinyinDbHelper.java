/*
 * Keeps a local SQLite table that links each name to two pinyin text columns and ages rows out
 * with a version counter kept in preferences. getUnknownNames raises that counter by one, stamps
 * every name it already holds with the new value and returns the names it lacks. addDatas inserts
 * rows stamped with the current counter, and delUnusedData drops rows whose stamp lags the counter
 * by more than three. queryName finds names by LIKE matching on the pinyin columns. Every table
 * method runs under one static lock on the single shared helper.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.utils.DbUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PinyinUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NameAndPinyinDbHelper extends SQLiteOpenHelper
{
  private Context context;
  private static NameAndPinyinDbHelper instance;
  /**
   * Static lock that serialises all table methods, since they share one helper and each closes the
   * database in its finally block.
   */
  private static final Object LOCK = new Object();

  private NameAndPinyinDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.context = context;
  }

  /**
   * Synchronized so two first callers cannot build two helpers; the context of the first call is
   * kept for the life of the process and later contexts are ignored.
   */
  public static synchronized NameAndPinyinDbHelper getInstance(Context context) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "getInstance Entry!");
    if (instance == null) {
      instance = new NameAndPinyinDbHelper(context, "com.qihoo.gamecenter.sdk.namepinyin", null, 1);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "onCreate Entry!");
    // Dropping first lets creation succeed even if a namepinyin table is already in the file.
    db.execSQL("DROP TABLE IF EXISTS namepinyin");
    // ext1 to ext5 are written as empty strings by every insert and update in this class and are
    // never read back here.
    db.execSQL("CREATE TABLE namepinyin(name TEXT, pinyinsearch TEXT, pinyin TEXT, hitonversion TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT );");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

  /**
   * The counter lives in preferences rather than in the table; getUnknownNames increments it and
   * the other methods stamp or compare hitonversion against it.
   */
  private void setDataVersion(long version)
  {
    PreferenceUtils.putLong(this.context, "name_and_pinyin_db_data_ver", version);
  }

  private long getDataVersion() {
    // delUnusedData treats a value of zero or below as no version set yet.
    return PreferenceUtils.getLong(this.context, "name_and_pinyin_db_data_ver");
  }

  /**
   * Returns an empty list if anything throws. For example, with query "%zh%", pinyinsearch is
   * matched against "%zh%", then "zh" is expanded by PinyinUtils and each form p adds a test of
   * the pinyin column against "% p%".
   */
  public List<String> queryName(String query) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "queryName Entry! query: " + query);
    List<String> names = new ArrayList<String>();
    synchronized (LOCK) {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = null;
      try {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("pinyinsearch").append(" like ?");
        // This argument keeps the caller's own % signs, so the caller decides whether pinyinsearch
        // matching is prefix, suffix or contains.
        selectionArgs.add(query);
        // Only one leading and one trailing % are stripped before expansion.
        if (query.startsWith("%")) query = query.substring(1, query.length());
        if (query.endsWith("%")) query = query.substring(0, query.length() - 1);
        List<String> pinyinList = PinyinUtils.getPinyinList(query);
        if ((pinyinList != null) && (pinyinList.size() > 0)) {
          Iterator<String> iterator = pinyinList.iterator();
          while (iterator.hasNext()) {
            String pinyin = iterator.next();
            selection.append(" or ").append("pinyin").append(" like ?");
            // The leading "% " makes the pinyin column match only where the term starts right
            // after a space.
            selectionArgs.add("% " + pinyin + "%");
          }
        }
        // The escape clause is added only when the trimmed query holds "/%". It is added to every
        // LIKE term in the selection, as an ESCAPE binds only to its own term.
        if (query.contains("/%")) {
          selection = new StringBuilder(selection.toString().replace(" like ?", " like ? escape '/'"));
        }
        String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
        cursor = db.query("namepinyin", new String[]{ "name" }, selection.toString(), args, null, null, null);
        if (cursor != null) {
          Logger.log("Plugin.db.NameAndPinyinDbHelper", "doquery count: " + cursor.getCount());
          if (cursor.moveToFirst())
            do {
              String name = cursor.getString(0);
              // Null or empty names are left out of the result.
              if (!TextUtils.isEmpty(name)) {
                names.add(name);
              }
            } while (cursor.moveToNext());
        }
      }
      catch (Exception e)
      {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "queryName Exception!", e);
      } finally {
        DbUtils.closeCursor(cursor);
        DbUtils.closeDatabase(db);
      }
    }
    return names;
  }

  /**
   * Does nothing until a version has been set. Names are collected first and deleted after, all in
   * one transaction. For example, at version 7 a row stamped 3 lags by 4 and is deleted, while one
   * stamped 4 lags by 3 and is kept.
   */
  public void delUnusedData() {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "delUnusedData Entry!");
    if (getDataVersion() <= 0L) return;

    synchronized (LOCK) {
      Cursor cursor = null;
      SQLiteDatabase db = null;
      try {
        db = getWritableDatabase();
        db.beginTransaction();
        long dataVersion = getDataVersion();
        // A set, so a name found on several rows is deleted once; the delete by name then removes
        // every row holding it.
        Set<String> unusedNames = new HashSet<String>();
        cursor = db.query("namepinyin", new String[]{ "name", "hitonversion" }, null, null, null, null, null);
        if (cursor != null)
          while (cursor.moveToNext()) {
            String hitVersion = cursor.getString(1);
            long hitOnVersion = 0L;
            try {
              // A null or non-numeric stamp throws here and stays 0, so such rows are deleted once
              // the version passes 3.
              hitOnVersion = Long.parseLong(hitVersion);
            } catch (Exception ignored) {
            }
            // names not hit within the last 3 data versions are dropped
            if (dataVersion - hitOnVersion > 3L) {
              unusedNames.add(cursor.getString(0));
            }
          }
        Logger.log("Plugin.db.NameAndPinyinDbHelper", "detect " + unusedNames.size() + " unused data! delete them!");
        if (unusedNames.size() > 0) {
          Iterator<String> iterator = unusedNames.iterator();
          while (iterator.hasNext()) {
            String name = iterator.next();
            db.delete("namepinyin", "name=?", new String[]{ name });
          }
        }
        // Any exception skips this line, and endTransaction then rolls back every deletion of the
        // call.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", e);
      } finally {
        DbUtils.closeCursor(cursor);
        if (db != null) {
          db.endTransaction();
          DbUtils.closeDatabase(db);
        }
      }
    }
  }

  /**
   * Inserts every entry as a new row in one transaction, with no check for names already stored; a
   * null or empty list returns at once.
   */
  public void addDatas(List<NameEntry> entries) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "addDatas Entry!");
    if ((entries == null) || (entries.size() <= 0)) return;
    synchronized (LOCK) {
      SQLiteDatabase db = null;
      try {
        db = getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < entries.size(); i++) {
          NameEntry entry = entries.get(i);
          ContentValues values = new ContentValues();
          values.put("name", entry.name);
          values.put("pinyinsearch", entry.pinyinSearch);
          values.put("pinyin", entry.pinyin);
          // The stamp is the current version, so a fresh row counts as hit in the latest round.
          values.put("hitonversion", Long.toString(getDataVersion()));
          values.put("ext1", "");
          values.put("ext2", "");
          values.put("ext3", "");
          values.put("ext4", "");
          values.put("ext5", "");
          db.insert("namepinyin", null, values);
        }
        // Any exception skips this line, and endTransaction then rolls back the whole batch.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", e);
      } finally {
        if (db != null) {
          db.endTransaction();
          DbUtils.closeDatabase(db);
        }
      }
    }
  }

  /**
   * Returns null for a null or empty list, before the version changes. Otherwise the version rises
   * once per call, for example 5 to 6. A stored nick then gets stamp 6, and an unstored nick goes
   * into the result. An item without a "nick" key throws, is logged and is skipped, and empty
   * nicks are skipped.
   */
  public Set<String> getUnknownNames(List<JSONObject> nicks) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", "getUnknownNames Entry!");
    synchronized (LOCK) {
      if ((nicks == null) || (nicks.size() <= 0)) return null;
      Set<String> unknownNames = new HashSet<String>();
      Cursor cursor = null;
      SQLiteDatabase db = null;
      // The bump happens before the transaction opens, so it stays even if the transaction rolls
      // back.
      setDataVersion(getDataVersion() + 1L);
      try {
        db = getWritableDatabase();
        db.beginTransaction();
        Iterator<JSONObject> iterator = nicks.iterator();
        while (iterator.hasNext()) {
          JSONObject nickJson = iterator.next();
          String nick;
          try {
            nick = nickJson.getString("nick");
            if (TextUtils.isEmpty(nick)) continue;
            cursor = db.query("namepinyin", new String[]{ "pinyinsearch", "pinyin" }, "name=?", new String[]{ nick }, null, null, null);
            boolean known = false;
            if (cursor != null)
              if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                // known name: refresh its hit version
                known = true;
                String pinyinSearch = cursor.getString(0);
                String pinyin = cursor.getString(1);
                ContentValues values = new ContentValues();
                values.put("name", nick);
                values.put("pinyinsearch", pinyinSearch);
                values.put("pinyin", pinyin);
                values.put("hitonversion", Long.toString(getDataVersion()));
                values.put("ext1", "");
                values.put("ext2", "");
                values.put("ext3", "");
                values.put("ext4", "");
                values.put("ext5", "");
                // The update matches on name alone, so every row for this nick gets the first
                // row's pinyin values and the new stamp.
                db.update("namepinyin", values, "name=?", new String[]{ nick });
              }
            if (known) continue;
            unknownNames.add(nick);
          } catch (Exception e) {
            Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", e);
          } finally {
            DbUtils.closeCursor(cursor);
          }
        }
        // Failures for single nicks are caught inside the loop, so only failures outside it, such
        // as opening the database, prevent the commit.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", e);
      } finally {
        DbUtils.closeCursor(cursor);
        if (db != null) {
          db.endTransaction();
          DbUtils.closeDatabase(db);
        }
      }
      return unknownNames;
    }
  }

  /**
   * Plain holder for one row's name and pinyin values passed to addDatas; they are stored as
   * given.
   */
  public static class NameEntry
  {
    public String name;
    public String pinyinSearch;
    public String pinyin;
  }
}
