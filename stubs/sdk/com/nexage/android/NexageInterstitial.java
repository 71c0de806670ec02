// Stand-in for the Nexage SDK's interstitial: never loads (SdkEnum gives Nexage no factory).
package com.nexage.android;

import android.app.Activity;

public class NexageInterstitial {
	public NexageInterstitial(String position, Activity activity, NexageInterstitialListener listener) {
	}

	public void display() {
	}
}
