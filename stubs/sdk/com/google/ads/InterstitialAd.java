// Stand-in for the AdMob SDK's InterstitialAd: loads as the banner does (an ad unit id gives an ad,
// none gives no fill); show() puts a plain coloured dialog with the network's name on screen.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final AdView loader;
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.loader = new AdView(activity, AdSize.BANNER, adUnitId);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		loader.setAdListener(listener);
	}

	public void loadAd(AdRequest request) {
		loader.loadAd(request);
	}

	public boolean isReady() {
		return loader.isReady();
	}

	public void show() {
		if (!isReady()) {
			return;
		}
		TextView content = new TextView(activity);
		content.setText("AdMob interstitial");
		content.setTextColor(Color.WHITE);
		content.setBackgroundColor(0xFF1E88E5);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(content);
		dialog.show();
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
