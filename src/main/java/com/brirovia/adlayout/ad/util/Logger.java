/*
 * Thin wrapper on android.util.Log that drops a message unless the global flag is on and its level
 * reaches LOG_LEVEL. Both settings are read on every call, so a change takes effect at once.
 */
package com.brirovia.adlayout.ad.util;

import android.util.Log;

import com.brirovia.adlayout.ad.config.GlobalConfiguration;

/**
 * SDK日志工具，经由android.util.Log输出；全局开关关闭或级别低于LOG_LEVEL时不输出
 */
public class Logger {

	public static void d(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		// Forwards with a null throwable, which Log.i accepts.
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.INFO)) {
			Log.i(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			Log.e(tag, msg, tr);
		}
	}

	private static boolean isLoggable(int level) {
		// Android's levels rise from DEBUG (3) to INFO (4) to ERROR (6), so with LOG_LEVEL at
		// INFO, d is dropped while i and e still print.
		return GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG
				&& level >= GlobalConfiguration.LogConfig.LOG_LEVEL;
	}
}
