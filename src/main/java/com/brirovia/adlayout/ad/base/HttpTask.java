/*
 * Runnable that loads data from a local source first and, if that yields nothing, from a server,
 * then reports one outcome to an HttpListener on the running thread. Subclasses override
 * getLocalData and getServerData, store what they load in retData and return true on success. A
 * false server result or a MenueException from either step ends in onFailToReceiveData with the
 * exception's error code; other exceptions are not caught here.
 */
package com.brirovia.adlayout.ad.base;

import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.Logger;

/**
 * HTTP任务基类
 * 
 */
public class HttpTask implements Runnable {

	static final String TAG = GlobalConfiguration.LogConfig.DEFAULT_TAG;
	protected String url;
	/**
	 * Filled by a subclass during either load step and passed to onReceiveData as is, even if
	 * still null.
	 */
	protected Object retData;

	protected HttpListener listener;// 拉取到数据时对外通知接口

	public HttpTask(String url, HttpListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * HTTP任务处理类，执行任务从本地或服务器读取数据并通过监听器进行返回
	 */
	@Override
	public void run() {
		boolean isGetLocalData = false;
		try {
			// 获取本地数据
			isGetLocalData = getLocalData();
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "从本地获取数据，状态:" + isGetLocalData, null);
			// 本地没有则通过网络获取
			if (!isGetLocalData) {
				boolean isGetData = getServerData();
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "从服务器获取数据，状态:" + isGetData, null);
				if (!isGetData) {
					// A plain false from the server step becomes SERVER_RESP_ERROR, so the
					// listener always gets an error code.
					throw new MenueException(ErrorCode.SERVER_RESP_ERROR, "Get server data failed: " + url);
				}
			}
			// This call is inside the try, so a MenueException thrown by the listener's
			// onReceiveData also leads to onFailToReceiveData.
			listener.onReceiveData(retData);
		} catch (MenueException e) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "获取数据失败", e);
			listener.onFailToReceiveData(e.getErrorCode());
		}
	}

	/**
	 * 从本地获取配置数据
	 * 
	 * @return true 数据获取成功<br>
	 *         false 数据获取失败
	 * @throws MenueException
	 *             获取异常
	 */
	protected boolean getLocalData() throws MenueException {
		// Reports no local data by default, so the server step runs.
		return false;
	}

	/**
	 * 从服务器获取配置数据
	 * 
	 * @return 数据获取操作状态<br>
	 *         true 数据获取状态正常<br>
	 *         false 数据获取状态异常
	 * @throws MenueException
	 *             数据获取异常
	 */
	protected boolean getServerData() throws MenueException {
		// Fails by default, so a task without overrides ends in SERVER_RESP_ERROR.
		return false;
	}

	public interface HttpListener {
		/**
		 * 数据获取成功回调
		 * 
		 * @param obj
		 *            数据对象
		 */
		void onReceiveData(Object obj);

		/**
		 * 数据获取失败回调
		 * 
		 * @param errCode
		 *            错误代码
		 */
		void onFailToReceiveData(ErrorCode errCode);
	}

	public static class Status {
		public static final int SUCCESS = 0;
		public static final int ERROR = 1;
		public static final int SESSION_EXPIRES = 1;
		public static final int PARAMETER_ERROR = 2;
	}
}
