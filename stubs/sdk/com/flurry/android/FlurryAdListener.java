// Stand-in for the Flurry SDK's FlurryAdListener.
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void onRenderFailed(String adSpace);

	void onApplicationExit(String adSpace);

	void onAdOpened(String adSpace);

	void onAdClosed(String adSpace);

	void onAdClicked(String adSpace);
}
