// Stand-in for the Nexage SDK's NexageAdViewListener (SdkEnum gives Nexage no factory).
package com.nexage.android;

public interface NexageAdViewListener {
	void onReceiveAd(NexageAdView adView);

	void onFailedToReceiveAd(NexageAdView adView);

	void onPresentScreen(NexageAdView adView);

	void onDismissScreen(NexageAdView adView);

	void onHide(NexageAdView adView);
}
