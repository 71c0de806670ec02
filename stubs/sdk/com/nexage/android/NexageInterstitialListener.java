// Stand-in for the Nexage SDK's NexageInterstitialListener (SdkEnum gives Nexage no factory).
package com.nexage.android;

public interface NexageInterstitialListener {
	void onInterstitialReceived(NexageInterstitial ad);

	void onInterstitialFailedToReceive(NexageInterstitial ad);

	void onInterstitialDisplay(NexageInterstitial ad);

	void onInterstitialDismiss(NexageInterstitial ad);
}
