// Stand-in for the Chartboost SDK's Chartboost: one shared instance; showInterstitial loads when
// the app id and signature are given, asks the delegate, and on its yes shows a plain coloured
// dialog with the network's name until onBackPressed closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class Chartboost {
	private static final String LOCATION = "Default";
	private static Chartboost shared;

	private Activity activity;
	private String appId;
	private String appSignature;
	private ChartboostDelegate delegate;
	private Dialog showing;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.appId = appId;
		this.appSignature = appSignature;
		this.delegate = delegate;
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/**
	 * Caches nothing in this stub, unlike the SDK, which prefetches an interstitial for the
	 * location; showInterstitial here builds its dialog fresh each time.
	 */
	public void cacheInterstitial(String location) {
	}

	public void showInterstitial() {
		final ChartboostDelegate requestedBy = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (requestedBy == null || showing != null) {
					return;
				}
				if (appId == null || appId.length() == 0 || appSignature == null || appSignature.length() == 0) {
					requestedBy.didFailToLoadInterstitial(LOCATION);
					return;
				}
				if (!requestedBy.shouldDisplayInterstitial(LOCATION)) {
					return;
				}
				TextView content = new TextView(activity);
				content.setText("Chartboost interstitial");
				content.setTextColor(Color.WHITE);
				content.setBackgroundColor(0xFFE53935);
				showing = new Dialog(activity);
				showing.setContentView(content);
				showing.show();
				requestedBy.didShowInterstitial(LOCATION);
			}
		});
	}

	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		showing.dismiss();
		showing = null;
		if (delegate != null) {
			delegate.didCloseInterstitial(LOCATION);
			delegate.didDismissInterstitial(LOCATION);
		}
		return true;
	}
}
