/*
 * Caches the latest session and, for each ad type, the latest platform list text in the SQLite
 * database "adlayout_db". A single process-wide instance is built from the application context.
 * Every public method synchronizes on it, so saves and reads from different threads don't
 * interleave. The session table keeps one row because saveSession empties it before inserting. The
 * list table is keyed by the ad type's code, so saving a list replaces the earlier one for that
 * type.
 */
package com.brirovia.adlayout.ad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirovia.adlayout.ad.bean.SessionResult;
import com.brirovia.adlayout.constants.AdType;

/**
 * 本地缓存：最近一次的session，以及每种广告类型最近一次的平台列表应答
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "adlayout_db";
	private static final int DATABASE_VERSION = 1;
	private static final String SESSION_TABLE = "session_table";
	private static final String SDKLIST_TABLE = "sdklist_table";

	private static DBAdapter instance;

	private DBAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DBAdapter getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the long-lived singleton holds no Activity.
			instance = new DBAdapter(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters here: getLastSession reads session_id, expire_time and created_time
		// by the indexes 0, 1 and 2.
		db.execSQL("CREATE TABLE " + SESSION_TABLE
				+ " (session_id TEXT NOT NULL, expire_time INTEGER, created_time INTEGER)");
		db.execSQL("CREATE TABLE " + SDKLIST_TABLE
				+ " (ad_type INTEGER PRIMARY KEY, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change of version drops both tables, so the cached session and lists are lost and
		// rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SDKLIST_TABLE);
		onCreate(db);
	}

	public synchronized void saveSession(SessionResult session) {
		SQLiteDatabase db = getWritableDatabase();
		// Emptying the table first keeps at most one session row.
		db.delete(SESSION_TABLE, null, null);
		ContentValues cv = new ContentValues();
		cv.put("session_id", session.getSessionID());
		cv.put("expire_time", session.getExpireTime());
		cv.put("created_time", session.getCreatedTime());
		db.insert(SESSION_TABLE, null, cv);
	}

	public synchronized SessionResult getLastSession() {
		Cursor cursor = getReadableDatabase().query(SESSION_TABLE, null, null, null, null, null, null);
		try {
			// moveToLast returns false on an empty table, so null means no cached session. If
			// several rows ever exist, the last one is used.
			if (!cursor.moveToLast()) {
				return null;
			}
			SessionResult session = new SessionResult();
			session.setSessionID(cursor.getString(0));
			session.setExpireTime(cursor.getLong(1));
			session.setCreatedTime(cursor.getLong(2));
			return session;
		} finally {
			cursor.close();
		}
	}

	public synchronized void cleanupSession() {
		getWritableDatabase().delete(SESSION_TABLE, null, null);
	}

	public synchronized void saveSdklist(AdType adType, String data) {
		ContentValues cv = new ContentValues();
		cv.put("ad_type", adType.getCode());
		cv.put("data", data);
		// replace inserts or overwrites on the primary key ad_type, so each type keeps one row.
		getWritableDatabase().replace(SDKLIST_TABLE, null, cv);
	}

	public synchronized String getSdkList(AdType adType) {
		Cursor cursor = getReadableDatabase().query(SDKLIST_TABLE, new String[] { "data" }, "ad_type=?",
				new String[] { String.valueOf(adType.getCode()) }, null, null, null);
		try {
			// null when nothing is cached for this type.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
