/*
 * Reads device and app facts for the SDK: the screen's pixel size from the display metrics,
 * whether this app's process is in the foreground, and the SDK key and version held in
 * GlobalConfiguration.AdConfig. Every method is static and keeps no state, and the two config
 * getters never use their Context argument.
 */
package com.brirovia.adlayout.ad.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.brirovia.adlayout.ad.config.GlobalConfiguration;

import java.util.List;

/**
 * 设备及应用的元信息
 */
public class MetaHelper {

	/**
	 * 屏幕尺寸，如 480x800
	 */
	public static String getScreensize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * 本应用的进程是否在前台
	 */
	public static boolean isApplicationFront(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The process list can come back null, and that case counts as not in front.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The first process whose name equals the package name decides the answer, and only
			// IMPORTANCE_FOREGROUND counts as front.
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static String getSdkKey(Context context) {
		return GlobalConfiguration.AdConfig.sdkKey;
	}

	public static String getSdkVersion(Context context) {
		return GlobalConfiguration.AdConfig.sdkVersion;
	}
}
