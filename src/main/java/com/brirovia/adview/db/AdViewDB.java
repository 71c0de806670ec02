/*
 * Keeps a single SQLite table of ad records, each holding a package name, ad type, both ids and a
 * save-time string, and uses it to suppress repeats. queryAdinfoIds returns the adinfo_ids of one
 * type that are still inside a validity window. isInsertAppPack and queryIsHave compare the age of
 * the last matching row with refreshTimeLimit scaled by 1000. Every method opens its own database
 * handle and closes it before returning, and each requires a non-null handler for its logging
 * check.
 */
package com.brirovia.adview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ViewBean;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.manager.MenueHandler;
import com.brirovia.adview.util.Utils;

import java.util.Date;

/**
 * Define Ad Table for adView_db.
 * 
 */
public class AdViewDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "adView_db";
	private static final int DATABASE_VERSION = 1;
	/** 表名 */
	private static final String TABLE_NAME = "popup_table";
	/** 主键 */
	public static final String ID = "_id";
	/** 包名 */
	public static final String PACKAGE_NAME = "package_name";
	/** adinfo_id */
	public static final String ADINFO_ID = "adinfo_id";
	/** ad_id */
	public static final String AD_ID = "ad_id";
	/** 类型 */
	public static final String AD_TYPE = "ad_type";
	/** 保存数据的时间 */
	public static final String DATE = "save_time";

	public AdViewDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public AdViewDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name and version arguments are ignored; this constructor still opens adView_db at
		// version 1.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	/*
	 * 创建表格
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the type is NOT NULL, so a row with a null id, package or time fails
		// to insert instead of being stored.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID
				+ " INTEGER primary key autoincrement, " + ADINFO_ID
				+ " TEXT NOT NULL, " + AD_ID + " TEXT NOT NULL, "
				+ PACKAGE_NAME
				+ " TEXT NOT NULL, " + AD_TYPE + " INTEGER, " + DATE
				+ " TEXT NOT NULL" + ")";
		db.execSQL(sql);
	}

	/*
	 * 表格升级删除表格
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all saved rows and recreates an empty table.
		String sql = "DROP TABLE IF EXISTS" + " " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * adinfo_id被点击 插入数据
	 * 
	 * 
	 * @param myHandler
	 *            用于判断是否输出日志
	 * @param packageName
	 *            包名
	 * @param adinfo_id
	 *            Adlayout广告ID
	 * @param ad_id
	 *            Adlayout adID
	 * @param type
	 *            广告类型
	 * @param saveTime
	 *            保存的时间
	 */
	public void insert(MenueHandler myHandler, String packageName,
			String adinfo_id, String ad_id, int type, String saveTime) {
		if (myHandler.getIsLogger()) {
			Logger.d(Constant.AdlayoutTag, "数据保存 包名： " + packageName + " 类型： "
					+ type + " 时间：" + saveTime, null);
		}

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME, packageName);
		cv.put(ADINFO_ID, adinfo_id);
		cv.put(AD_ID, ad_id);
		cv.put(AD_TYPE, type);
		cv.put(DATE, saveTime);
		db.insert(TABLE_NAME, null, cv);
		// The database is closed after each single insert, so callers open a fresh handle for each
		// operation.
		db.close();
	}

	/**
	 * 查询条件的adinfo_id
	 * 
	 * 
	 * @param validTime
	 *            有效时长
	 * @param type
	 *            类型
	 * @return 以"|"分隔的adinfo_Id列表
	 */
	public String queryAdinfoIds(MenueHandler myHandler, int validTime,
			int type) {
		String adinfo_Ids = "";
		String dateTime;
		String adinfo_id;
		long subTime;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectSql = "select * from " + TABLE_NAME + " where "
				+ AD_TYPE + "='" + type + "'";
		Cursor cursor = db.rawQuery(selectSql, null);
		// With no matching rows, the method returns an empty string.
		if (cursor.getCount() == 0) {
			// 集合为空
		} else {
			if (cursor.moveToFirst()) {
				dateTime = cursor
						.getString(cursor.getColumnIndex(DATE));
				Date nowDate = Utils.getTime();
				subTime = Utils.subTime(nowDate, dateTime);
				// Only rows whose age is below validTime are kept. For example, rows A (inside the
				// window), B (outside) and C (inside) give "A|C".
				if (subTime < validTime) {
					adinfo_id = cursor
							.getString(cursor.getColumnIndex(ADINFO_ID));
					// The separator goes only between entries, never before the first one.
					if (adinfo_Ids.equals("")) {
						adinfo_Ids += adinfo_id;
					} else {
						adinfo_Ids += "|" + adinfo_id;
					}
				}
				// The first row is handled above, before this loop, because moveToFirst has
				// already positioned the cursor; this loop repeats the same check for each
				// remaining row.
				while (cursor.moveToNext()) {
					dateTime = cursor.getString(cursor
							.getColumnIndex(DATE));
					nowDate = Utils.getTime();
					subTime = Utils.subTime(nowDate, dateTime);
					if (subTime < validTime) {
						adinfo_id = cursor.getString(cursor
								.getColumnIndex(ADINFO_ID));
						if (adinfo_Ids.equals("")) {
							adinfo_Ids += adinfo_id;
						} else {
							adinfo_Ids += "|" + adinfo_id;
						}
					}
				}
			}
		}
		cursor.close();
		db.close();
		if (myHandler.getIsLogger()) {
			Logger.d(Constant.AdlayoutTag, "查询已点击过的广告 adinfo_Id : "
					+ adinfo_Ids, null);
		}
		return adinfo_Ids;
	}

	/**
	 * 将已安装的应用 插入数据表
	 * 
	 * @param packName
	 *            包名
	 * @param type
	 *            类型
	 * @param nowDate
	 *            当前时间
	 * @param viewBean
	 *            广告对象
	 */
	public void isInsertAppPack(MenueHandler myHandler, String packName,
			String appPackName, int type, Date nowDate, ViewBean viewBean) {
		// Nothing happens unless packName ends with appPackName; for example, "a.b.game" matches
		// "game".
		if (packName.endsWith(appPackName)) {
			// Any exception thrown inside this block is caught and ignored, so the method never
			// throws.
			try {
				SQLiteDatabase db = this.getReadableDatabase();
				String selectSql = "select * from " + TABLE_NAME + " where "
						+ PACKAGE_NAME + "=?" + " and "
						+ AD_TYPE + "=?";
				Cursor cursor = db.rawQuery(selectSql, new String[] { packName, String.valueOf(type) });
				if (cursor.getCount() == 0) {
					// 集合为空
					insert(myHandler, packName, viewBean.getAdinfo_id(),
							viewBean.getAd_id(), type,
							Utils.getStringTime(nowDate));
				} else {
					// Only the last returned row is checked, and its save time decides whether a
					// new row is added.
					if (cursor.moveToLast()) {
						String timeString = cursor.getString(cursor
								.getColumnIndex(DATE));
						long subTime = Utils.subTime(nowDate,
								timeString);
						cursor.close();
						db.close();
						// refreshTimeLimit is multiplied by 1000 to compare against subTime; for
						// example, 86400 becomes 86400000.
						int saveAdOutTime = GlobalConfiguration.MenueAdConfig.refreshTimeLimit * 1000;
						if (myHandler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag, "当前时间与数据保存的时间差 "
									+ subTime + "排重时间有效期为: "
									+ saveAdOutTime + " 毫秒", null);
						}
						// 有效期外 重新存储
						if (subTime >= saveAdOutTime) {
							// A new row is added only once the last one is at least saveAdOutTime
							// old; inside that window nothing is stored.
							insert(myHandler, packName,
									viewBean.getAdinfo_id(),
									viewBean.getAd_id(), type,
									Utils.getStringTime(nowDate));
						}
					}
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 查询是否存在数据
	 * 
	 * @param packageName
	 *            包名
	 * @param type
	 *            类型
	 * @param nowDate
	 *            当前时间
	 * @param viewBean
	 *            广告对象
	 */
	public boolean queryIsHave(MenueHandler myHandler, String packageName,
			int type, Date nowDate, ViewBean viewBean) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectSql = "select * from " + TABLE_NAME + " where "
				+ PACKAGE_NAME + "=?" + " and " + AD_TYPE
				+ "=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] { packageName, String.valueOf(type) });
		if (cursor.getCount() == 0) {
			// 集合为空
			cursor.close();
			db.close();
			// A true result means the ad may be shown; with no earlier row for this package and
			// type, it always may.
			return true;
		} else {
			if (cursor.moveToLast()) {
				String timeString = cursor.getString(cursor
						.getColumnIndex(DATE));
				String adinfo_id = cursor.getString(cursor
						.getColumnIndex(ADINFO_ID));
				long subTime = Utils.subTime(nowDate, timeString);
				cursor.close();
				db.close();
				int saveAdOutTime = GlobalConfiguration.MenueAdConfig.refreshTimeLimit * 1000;
				if (myHandler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, "当前时间与数据保存的时间差 "
							+ subTime + "排重时间有效期为: " + saveAdOutTime + " 毫秒",
							null);
				}
				// 如果是有效期内 判断adinfo_id是否相同
				if (subTime >= saveAdOutTime) {
					// 有效期外 可展示
					return true;
				} else {
					// Inside the window, an ad whose adinfo_id matches the last row is suppressed.
					if (viewBean.getAdinfo_id().equals(adinfo_id)) {
						// adinfo_id 相同 不展示
						return false;
					} else {
						// adinfo_id 不相同 展示
						if (myHandler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag, "Adinfo_id为"
									+ viewBean.getAdinfo_id()
									+ "被排重但是adinfo_id 不同 进行存储 ", null);
						}
						// A different adinfo_id is recorded with the old row's time string, which
						// leaves the window's start unchanged; the ad is still reported as not
						// showable.
						insert(myHandler, packageName,
								viewBean.getAdinfo_id(), viewBean.getAd_id(),
								type, timeString);
						return false;
					}
				}
			} else {
				cursor.close();
				db.close();
				// If the cursor cannot reach its last row, the ad is treated as not showable.
				return false;
			}
		}
	}
}
