// Stand-in for the AdMob SDK's InterstitialAd: loads when it has an ad unit id, else reports no fill;
// show() puts a plain coloured dialog with the network's name on screen.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = adUnitId != null && adUnitId.length() > 0;
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.onReceiveAd(InterstitialAd.this);
				} else {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready) {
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
