/*
 * Builds Chartboost interstitial ads and turns the SDK's callbacks into base-factory
 * notifications. generatePopupAd reads the app id and signature from the SdkEnum keys, registers
 * the shared delegate on the shared Chartboost instance, starts a session, requests the
 * interstitial and wraps the instance in a ChartboostAd. The delegate reports readiness when the
 * SDK asks to display and reports failure when a load fails. ChartboostAd.destroyPopupAd calls
 * onStop on the same Activity that generatePopupAd passed to onCreate and onStart, so getContext
 * must be an Activity or the casts throw ClassCastException.
 */
package com.brirovia.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

public class ChartboostFactory extends BaseAdFactory {

	/**
	 * Set only when params holds at least two entries, and then read from params[0]; a non-Boolean
	 * value is caught and printed, leaving debug false.
	 */
	boolean debug = false;
	static String TAG = "ChartboostDelegate";

	public ChartboostFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef, adType);
		if (params != null && params.length > 1)
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Expects keys[0] to be the app id and keys[1] the signature; any failure is logged and
	 * rethrown as MenueException, which aborts generatePopupAd before any SDK call.
	 */
	private String[] getKeys() {
		try {
			return SdkEnum.CHARTBOOST.getKeys();
		} catch (Exception e) {
			Logger.e(TAG, "Get Admob key Error !", e);
			throw new MenueException(e);
		}
	}

	@Override
	protected Ad generatePopupAd() {
		Logger.i(TAG, "generatePopupAd", null);
		// The calls follow the SDK lifecycle: onCreate registers the credentials and delegate
		// before the session starts and the interstitial is requested, and onStart here pairs with
		// onStop in destroyPopupAd.
		Chartboost cb = Chartboost.sharedChartboost();
		String[] keys = getKeys();
		String appId = keys[0];
		String appSignature = keys[1];
		cb.onCreate((Activity) getContext(), appId, appSignature, chartBoostDelegate);
		cb.startSession();
		cb.showInterstitial();
		cb.onStart((Activity) getContext());
		// The result holds the shared instance; the SDK drives display itself, which is why
		// ChartboostAd.showPopupAd only logs.
		return new ChartboostAd(cb, adType);
	}

	/**
	 * One delegate serves every ad from this factory; only the display, load-failure and dismiss
	 * callbacks act, and the rest log and return true where a boolean is needed.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			// Returning true lets the SDK show the ad; notifyShowView runs each time the SDK asks,
			// so a re-cached interstitial shown again reports again.
			Logger.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
			notifyShowView();
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Logger.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
			// The callback carries only the location, so every load failure is reported as
			// AD_UNKONWN_ERROR.
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}

		@Override
		public void didDismissInterstitial(String location) {
			try {
				// Caches the next interstitial for the same location; a failure is only printed so
				// the dismissal is still logged.
				Chartboost.sharedChartboost().cacheInterstitial(location);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Logger.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Logger.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			Logger.i(TAG, "INTERSTITIAL shouldDisplayLoadingViewForMoreApps");
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			Logger.i(TAG, "INTERSTITIAL shouldRequestMoreApps");
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Logger.i(TAG, "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			Logger.i(TAG, "MORE APPS REQUEST FAILED");
		}

		@Override
		public void didCacheMoreApps() {
			Logger.i(TAG, "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Logger.i(TAG, "MORE APPS DISMISSED");
		}

		@Override
		public void didCloseMoreApps() {
			Logger.i(TAG, "MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Logger.i(TAG, "MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Logger.i(TAG, "MORE APPS SHOWED");
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			// Allows interstitial requests during the app's first session.
			return true;
		}
	};

	class ChartboostAd extends Ad {

		public ChartboostAd(Object view, AdType adType) {
			super(view, SdkEnum.CHARTBOOST.getSdkCode(), adType);
		}

		@Override
		protected void showPopupAd() {
			Logger.i(ChartboostFactory.TAG, "[showPopupAd] ChartboostAd show popup Ad,do nothing.", null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			Logger.i(ChartboostFactory.TAG, "[destroyPopupAd] ChartboostAd destroy popup Ad.", null);
			Chartboost cb = Chartboost.sharedChartboost();
			// Runs after the base destroy and uses the factory's context, the Activity given to
			// onCreate.
			cb.onStop((Activity) ChartboostFactory.this.getContext());
		}
	}
}
