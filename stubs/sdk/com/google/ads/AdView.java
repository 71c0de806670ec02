// Stand-in for the AdMob SDK's banner AdView: loads when it has an ad unit id, else reports no fill;
// the banner is a plain coloured view with the network's name that takes touches, as an ad view does.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String adUnitId;
	private AdListener listener;
	private boolean ready;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setText("AdMob");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFF1E88E5);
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
					listener.onReceiveAd(AdView.this);
				} else {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}
}
