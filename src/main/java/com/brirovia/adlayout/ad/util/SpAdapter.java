/*
 * Keeps the house-ad refresh time limit in private shared preferences. A saved value wins over the
 * default in GlobalConfiguration.MenueAdConfig.refreshTimeLimit.
 */
package com.brirovia.adlayout.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirovia.adlayout.ad.config.GlobalConfiguration;

/**
 * 本地偏好设置：自主广告的刷新时间限制（秒）
 */
public class SpAdapter {
	private static final String SP_NAME = "adlayout_config";
	private static final String KEY_REFRESH_TIME = "refresh_time_limit";

	public static void saveRefreshTime(Context context, int refreshTime) {
		// commit writes synchronously, so a call on the main thread waits for the disk write.
		getSp(context).edit().putInt(KEY_REFRESH_TIME, refreshTime).commit();
	}

	public static int getRefreshTime(Context context) {
		// The default is read at each call, so it tracks the current global value until something
		// is saved.
		return getSp(context).getInt(KEY_REFRESH_TIME, GlobalConfiguration.MenueAdConfig.refreshTimeLimit);
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
}
