// Stand-in for the InMobi SDK's interstitial listener.
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
	void onAdRequestLoaded(IMAdInterstitial adInterstitial);

	void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode);

	void onShowAdScreen(IMAdInterstitial adInterstitial);

	void onDismissAdScreen(IMAdInterstitial adInterstitial);

	void onLeaveApplication(IMAdInterstitial adInterstitial);
}
