/*
 * Global static settings for the SDK, grouped into nested classes for logging, network timing, ad
 * identity and play times, and menu ad refresh. All values are public static fields, so other code
 * reads and reassigns them directly, with no synchronization and no checks.
 */
package com.brirovia.adlayout.ad.config;

import com.brirovia.adlayout.constants.AdType;

public class GlobalConfiguration {

	public static class LogConfig {
		public static String DEFAULT_TAG="AdLayout";
		public static String DEFAULT_PREFIX="[Platform-Management] ";
		public static boolean GOBAL_LOG_FLAG=true;
		public static int LOG_LEVEL=2;
		public static boolean LOG_WITH_POSTION=true;
	}
	
	public static class NetworkConfig {
		public static int RETRY_COUNT=0;
		public static int RETRY_DELAY=200;
		
		public static int CONN_TIMEOUT=10*1000;
		public static int READ_TIMEOUT=20*1000;
	}
	
	public static class AdConfig {
		
		//AppId代表特定的Android APP。
		//sdkKey字符串是开发者识别码。
		//sdkVersion是目前Sdk的版本
		public static Integer appId;
		public static String sdkKey;
		public static String sdkVersion;

		//各类广告的默认播放时间
		public static int defBannerPlayTime=60;
		public static int defIconPlayTime=Integer.MAX_VALUE-10;
		public static int defPopupPlayTime=Integer.MAX_VALUE-10;
		
		/**
		 * Only BANNER reads a field, so changing defBannerPlayTime changes its result. Every other
		 * type returns Integer.MAX_VALUE-10 directly.
		 */
		public static int getDefaultPlayTime(AdType adType) {
			int ret = 0;
			switch (adType) {
			case BANNER:
				ret = AdConfig.defBannerPlayTime;
				break;
			default:
				ret = Integer.MAX_VALUE-10;
				break;
			}
			return ret;
		}
	}
	
	/*
	 * 平台推广运营配置
	 * */
	public static class MenueAdConfig {

		//广告刷新时间限制
		public static int refreshTimeLimit = 1*60*60*24;
	}
}
