/*
 * Keeps a social plugin's contact list in a local SQLite database with two tables. The contacts
 * table holds one JSON blob per row in data, keyed by app key (sort1), display name (sort2), qid,
 * phone and weibo id. The contactsmap table maps a hash value to a phone number and a nickname.
 * One shared instance comes from getInstance, and every public database operation runs under the
 * static LOCK, so they do not overlap across threads. Batch writers insert or delete inside a
 * single transaction, while readers turn rows back into JSON or single strings. Any schema version
 * change drops both tables and resets a saved query position.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.DbUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.support.log.LogUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Lazily created singleton; the Context passed on the first getInstance call is the one kept
     * for the rest of the process.
     */
    private static ContactsDatabaseHelper instance = null;
    /**
     * Optional long-lived readable handle managed by openReadableDatabase and closeDatabase; only
     * getPhoneByMd5 tries to reuse it, and the other methods open their own through the helper.
     */
    SQLiteDatabase database = null;
    private static final Object LOCK = new Object(); // 同步对象
    /**
     * Kept for the NameAndPinyinDbHelper lookup in queryContacts and for the preference reset in
     * onUpgrade.
     */
    private Context context = null;

    private ContactsDatabaseHelper(Context context) {
        // Database name and schema version 5 go to SQLiteOpenHelper; raising the version makes the
        // helper call onUpgrade, which throws away every stored row.
        super(context, "com.qihoo.gamecenter.sdk", null, 5);
        this.context = context;
    }

    /**
     * Synchronized on the class so two threads cannot both see null and build two helpers; a
     * different context passed on later calls is ignored.
     */
    public synchronized static ContactsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns the stored JSON objects for one app key, optionally filtered by name, as a
     * JSONArray. Errors are only logged, so the caller gets whatever rows were parsed before the
     * failure; an empty array can mean either no match or an error.
     */
    public JSONArray queryContacts(String offset, String limit, String appKey, String query_str){
        long start = System.currentTimeMillis();
        JSONArray result = new JSONArray();

            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = null;
                Cursor cursor = null;
                try {
                    // Builds SQLite's "offset,count" LIMIT form. For example, offset "20" and
                    // limit "10" give "20,10", which skips twenty rows and returns ten. If offset
                    // is empty, limit is ignored as well and the query is unbounded. A non-numeric
                    // offset throws NumberFormatException, which the catch below logs.
                    String limit_str = null;
                    if(!TextUtils.isEmpty(offset)) {
                        if (TextUtils.isEmpty(limit)) {
                            limit_str = null;
                        } else {
                            int off = Integer.parseInt(offset);
                            limit_str = off + "," + limit;
                        }
                    }
                    sqLiteDatabase = getReadableDatabase();
                    // An empty filter or the bare pattern "%%" means every contact of this app key
                    // is returned.
                    if (TextUtils.isEmpty(query_str) || query_str.equals("%%")) {
                        cursor = sqLiteDatabase.query("contacts",
                                new String[] { "data" }, "sort1=?",
                                new String[] { appKey }, null, null, null, limit_str);
                    } else {
                        //按sort2精确筛选
                        List<String> list =  NameAndPinyinDbHelper.getInstance(context).queryName(query_str);
                        // When the name helper returns no names, query_str is used directly as a
                        // LIKE pattern on sort2. The escape '/' clause is added only when the
                        // pattern contains "/%", so a slash-escaped percent sign matches a literal
                        // percent character.
                        if(list == null || list.size() == 0) {
                            if(query_str.contains("/%"))
                            cursor = sqLiteDatabase.query("contacts",
                                    new String[] { "data" }, "sort1=? and sort2 like ? escape '/'",
                                    new String[] { appKey, query_str }, null, null,
                                    null, limit_str);
                            else
                                cursor = sqLiteDatabase.query("contacts",
                                        new String[]{"data"}, "sort1=? and sort2 like ?",
                                        new String[]{appKey, query_str}, null, null,
                                        null, limit_str);
                        }
                        else{
                            // Builds one placeholder per name. For example, three names give
                            // "(sort2=? or sort2=? or sort2=?) and sort1=?", and the argument
                            // array becomes [name1, name2, name3, appKey], in the same order as
                            // the placeholders.
                            StringBuilder selection = new StringBuilder();
                            selection.append("(sort2=?");
                            for(int i = 0; i < list.size() - 1;i++){
                                selection.append(" or ");
                                selection.append("sort2=?");
                            }
                            selection.append(") and sort1=?");
                            // This changes the list returned by queryName. appKey must be appended
                            // last because sort1=? is the final placeholder.
                            list.add(appKey);
                            String[] selectionArgs = list.toArray(new String[list.size()]);
                            String selectionStr = selection.toString();
                            LogUtil.debug("DatabaseHelper", "sort2: " + list.toString());
                            LogUtil.debug("DatabaseHelper", "selection: " + selectionStr);
                            cursor = sqLiteDatabase.query("contacts",
                                    new String[] { "data" }, selectionStr,
                                    selectionArgs, null, null,
                                    null, limit_str);
                        }
                    }
                    if (cursor != null) {

                        LogUtil.debug("DatabaseHelper", "getContactsDataFromDB  getCount = " + cursor.getCount());
                        // Each data value must parse as a JSONObject; a malformed row throws, ends
                        // the loop and leaves only the earlier rows in result.
                        while (cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex("data");
                            String columnData = cursor.getString(columnIndex);
                            LogUtil.debug("DatabaseHelper", "getContactsDataFromDB  columnData = " + columnData);
                            JSONObject obj = new JSONObject(columnData);
                            result.put(obj);
                        }
                    }

                } catch (Exception e) {
                    LogUtil.error("DatabaseHelper", "getContactsDataFromDB  error", e);
                } finally {
                    // Both handles are closed after every query, so the next call opens the
                    // database again through the helper.
                    DbUtils.closeCursor(cursor);
                    DbUtils.closeDatabase(sqLiteDatabase);
                }
            }
            LogUtil.debug("DatabaseHelper", "query cost = " + (System.currentTimeMillis() - start));
            return result;

    }
    /**
     * Deletes every contacts row for all app keys at once; any failure is swallowed without
     * logging.
     */
    public void clearContacts() {

            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    sqLiteDatabase = getWritableDatabase();
                    sqLiteDatabase.execSQL("delete from contacts");
                } catch (Exception e) {
                } finally {
                    DbUtils.closeDatabase(sqLiteDatabase);
                }
            }

    }



    /**
     * Rewrites the invite fields inside the stored JSON of contacts that match one identifier
     * under the given app key. Nothing is written when no identifier is usable or no row matches.
     */
    public void updateContact(String qid, String phone, String weiboid, String is_invited,
                              String last_invite_time, String appkey) {


            LogUtil.debug("DatabaseHelper", "updateContactData Entry");
            LogUtil.debug("DatabaseHelper", "qid=" + qid);
            LogUtil.debug("DatabaseHelper", "phone=" + phone);
            LogUtil.debug("DatabaseHelper", "weiboid=" + weiboid);
            LogUtil.debug("DatabaseHelper", "isInvited=" + is_invited);
            LogUtil.debug("DatabaseHelper", "lastInviteTime=" + last_invite_time);
            LogUtil.debug("DatabaseHelper", "appkey=" + appkey);

            // The phone is replaced by Md5Utils.md5(phone) before the checks below, so the phone
            // column is matched against that form rather than the raw number.
            phone = Md5Utils.md5(phone);
            LogUtil.debug("DatabaseHelper", "phone md5=" + phone);

            String selection = null;
            String selectionValue = null;
            // Only one identifier is used, picked in the order qid, then phone, then weiboid. For
            // example, with qid "123" and a phone both given, only qid=? is matched.
            if (!TextUtils.isEmpty(qid)) {
                selection = "qid=?";
                selectionValue = qid;
            } else if (!TextUtils.isEmpty(phone)) {
                selection = "phone=?";
                selectionValue = phone;
            } else if (!TextUtils.isEmpty(weiboid)) {
                selection = "weiboid=?";
                selectionValue = weiboid;
            }
            LogUtil.debug("DatabaseHelper", "query: " + selection + " value: " + selectionValue);
            if (!TextUtils.isEmpty(selection) && !TextUtils.isEmpty(selectionValue)) {
                synchronized (LOCK) {
                    SQLiteDatabase sqLiteDatabase = null;
                    Cursor cursor = null;
                    try {
                        sqLiteDatabase = getWritableDatabase();
                        cursor = sqLiteDatabase.query("contacts",
                                new String[]{"data"}, selection + " and sort1=?", new String[]{selectionValue, appkey},
                                null, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("data");
                                String columnData = cursor.getString(columnIndex);
                                LogUtil.debug("DatabaseHelper", "updateContactData  columnData = " + columnData);

                                // columnData is reassigned only after both numbers parse, so if
                                // either parse fails the stored JSON is written back unchanged.
                                try {
                                    JSONObject jsonObject = new JSONObject(columnData);
                                    jsonObject.put("is_invited", Integer.parseInt(is_invited));
                                    jsonObject.put("last_invited_time", Long.parseLong(last_invite_time));
                                    columnData = jsonObject.toString();
                                } catch (Exception e) {
                                    LogUtil.error("DatabaseHelper", "updateContactData Exception!", e);
                                }

                                ContentValues values = new ContentValues();
                                values.put("data", columnData);
                                LogUtil.debug("DatabaseHelper", "update data: " + columnData);
                                // The update uses the same selection as the query, so every
                                // matching row receives the JSON that was read from the first row.
                                sqLiteDatabase.update("contacts", values, selection + " and sort1=?", new String[]{selectionValue, appkey});
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("DatabaseHelper", "updateContactData Exception2!", e);
                    } finally {
                        DbUtils.closeCursor(cursor);
                        DbUtils.closeDatabase(sqLiteDatabase);
                    }
                }
            }

    }

    /**
     * Inserts nick, md5 and phone rows into contactsmap, storing missing keys as empty strings. A
     * null list throws at the first log call, and a failure in getWritableDatabase happens outside
     * the try, so both reach the caller.
     */
    public void addContactsWithMd5(List<JSONObject> ContactItemList) {
        LogUtil.debug("DatabaseHelper", "begin addContactWithMD5  size : " + ContactItemList.size());
        synchronized (LOCK) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            try {
                // All inserts share one transaction; if any insert throws, the exception is
                // logged and endTransaction rolls back the whole batch.
                sqLiteDatabase.beginTransaction();
                for (int i = 0; i < ContactItemList.size(); i++) {
                    JSONObject contacts = ContactItemList.get(i);
                    ContentValues values = new ContentValues();
                    String nick = contacts.optString("nick", "");
                    String md5 = contacts.optString("md5", "");
                    String phone = contacts.optString("phone", "");
                    values.put("nick", nick);
                    values.put("md5", md5);
                    values.put("phone", phone);

                    sqLiteDatabase.insert("contactsmap", null, values);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.error("DatabaseHelper", "addContactWithMD5  error : ", e);
            } finally {
                DbUtils.closeCursor(null);
                if (sqLiteDatabase != null) {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise every insert of this call is rolled back.
                    sqLiteDatabase.endTransaction();
                    DbUtils.closeDatabase(sqLiteDatabase);
                }
            }
        }

        LogUtil.debug("DatabaseHelper", "end addContactWithMD5  size : " + ContactItemList.size());
    }

    /**
     * Inserts each JSON contact into contacts under the app key source, all in one transaction, so
     * a failure on any item rolls back the whole list. Repeated calls with the same contacts add
     * duplicate rows, because the table has no keys.
     */
    public void addContacts(List<JSONObject> ContactItemList, String source) {
        LogUtil.debug("DatabaseHelper", "addContacts size : " + ContactItemList.size());
            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                try {

                    sqLiteDatabase.beginTransaction();

                    for (int i = 0; i < ContactItemList.size(); i++) {
                        JSONObject contacts = ContactItemList.get(i);
                        ContentValues values = new ContentValues();
                        // The JSON key uid fills the weiboid column, and nick becomes sort2, the
                        // name that queryContacts filters on.
                        String otherfriend = contacts.optString("otherfriend", "");
                        String sort = contacts.optString("nick", "");
                        String qid = contacts.optString("qid", "");
                        String weiboid = contacts.optString("uid", "");
                        String phone = contacts.optString("phone", "");
                        // This changes the caller's JSONObject: otherfriend is moved to sortkey
                        // before it is serialised. For example, {"nick":"A","otherfriend":"x"} is
                        // stored as {"nick":"A","sortkey":"x"}, and a missing otherfriend becomes
                        // sortkey "".
                        contacts.remove("otherfriend");
                        contacts.put("sortkey", otherfriend);
                        String contactsString = contacts.toString();
                        values.put("sort1", source);
                        values.put("sort2", sort);
                        values.put("qid", qid);
                        values.put("phone", phone);
                        values.put("data", contactsString);
                        values.put("weiboid",weiboid);
                        LogUtil.debug("DatabaseHelper", "addContacts  qid = " + qid + ", weiboid = " + weiboid + ", phone = " + phone + ", data = " + contactsString + ", appKey = " + source);
                        sqLiteDatabase.insert("contacts", null, values);
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error("DatabaseHelper", "addContacts  error : ", e);
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                        DbUtils.closeDatabase(sqLiteDatabase);
                    }
                }
            }

    }

    /**
     * Deletes rows of one app key that match any of the given qids, phones or weibo ids, all in
     * one transaction. A null qids list throws before the lock is taken. A null phones or weiboids
     * list throws inside the try, is logged, and rolls back the deletes already made.
     */
    public void clearFriendsByQids(List<String> qids, List<String> phones, List<String> weiboids, String source) {
        LogUtil.debug("DatabaseHelper", "clearFriendsByQids size : " + qids.size());
            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                try {
                    sqLiteDatabase.beginTransaction();
                    for (int i = 0; i < qids.size(); i++) {
                        String qid = qids.get(i);
                        LogUtil.debug("DatabaseHelper", "clearFriendsByQids qid : " + qid);

                        // An identifier with no matching row deletes nothing, and duplicates in
                        // the list are harmless.
                        sqLiteDatabase.delete("contacts", "qid=? and sort1=?", new String[]{qid, source});

                    }
                    for (int i = 0; i < phones.size(); i++) {
                        String phone = phones.get(i);
                        LogUtil.debug("DatabaseHelper", "clearFriendsByQids phone : " + phone);
                        sqLiteDatabase.delete("contacts", "phone=? and sort1=?", new String[]{phone, source});
                    }
                    for(String weiboid : weiboids){
                        LogUtil.debug("DatabaseHelper", "cleartFriendsbyQids weiboid: " + weiboid);
                        sqLiteDatabase.delete("contacts","weiboid=? and sort1=?",new String[]{weiboid,source});
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error("DatabaseHelper", "clearFriendsByQids qid error : ", e);
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                        DbUtils.closeDatabase(sqLiteDatabase);
                    }
                }
            }

    }

    /**
     * Same inserts as addContactsWithMd5, but it takes the map's values. Keys are not stored, and
     * insertion order follows the map's iteration order.
     */
    public void addContactsWithMd5Map(Map<String ,JSONObject> ContactItemList) {
        LogUtil.debug("DatabaseHelper", "begin addContactWithMD5  size : " + ContactItemList.size());
            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                try {
                    sqLiteDatabase.beginTransaction();
                    for (JSONObject contacts: ContactItemList.values()) {
                        ContentValues values = new ContentValues();
                        String nick = contacts.optString("nick", "");
                        String md5 = contacts.optString("md5", "");
                        String phone = contacts.optString("phone", "");
                        values.put("nick", nick);
                        values.put("md5", md5);
                        values.put("phone", phone);

                        sqLiteDatabase.insert("contactsmap", null, values);
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error("DatabaseHelper", "addContactWithMD5  error : ", e);
                } finally {
                    DbUtils.closeCursor(null);
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                        DbUtils.closeDatabase(sqLiteDatabase);
                    }
                }
            }

        LogUtil.debug("DatabaseHelper", "end addContactWithMD5  size : " + ContactItemList.size());
    }
    /**
     * Reports whether at least one contacts row exists for appkey.
     */
    public boolean hasContact(String appkey) {
        LogUtil.debug("DatabaseHelper", "checkContactsInDB begin");
        synchronized (LOCK) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            // The open and the query happen outside the try, so their exceptions reach the caller.
            // Once inside the try, the finally block still closes the cursor and database before
            // the true result is returned.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from contacts where sort1=?", new String[] { appkey });
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() != 0) {
                        LogUtil.debug("DatabaseHelper", "checkContactsInDB true");
                        return true;
                    }

                }
            } catch (Exception e) {

            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.closeDatabase(sqLiteDatabase);
            }
        }
        LogUtil.debug("DatabaseHelper", "checkContactsInDB false");
        return false;
    }

    /**
     * Looks up a hash in contactsmap and returns the phone of the first matching row. It returns
     * "" when nothing matches and null if an exception was swallowed.
     */
    public String getPhoneByMd5(String md5_phone) {

            synchronized(LOCK) {
                SQLiteDatabase sqLiteDatabase = null;
                Cursor cursor = null;
                try {
                    //复用已打开的数据库
                    if(database != null && database.isOpen()){
                        sqLiteDatabase = database;
                    } else {
                        sqLiteDatabase = getReadableDatabase();
                    }
                    String phoneValue = "";
                    cursor = sqLiteDatabase.rawQuery("select * from contactsmap where md5=?", new String[] { md5_phone });
                    if (cursor != null) {
                        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("phone");
                            phoneValue = cursor.getString(columnIndex);
                        }

                    }
                    return phoneValue;
                } catch (Exception e) {
                } finally {
                    DbUtils.closeCursor(cursor);
                    DbUtils.closeDatabase(sqLiteDatabase);
                }
            }

        return null;
    }

    /**
     * Empties contactsmap for all entries; failures are swallowed without logging.
     */
    public void clearContactsMap() {

            synchronized (LOCK) {
                SQLiteDatabase sqLiteDatabase = null;
                try {

                    sqLiteDatabase = getWritableDatabase();
                    sqLiteDatabase.execSQL("delete from contactsmap");
                } catch (Exception e) {
                } finally {
                    DbUtils.closeDatabase(sqLiteDatabase);
                }
            }

    }

    /**
     * Returns the nick of the first contactsmap row whose phone equals the argument. It returns ""
     * when nothing matches and null if an exception was swallowed.
     */
    public String getNickByPhone(String phone) {
        synchronized(LOCK) {
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                sqLiteDatabase = getReadableDatabase();
                String nickValue = "";
                cursor = sqLiteDatabase.query("contactsmap", new String[] { "nick", "md5", "phone" }, "phone=?", new String[] { phone }, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("nick");
                        nickValue = cursor.getString(columnIndex);
                    }
                }
                return nickValue;
            } catch (Exception e) {
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.closeDatabase(sqLiteDatabase);
            }
        }
        return null;
    }

    /**
     * Opens the shared handle only when it is absent or closed, so repeated calls keep one
     * connection.
     */
    public void openReadableDatabase() {
        synchronized (LOCK) {
            try {
                if(database == null || (!database.isOpen())) {
                    database = getReadableDatabase();
                }
            } catch (Exception e) {
                LogUtil.error("DatabaseHelper", "", e);
            }
        }
    }

    /**
     * The field keeps the closed object after this call; openReadableDatabase replaces it next
     * time because isOpen then reports false.
     */
    public void closeDatabase() {
        synchronized (LOCK) {
            try {
                if(database != null && database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {
                LogUtil.error("DatabaseHelper", "", e);
            }
        }
    }
    /**
     * The tables are dropped first so creation succeeds even if they already exist. All columns
     * are untyped TEXT with no keys or indexes, so duplicate rows are allowed and lookups scan the
     * table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug("DatabaseHelper", "onCreate Entry!");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS contactsmap");

        db.execSQL("CREATE TABLE contacts(sort1 TEXT ,sort2 TEXT,data TEXT,qid TEXT,phone TEXT, weiboid TEXT);");
        db.execSQL("CREATE TABLE contactsmap(nick TEXT,md5 TEXT,phone TEXT);");

    }

    /**
     * Any version change, upward or otherwise reaching this method, rebuilds both tables empty and
     * resets the stored preference position to 0, so code that reads it starts over from the
     * beginning.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.debug("DatabaseHelper", "onUpgrade Entry!");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS contactsmap");

        db.execSQL("CREATE TABLE contacts(sort1 TEXT ,sort2 TEXT,data TEXT,qid TEXT,phone TEXT, weiboid TEXT);");
        db.execSQL("CREATE TABLE contactsmap(nick TEXT,md5 TEXT,phone TEXT);");
        LogUtil.debug("DatabaseHelper", "context = "  + context);
        PreferenceUtils.putInt(context, "plugin_contact_quert_position", 0);
    }
}
