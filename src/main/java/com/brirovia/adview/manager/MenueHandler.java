/*
 * Android Handler that receives the ad manager's result messages and carries the debug-logging
 * switch.
 */
package com.brirovia.adview.manager;

import android.os.Handler;

public class MenueHandler extends Handler {
	/**
	 * 是否是程序员模式。true表示Logcat中输出日志。false 不输出日志。默认 为false.
	 * 
	 */
	protected boolean isLogger;

	public boolean getIsLogger() {
		return isLogger;
	}

	public void setLogger(boolean isLogger) {
		this.isLogger = isLogger;
	}
}
