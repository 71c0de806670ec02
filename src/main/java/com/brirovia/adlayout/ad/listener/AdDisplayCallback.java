/*
 * Callback reporting that an ad was displayed or clicked.
 */
package com.brirovia.adlayout.ad.listener;

public interface AdDisplayCallback {
	
	public void onDisplayAd();
	public void onClickAd();
}
