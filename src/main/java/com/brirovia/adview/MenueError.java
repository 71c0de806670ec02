package com.brirovia.adview;

/**
 * Failure reasons passed to onFailedToReceiveAd.
 */
public enum MenueError {
	/**
	 * 获取广告列表失败
	 */
	MENUEAD_LIST_FAILED,
	/**
	 * 请求图片失败
	 */
	MENUE_IMAGHE_FALILED,
	/**
	 * Session失效
	 */
	SESSION_INVALIB,
	/**
	 * 自主平台其它错误
	 */
	MENUE_ERROR,
	/**
	 * 获取不到广告
	 */
	NO_FILL,
	/**
	 * 服务器未连接
	 */
	SERVER_NOT_CONNECT,
	/**
	 * 服务器错误
	 */
	SERVER_ERROR
}
