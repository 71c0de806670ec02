package com.brirovia.adview.callback;

import com.brirovia.adview.MenueError;

/**
 * 通知广告视图是否成功接收广告
 */
public interface MenueAdviewListener {

	/**
	 * 这个方法仅在ad视图成功接收到广告时调用
	 */
	public void onViewReceiveAd();

	/**
	 * 当广告被要求，但没有返回一个广告。这个方法通常是由于无法连接到ad服务器，或服务器没有可用的广告将在这个视图上展示。
	 * 
	 */
	public void onFailedToReceiveAd(MenueError error);

	/**
	 * 当从广告中显示用户的屏幕时，这个方法被调用
	 */
	public void onDisplay();

	/**
	 * 这是在对广告单击情况发生了，广告的点击界面即将运行假如没有广告的点击界面可以运行（例如，网络连接已经断开），这个方法就不会被调用。
	 */
	public void onClicked();
}
