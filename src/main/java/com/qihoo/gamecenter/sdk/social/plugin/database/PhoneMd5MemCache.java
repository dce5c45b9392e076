/*
 * Builds an in-memory map from the MD5 of each contact phone number that fits a mobile pattern to
 * a JSON object holding nick, phone and md5, then stores it through ContactsDatabaseHelper.
 * startGenCache fills the map on a background thread and ends by calling startPushCacheToDB, whose
 * own thread waits for generation to finish and then calls setDbCacheData. Start flags checked
 * under genLock let each stage start once until resetMemCacheStat clears them. A preference
 * position of -1 means the stored map is current, and 0 means rebuild; checkClearDbCacheData
 * writes 0 once a day has passed.
 */
package com.qihoo.gamecenter.sdk.social.plugin.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.DbUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.IoUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneMd5MemCache {
	
	/**
	 * Concurrent so getPhoneFromMd5 can read while the generation thread fills it; contacts whose
	 * kept 11 digits are equal share a key, and the last one read wins.
	 */
	private Map<String, JSONObject> md5Cache;
	/**
	 * Once true, these block repeat starts until resetMemCacheStat clears them.
	 */
	private boolean cacheStarted;
	private boolean pushStarted;
	private static PhoneMd5MemCache instance = new PhoneMd5MemCache();
	/**
	 * Set by the worker threads; the push thread polls generating, and resetMemCacheStat does
	 * nothing while either is true.
	 */
	private boolean generating;
	private boolean pushing;
	private final Object genLock = new Object();
	/**
	 * Serialises setDbCacheData and checkClearDbCacheData so a clear and a store never interleave.
	 */
	private final Object dbLock = new Object();
	
	private PhoneMd5MemCache() {
		this.md5Cache = new ConcurrentHashMap<String, JSONObject>();
		this.cacheStarted = false;
		this.pushStarted = false;
		this.generating = false;
		this.pushing = false;
	}
	
	public static PhoneMd5MemCache getInstance(){
		return instance;
	}
	
	
	/**
	 * Returns "" for an unknown hash or a missing phone, never null; a null md5 makes the map
	 * throw, and that is caught and also gives "".
	 */
	public String getPhoneFromMd5(String md5){
		Logger.log("Plugin.PhoneMd5MemCache", "getPhoneFromMd5 Entry!");
		try{
    		JSONObject json = this.md5Cache.get(md5);
    		if( json != null ){
    			return json.optString("phone", "");
    		}
    	}catch(Exception e){
    		
    	}
		return "";
	}
	
	public void startGenCache(final Context context){
		Logger.log("Plugin.PhoneMd5MemCache", "startGenCache Entry!");
		synchronized(this.genLock){
			if(this.cacheStarted){
				Logger.log("Plugin.PhoneMd5MemCache", "detect startGenCache has been started, return!");
				return;
			}
			// The flag is set before the position check, so a -1 position still marks generation
			// as started and later calls return until a reset.
			this.cacheStarted = true;
		}
		
		int startPosition = PreferenceUtils.getInt(context, "plugin_contact_quert_position");
		Logger.log("Plugin.PhoneMd5MemCache", "get query position from PreferenceUtils " + startPosition);
		if( startPosition == -1 ){
			//no need to run
			return;
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				Logger.log("Plugin.PhoneMd5MemCache", "startGenCache start!");
				long stime = System.currentTimeMillis();
				generating = true;
				// each generation starts from an empty map, so removed contacts drop out
				md5Cache.clear();
				
				Cursor cursor = null;
				// mobile numbers, possibly with a prefix before the last 11 digits
				Pattern pattern = Pattern.compile(".*1[3-8][0-9]{9}$");
				try{
					final ContentResolver resolver = context.getContentResolver();
					if(resolver == null)
						return;
					
					final String[] PHONES_PROJECTION = new String[] {
						Phone.NUMBER, Phone.DISPLAY_NAME};

		            cursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		            if (cursor != null) {
		            	if(cursor.moveToFirst()){
		            		do{
		            			String phoneNumber = cursor.getString(0);
		            			String displayName = cursor.getString(1);
		            			phoneNumber = IoUtils.normalizePhoneNumber(phoneNumber);
		            			
		            			JSONObject json = new JSONObject();
		            			Matcher matcher = pattern.matcher(phoneNumber);
		            			// Numbers that do not match are not added to the map.
		            			if( matcher.matches() ){
		            				if(phoneNumber.length() > 11)
		            					phoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());
		            				String md5 = Md5Utils.md5(phoneNumber);
		            				json.put("nick", displayName);
		            				json.put("phone", phoneNumber);
		            				json.put("md5", md5);
		            				md5Cache.put(md5, json);
		            			}
		            			
		            		}while(cursor.moveToNext());
		            	}
		            }
				}catch( Throwable t ){
					Logger.logException("Plugin.PhoneMd5MemCache", "", t);
				}finally{
					if (cursor != null) {
						DbUtils.closeCursor(cursor);
					}
				}
				
				generating = false;
				Logger.log("Plugin.PhoneMd5MemCache", "startGenCache finish! cost = " + (System.currentTimeMillis() - stime));
				
				startPushCacheToDB(context);
				
			}
			
		}).start();
	}

	/**
	 * dataMap only decides whether anything happens; the rows written come from md5Cache. After a
	 * store, position -1 makes later startGenCache calls return without scanning contacts.
	 */
	public void setDbCacheData(Context context ,Map dataMap){
		Logger.log("Plugin.PhoneMd5MemCache", "setDbCacheData Entry!");
		synchronized(this.dbLock){
			Logger.log("Plugin.PhoneMd5MemCache", "setDbCacheData START!");
			if( dataMap.size() > 0 ){
				ContactsDatabaseHelper database = ContactsDatabaseHelper.getInstance(context);
				database.clearContactsMap();
				database.addContactsWithMd5Map(md5Cache);
				PreferenceUtils.putLong(context, "plugin_contact_map_clear_time", System.currentTimeMillis());
				PreferenceUtils.putInt(context, "plugin_contact_quert_position", -1);
			}
			Logger.log("Plugin.PhoneMd5MemCache", "setDbCacheData FINISH!");
		}
	}
	
	public void resetMemCacheStat(){
		Logger.log("Plugin.PhoneMd5MemCache", "resetMemCacheStat Entry!");
		// Flags are cleared only when neither worker is running; otherwise the call has no effect.
		if( !this.generating && !this.pushing ){
			this.cacheStarted = false;
			this.pushStarted = false;
		}
	}
	
	public void startPushCacheToDB(final Context context){
		Logger.log("Plugin.PhoneMd5MemCache", "startPushCacheToDB Entry!");
		synchronized(this.genLock){
			if(this.pushStarted){
				Logger.log("Plugin.PhoneMd5MemCache", "detect startPushCacheToDB has been started, return!");
				return;
			}
			this.pushStarted = true;
		}
		
		// On an empty map pushStarted stays true, so no push runs until a reset.
		if( this.md5Cache.isEmpty() ){
			Logger.log("Plugin.PhoneMd5MemCache", "cache is empty return!");
			return;
		}
		
		new Thread( new Runnable(){
			@Override
			public void run() {
				pushing = true;
				// Polls every 100 ms until the generation thread clears its flag.
				while( generating ){
	    			try{Thread.sleep(100);}catch(Exception e){}
	    			Logger.log("Plugin.PhoneMd5MemCache", "gen is running wait!");
	    		}
				setDbCacheData(context, md5Cache);
				pushing = false;
			}
		}).start();
	}
	
	/**
	 * Acts if no clear time is stored or the last clear is more than 86,400,000 ms (24 hours) old.
	 * For example, last cleared at T and called at T+25h, it empties the stored map, stamps now,
	 * sets position 0 and resets the flags so the next startGenCache rescans contacts.
	 */
	public void checkClearDbCacheData(Context context){
		Logger.log("Plugin.PhoneMd5MemCache", "checkClearDbCacheData Entry!");
		synchronized(this.dbLock){
			Logger.log("Plugin.PhoneMd5MemCache", "checkClearDbCacheData START!");
			long lastClearTime = PreferenceUtils.getLong(context, "plugin_contact_map_clear_time");
			long now = System.currentTimeMillis();
			// clear the stored map at most once a day
			if(lastClearTime == 0 || lastClearTime + 1000 * 60 * 60 * 24 < now){
				ContactsDatabaseHelper database = ContactsDatabaseHelper.getInstance(context);
				database.clearContactsMap();
				PreferenceUtils.putLong(context, "plugin_contact_map_clear_time", now);
				PreferenceUtils.putInt(context, "plugin_contact_quert_position", 0);
				PhoneMd5MemCache.getInstance().resetMemCacheStat();
			}
			Logger.log("Plugin.PhoneMd5MemCache", "checkClearDbCacheData FINISH!");
		}
	}
	
}
