// Stand-in for the InMobi SDK's banner view: loads when it has an app id, else reports no fill;
// the banner is a plain coloured view with the network's name.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class IMAdView extends TextView {
	private final String appId;
	private IMAdListener listener;
	private boolean loading;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		this.appId = appId;
		setText("InMobi");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFF43A047);
	}

	public void setRefreshInterval(int interval) {
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!loading || listener == null) {
					return;
				}
				loading = false;
				if (appId != null && appId.length() > 0) {
					listener.onAdRequestCompleted(IMAdView.this);
				} else {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void stopLoading() {
		loading = false;
	}
}
