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

/**
 * Keeps a name-to-pinyin lookup table in a local SQLite database. Each row records the data
 * version at which its name was last seen, so names that stop appearing can be pruned later.
 */
public class NameAndPinyinDbHelper extends SQLiteOpenHelper
{
  private Context context;
  private static NameAndPinyinDbHelper instance;
  private static final Object LOCK = new Object();

  private NameAndPinyinDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
    this.context = paramContext;
  }

  public static synchronized NameAndPinyinDbHelper getInstance(Context paramContext) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "getInstance Entry!" });
    if (instance == null) {
      instance = new NameAndPinyinDbHelper(paramContext, "com.qihoo.gamecenter.sdk.namepinyin", null, 1);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "onCreate Entry!" });
    // The drop runs before the create, so a table left from an earlier run never blocks the create
    // statement.
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS namepinyin");
    paramSQLiteDatabase.execSQL("CREATE TABLE namepinyin(name TEXT, pinyinsearch TEXT, pinyin TEXT, hitonversion TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT );");
  }

  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }

  private void setDataVersion(long paramLong)
  {
    PreferenceUtils.putLong(this.context, "name_and_pinyin_db_data_ver", paramLong);
  }

  private long getDataVersion() {
    return PreferenceUtils.getLong(this.context, "name_and_pinyin_db_data_ver");
  }

  /**
   * Matches the query against pinyinsearch with the caller's pattern as given. It also matches the
   * pinyin column once for each pinyin form of the query. Rows with an empty name are left out,
   * and any failure yields whatever was collected before it.
   */
  public List queryName(java.lang.String paramString) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "queryName Entry! query: " + paramString });
    ArrayList localArrayList = new ArrayList();
    synchronized (LOCK) {
      SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
      Cursor localCursor = null;
      try {
        StringBuilder localStringBuilder = new StringBuilder();
        List localList = new ArrayList();
        localStringBuilder.append("pinyinsearch").append(" like ?");
        localList.add(paramString);
        // Only one leading and one trailing percent sign are stripped, so the text passed to
        // PinyinUtils carries no edge wildcards. The first bound argument keeps the caller's
        // original pattern.
        if (paramString.startsWith("%")) paramString = paramString.substring(1, paramString.length());
        if (paramString.endsWith("%")) paramString = paramString.substring(0, paramString.length() - 1);
        List localList2 = PinyinUtils.getPinyinList(paramString);
        if ((localList2 != null) && (localList2.size() > 0)) {
          Iterator localIterator = localList2.iterator();
          while (localIterator.hasNext()) {
            String s = (String) localIterator.next();
            localStringBuilder.append(" or ").append("pinyin").append(" like ?");
            // The leading space in "% " makes each match start at a token boundary inside the
            // stored pinyin. With the form "zhang", the pattern "% zhang%" matches "li zhang san"
            // but not "lizhang".
            localList.add("% " + s + "%");
          }
        }
        // The escape clause is added only when the trimmed query holds "/%". It is added to every
        // LIKE term in the selection, as an ESCAPE binds only to its own term.
        if (paramString.contains("/%")) {
          localStringBuilder = new StringBuilder(localStringBuilder.toString().replace(" like ?", " like ? escape '/'"));
        }
        String[] arrayOfString = (String[]) localList.toArray(new String[localList.size()]);
        localCursor = localSQLiteDatabase.query("namepinyin", new String[]{ "name" }, localStringBuilder.toString(), arrayOfString, null, null, null);
        if (localCursor != null) {
          Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "doquery count: " + localCursor.getCount() });
          if (localCursor.moveToFirst())
            do {
              String str = localCursor.getString(0);
              if (!TextUtils.isEmpty(str)) {
                localArrayList.add(str);
              }
            } while (localCursor.moveToNext());
        }
      }
      catch (Exception localException)
      {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "queryName Exception!", localException);
      } finally {
        DbUtils.closeCursor(localCursor);
        DbUtils.closeDatabase(localSQLiteDatabase);
      }
    }
    return localArrayList;
  }

  /**
   * Deletes every name whose hit version is more than 3 behind the current data version. At
   * version 10, rows hit at 6 or earlier are removed and rows hit at 7 are kept. When no version
   * has been set yet, it returns without opening the database.
   */
  public void delUnusedData() {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "delUnusedData Entry!" });
    if (getDataVersion() <= 0L) return;

    synchronized (LOCK) {
      Cursor localCursor = null;
      SQLiteDatabase localSQLiteDatabase = null;
      try {
        localSQLiteDatabase = getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        long l = getDataVersion();
        HashSet localHashSet = new HashSet();
        localCursor = localSQLiteDatabase.query("namepinyin", new String[]{ "name", "hitonversion" }, null, null, null, null, null);
        if (localCursor != null)
          while (localCursor.moveToNext()) {
            String str = localCursor.getString(1);
            long l1 = 0L;
            try {
              // A missing or unparsable hit version counts as 0. Such rows are deleted once the
              // current version passes 3.
              l1 = Long.parseLong(str);
            } catch (Exception localException2) {
            }
            // names not hit within the last 3 data versions are dropped
            if (l - l1 > 3L) {
              // Names are collected into a set first and deleted afterwards. The cursor over the
              // table is still open while the loop runs, and several rows with the same name need
              // only one delete.
              localHashSet.add(localCursor.getString(0));
            }
          }
        Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "detect " + localHashSet.size() + " unused data! delete them!" });
        if (localHashSet.size() > 0) {
          Iterator localIterator = localHashSet.iterator();
          while (localIterator.hasNext()) {
            String str = (String)localIterator.next();
            localSQLiteDatabase.delete("namepinyin", "name=?", new String[]{ str });
          }
        }
        localSQLiteDatabase.setTransactionSuccessful();
      } catch (Exception localException1) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", localException1);
      } finally {
        DbUtils.closeCursor(localCursor);
        if (localSQLiteDatabase != null) {
          localSQLiteDatabase.endTransaction();
          DbUtils.closeDatabase(localSQLiteDatabase);
        }
      }
    }
  }

  /**
   * Inserts every entry in one transaction, tagged with the current data version. Existing rows
   * are not checked, so adding a name that is already stored creates a second row for it. One
   * failing entry rolls back the whole batch.
   */
  public void addDatas(List paramList) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "addDatas Entry!" });
    if ((paramList == null) || (paramList.size() <= 0)) return;
    synchronized (LOCK) {
      SQLiteDatabase localSQLiteDatabase = null;
      try {
        localSQLiteDatabase = getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        for (int i = 0; i < paramList.size(); i++) {
          NameEntry localNameEntry = (NameEntry)paramList.get(i);
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("name", localNameEntry.name);
          localContentValues.put("pinyinsearch", localNameEntry.pinyinSearch);
          localContentValues.put("pinyin", localNameEntry.pinyin);
          localContentValues.put("hitonversion", Long.toString(getDataVersion()));
          localContentValues.put("ext1", "");
          localContentValues.put("ext2", "");
          localContentValues.put("ext3", "");
          localContentValues.put("ext4", "");
          localContentValues.put("ext5", "");
          localSQLiteDatabase.insert("namepinyin", null, localContentValues);
        }
        localSQLiteDatabase.setTransactionSuccessful();
      } catch (Exception localException) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", localException);
      } finally {
        if (localSQLiteDatabase != null) {
          localSQLiteDatabase.endTransaction();
          DbUtils.closeDatabase(localSQLiteDatabase);
        }
      }
    }
  }

  /**
   * Bumps the data version by one for each call. It then refreshes the hit version of every listed
   * nick already in the table and returns the nicks not found. It returns null for a null or empty
   * list. A nick whose JSON lacks "nick" or whose lookup fails is logged and skipped, and it
   * appears in neither result.
   */
  public Set getUnknownNames(List paramList) {
    Logger.log("Plugin.db.NameAndPinyinDbHelper", new Object[] { "getUnknownNames Entry!" });
    synchronized (LOCK) {
      if ((paramList == null) || (paramList.size() <= 0)) return null;
      HashSet localHashSet = new HashSet();
      Cursor localCursor = null;
      SQLiteDatabase localSQLiteDatabase = null;
      // The version is raised before any row is touched, so refreshed rows carry the new number.
      // It persists even if the transaction below fails.
      setDataVersion(getDataVersion() + 1L);
      try {
        localSQLiteDatabase = getWritableDatabase();
        localSQLiteDatabase.beginTransaction();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
          JSONObject localJSONObject = (JSONObject)localIterator.next();
          String str1;
          try {
            str1 = localJSONObject.getString("nick");
            if (TextUtils.isEmpty(str1)) continue;
            localCursor = localSQLiteDatabase.query("namepinyin", new String[]{ "pinyinsearch", "pinyin" }, "name=?", new String[]{ str1 }, null, null, null);
            int i = 0;
            if (localCursor != null)
              if ((localCursor.getCount() > 0) && (localCursor.moveToFirst())) {
                // known name: refresh its hit version
                i = 1;
                String str2 = localCursor.getString(0);
                String str3 = localCursor.getString(1);
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("name", str1);
                localContentValues.put("pinyinsearch", str2);
                localContentValues.put("pinyin", str3);
                localContentValues.put("hitonversion", Long.toString(getDataVersion()));
                localContentValues.put("ext1", "");
                localContentValues.put("ext2", "");
                localContentValues.put("ext3", "");
                localContentValues.put("ext4", "");
                localContentValues.put("ext5", "");
                localSQLiteDatabase.update("namepinyin", localContentValues, "name=?", new String[]{ str1 });
              }
            // Unknown names are only reported here, not inserted. The caller is expected to pass
            // them to addDatas, which tags them with the version set above.
            if (i != 0) continue;
            localHashSet.add(str1);
          } catch (Exception localException) {
            Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", localException);
          } finally {
            DbUtils.closeCursor(localCursor);
          }
        }
        localSQLiteDatabase.setTransactionSuccessful();
      } catch (Exception localException1) {
        Logger.logException("Plugin.db.NameAndPinyinDbHelper", "", localException1);
      } finally {
        DbUtils.closeCursor(localCursor);
        if (localSQLiteDatabase != null) {
          localSQLiteDatabase.endTransaction();
          DbUtils.closeDatabase(localSQLiteDatabase);
        }
      }
      return localHashSet;
    }
  }

  public static class NameEntry
  {
    public String name;
    public String pinyinSearch;
    public String pinyin;
  }
}
