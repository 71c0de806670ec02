// Stand-in for the MoPub SDK's MoPubInterstitial: loads when it has an ad unit id, else fails;
// show() puts a plain coloured dialog with the network's name on screen.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class MoPubInterstitial {
	private final Activity activity;
	private final String adUnitId;
	private MoPubInterstitialListener listener;
	private boolean ready;

	public interface MoPubInterstitialListener {
		void OnInterstitialLoaded();

		void OnInterstitialFailed();
	}

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setListener(MoPubInterstitialListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = adUnitId != null && adUnitId.length() > 0;
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.OnInterstitialLoaded();
				} else {
					listener.OnInterstitialFailed();
				}
			}
		});
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		TextView content = new TextView(activity);
		content.setText("MoPub interstitial");
		content.setTextColor(Color.WHITE);
		content.setBackgroundColor(0xFF00897B);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(content);
		dialog.show();
	}
}
