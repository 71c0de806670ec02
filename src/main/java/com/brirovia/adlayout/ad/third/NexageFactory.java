/*
 * Creates Nexage banner and interstitial views. The banner gets the "footer" position, no refresh
 * and a black background, and its listener callbacks have empty bodies. The interstitial, for
 * "static_int", is kept in a field so its listener can call display() once an ad is received. Both
 * generate methods return null.
 */
package com.brirovia.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.constants.AdType;
import com.nexage.android.NexageAdView;
import com.nexage.android.NexageAdViewListener;
import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialListener;

public class NexageFactory extends BaseAdFactory {
	boolean debug = false;
	private static String TAG = "NexageFactory";
	private NexageInterstitial interstitial = null;

	/**
	 * debug is read from params[0] when params holds at least two entries; a failed cast is
	 * printed and ignored.
	 */
	public NexageFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef, adType);
		if (params != null && params.length > 1) {
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Ad generateBannerAd() {
		NexageAdView adView = new NexageAdView("footer", getContext());
		adView.setRefreshInterval(0);
		adView.setBackgroundColor(Color.BLACK);
		adView.setListener(new NexageAdViewListener() {

			@Override
			public void onReceiveAd(NexageAdView adView) {

			}

			@Override
			public void onPresentScreen(NexageAdView adView) {
			}

			@Override
			public void onHide(NexageAdView adView) {

			}

			@Override
			public void onFailedToReceiveAd(NexageAdView adView) {
			}

			@Override
			public void onDismissScreen(NexageAdView adView) {
			}
		});
		return null;
	}

	@Override
	public Ad generatePopupAd() {
		// getContext() must be an Activity for the cast. The listener reads the interstitial
		// field, which is assigned once this constructor returns.
		interstitial = new NexageInterstitial("static_int", (Activity) getContext(), new NexageInterstitialListener() {

			@Override
			public void onInterstitialReceived(NexageInterstitial ad) {
				interstitial.display();
			}

			@Override
			public void onInterstitialFailedToReceive(NexageInterstitial ad) {
			}

			@Override
			public void onInterstitialDisplay(NexageInterstitial ad) {
			}

			@Override
			public void onInterstitialDismiss(NexageInterstitial ad) {
			}

		});

		return null;

	}
}
