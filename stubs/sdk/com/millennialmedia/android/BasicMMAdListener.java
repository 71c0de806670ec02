// Stand-in for the Millennial Media SDK's BasicMMAdListener: a listener whose callbacks do nothing.
package com.millennialmedia.android;

public class BasicMMAdListener implements MMAdView.MMAdListener {
	public void MMAdReturned(MMAdView adView) {
	}

	public void MMAdFailed(MMAdView adView) {
	}

	public void MMAdClickedToOverlay(MMAdView adView) {
	}

	public void MMAdOverlayLaunched(MMAdView adView) {
	}

	public void MMAdRequestIsCaching(MMAdView adView) {
	}

	public void MMAdCachingCompleted(MMAdView adView, boolean success) {
	}
}
