/*
 * Builds InMobi banners and interstitials. A banner is an IMAdView with refresh off whose
 * BannerAdListener reports completion or failure; a popup is an IMAdInterstitial whose
 * InterstitialListener reports readiness only in the READY state. Both load right away and return
 * an InMobiAd wrapping the SDK object. InMobiAd casts its view to IMAdView in banner methods and
 * to IMAdInterstitial in popup methods, so each method fits only the ad kind it names. Every
 * InMobi error code maps to AD_NETWORK_ERROR.
 */
package com.brirovia.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

public class InMobiFactory extends BaseAdFactory {

	/**
	 * Set only when params holds at least two entries, and then read from params[0]; a non-Boolean
	 * value leaves it false.
	 */
	boolean debug = false;
	String TAG = "InMobiFactory";
	
	public InMobiFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef, adType);
		if (params != null && params.length > 1)
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Needs an Activity context and the banner key; the result is reported later through
	 * BannerAdListener.
	 */
	@Override
	public Ad generateBannerAd() {
		// ad unit 15 is the 320x50 banner; -1 turns auto refresh off
		final IMAdView inmobiAdview = new IMAdView((Activity) getContext(), 15, getKey(AdType.BANNER));
		inmobiAdview.setRefreshInterval(-1);
		IMAdRequest request = new IMAdRequest();
		// Test mode off, so live ads are requested.
		request.setTestMode(false);
		inmobiAdview.setIMAdRequest(request);
		inmobiAdview.setIMAdListener(new BannerAdListener());
		inmobiAdview.loadNewAd();
		return new InMobiAd(inmobiAdview, adType);
	}

	@Override
	protected Ad generatePopupAd() {
		// Looks up the key as FULLSCREEN, which gives the same key as POPUP; the wrapper still
		// carries the factory's own adType.
		IMAdInterstitial interstitial = new IMAdInterstitial((Activity) getContext(), getKey(AdType.FULLSCREEN));
		interstitial.setIMAdInterstitialListener(new InterstitialListener());
		interstitial.loadNewAd();
		return new InMobiAd(interstitial, adType);
	}

	/**
	 * BANNER reads index 0; POPUP and FULLSCREEN read index 1; any other type returns null without
	 * error, while lookup failures become MenueException.
	 */
	private String getKey(AdType adType) {
		String key = null;
		try {
			String[] k = SdkEnum.INMOBI.getKeys();
			if (adType == AdType.BANNER)
				key = k[0];
			else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN)
				key = k[1];
		} catch (Exception e) {
			Logger.e(TAG, "Get Inmobi key Error!", e);
			throw new MenueException(e);
		}
		return key;

	}

	class InMobiAd extends Ad {

		public InMobiAd(Object view, AdType adType) {
			super(view, SdkEnum.INMOBI.getSdkCode(), adType);
		}

		@Override
		public void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			// Calls show on the interstitial, so it fits only ads from generatePopupAd.
			super.showPopupAd();
			((IMAdInterstitial) view).show();
		}

		@Override
		protected void destroyBannerAd() {
			// Stops any load and clears the listener so late callbacks no longer reach the
			// factory.
			Logger.i(InMobiFactory.this.TAG, "destroy banner Ad", null);
			((IMAdView) view).stopLoading();
			((IMAdView) view).setIMAdListener(null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			Logger.i(InMobiFactory.this.TAG, "destroy popup Ad", null);
			((IMAdInterstitial) view).stopLoading();
			((IMAdInterstitial) view).setIMAdInterstitialListener(null);
		}

		@Override
		protected void stopRefreshingBannerAd() {
			// Stops an in-flight load; periodic refresh is already off from the -1 interval.
			super.stopRefreshingBannerAd();
			((IMAdView) view).stopLoading();
		}
	}

	/**
	 * Ignores its argument, so every failure reports AD_NETWORK_ERROR.
	 */
	private ErrorCode parseErrorCode(IMAdRequest.ErrorCode errorCode) {
		return ErrorCode.AD_NETWORK_ERROR;
	}

	private class BannerAdListener implements IMAdListener {

		@Override
		public void onShowAdScreen(IMAdView adView) {
		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
		}

		@Override
		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			Logger.d("InMobiAndroidSDK_3.6.1", "InMobiAd onAdRequestFailed, adView: " + adView + " ,errorCode: " + errorCode, null);
			notifyBadView(parseErrorCode(errorCode));
		}

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Logger.d("InMobiAndroidSDK_3.6.1", "InMobiAd onAdRequestCompleted, adView: " + adView, null);
			notifyShowView();
		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
		}

	}

	private class InterstitialListener implements IMAdInterstitialListener {

		@Override
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
		}

		@Override
		public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
			Logger.d("InMobiAndroidSDK_3.6.1", "InMobiAd onAdRequestFailed, adInterstitial: " + adInterstitial + " ,errorCode: " + errorCode, null);
			notifyBadView(parseErrorCode(errorCode));
		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Logger.d("InMobiAndroidSDK_3.6.1", "InMobiAd onAdRequestLoaded, adInterstitial: " + adInterstitial, null);
			IMAdInterstitial.State state = adInterstitial.getState();
			// A load that is not READY is reported as AD_NO_FILL instead of shown.
			if (state == IMAdInterstitial.State.READY) {
				notifyShowView();
			} else {
				notifyBadView(ErrorCode.AD_NO_FILL);
			}
		}

		@Override
		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
		}
	}
}
