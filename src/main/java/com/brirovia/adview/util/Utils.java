/*
 * Helpers for house ads: timestamps written and parsed in one millisecond text format, the
 * absolute gap between two times, the package name taken from a store link, and opening a URL in a
 * new task.
 */
package com.brirovia.adview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 自主广告的时间、包名及页面跳转工具
 */
public class Utils {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String STORE_ID = "details?id=";

	public static Date getTime() {
		return new Date();
	}

	public static String getStringTime(Date date) {
		// A new SimpleDateFormat is made on each call because the class isn't thread-safe.
		// Locale.US keeps the digits ASCII, and format and parse both use the default time zone,
		// so a round trip matches.
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * 两个时间的差，毫秒
	 */
	public static long subTime(Date date1, Date date2) {
		// The absolute value makes the order of the two arguments irrelevant.
		return Math.abs(date2.getTime() - date1.getTime());
	}

	/**
	 * 时间与getStringTime所写文本之间的差，毫秒
	 */
	public static long subTime(Date date, String time) {
		try {
			return subTime(date, new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time));
		} catch (ParseException e) {
			// Unparseable text counts as infinitely far away, so it fails any "within the window"
			// check.
			return Long.MAX_VALUE;
		}
	}

	/**
	 * 商店链接 id= 参数所指的包名，其它链接返回null
	 */
	public static String getPackageFormList(String link) {
		int index = link == null ? -1 : link.indexOf(STORE_ID);
		if (index < 0) {
			return null;
		}
		String packageName = link.substring(index + STORE_ID.length());
		int end = packageName.indexOf('&');
		return end < 0 ? packageName : packageName.substring(0, end);
	}

	public static String getPackage(Context context) {
		return context.getPackageName();
	}

	public static void enterPage(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that isn't an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
