// Stand-in for the InMobi SDK's interstitial: READY when it had an app id, else reports no fill;
// show() puts a plain coloured dialog with the network's name on screen.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class IMAdInterstitial {
	private final Activity activity;
	private final String appId;
	private IMAdInterstitialListener listener;
	private State state = State.INIT;

	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	public IMAdInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * No request goes out here: on the next main-loop turn a non-empty app id alone gives READY
	 * and an empty one NO_FILL, unlike the SDK, which loads over the network.
	 */
	public void loadNewAd() {
		state = State.LOADING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (state != State.LOADING || listener == null) {
					return;
				}
				if (appId != null && appId.length() > 0) {
					state = State.READY;
					listener.onAdRequestLoaded(IMAdInterstitial.this);
				} else {
					state = State.INIT;
					listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public State getState() {
		return state;
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		state = State.ACTIVE;
		TextView content = new TextView(activity);
		content.setText("InMobi interstitial");
		content.setTextColor(Color.WHITE);
		content.setBackgroundColor(0xFF43A047);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(content);
		dialog.show();
		if (listener != null) {
			listener.onShowAdScreen(this);
		}
	}

	public void stopLoading() {
		if (state == State.LOADING) {
			state = State.INIT;
		}
	}
}
