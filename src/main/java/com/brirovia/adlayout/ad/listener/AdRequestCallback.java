package com.brirovia.adlayout.ad.listener;

import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.WrappedError;

/**
 * Listener that lets implementing applications know what's going on when ads are loaded, fail to load, and are clicked
 */
public interface AdRequestCallback {
	
	/**
	 * Called when the specified platform's ad was loaded and is preparing to display.
	 *
	 * @param ad
	 *            The Ad that was received.
	 */
	public void onReceiveAd(Ad ad);

	/**
	 * Called when a ad request failed
	 *
	 * @param ad
	 *            The Ad that failed to receive an ad.
	 * @param error
	 *            The cause of the failure to receive an ad request.
	 */
	public void onFailToReceiveAd(Ad ad, WrappedError error); 


	/**
	 * Called when a ad is clicked.
	 * 
	 * @param ad
	 *            The Ad being clicked.
	 */
	public void onAdClick(Ad ad);
 
}
