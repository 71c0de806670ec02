/*
 * Requests a full-screen Flurry ad and reports its outcome to the base factory. generatePopupAd
 * reads the app key and ad space from the SdkEnum keys, starts a Flurry session, initializes ads,
 * installs a fresh FlurryListener and asks for an ad with a 10000 ms timeout. The listener turns
 * arrival, close or click into a single notifyShowView and failure into notifyBadView, and it
 * declines the SDK's offer to display on arrival. FlurryAd.showPopupAd then displays the ad space.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAgent;
import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

public class FlurryFactory extends BaseAdFactory {

	final String TAG = FlurryFactory.class.getSimpleName();
	/**
	 * Set from params[0] when at least one param is given; a non-Boolean value leaves it false.
	 */
	boolean debug = false;

	public FlurryFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef, adType);
		if (params != null && params.length > 0) {
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Ad generatePopupAd() {
		// Read first, so a missing key throws MenueException before any Flurry call is made.
		String adSpace = getAdSpace();
		FlurryAgent.onStartSession(getContext(), getAppKey());
		FlurryAgent.initializeAds(getContext());
		FrameLayout container = new FrameLayout(getContext());
		// A new listener per request, so its show flag starts false for each generated ad.
		FlurryAgent.setAdListener(new FlurryListener());
		// The last argument is the fetch timeout in milliseconds.
		FlurryAgent.getAd(getContext(), adSpace, container, FlurryAdSize.FULLSCREEN, 10000);
		// The outcome arrives later through FlurryListener, not through this return value.
		return new FlurryAd(null, adType);
	}

	/**
	 * Index 0 of the Flurry keys; any failure, including a too-short array, becomes
	 * MenueException.
	 */
	private String getAppKey() {
		try {
			String[] k = SdkEnum.FLURRY.getKeys();
			return k[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get Flurry key Error!", e);
			throw new MenueException(e);
		}
	}

	/**
	 * Index 1 of the Flurry keys; showPopupAd calls this again, so the keys are read again at
	 * display time.
	 */
	private String getAdSpace() {
		try {
			String[] k = SdkEnum.FLURRY.getKeys();
			return k[1];
		} catch (Exception e) {
			Logger.e(TAG, "Get Flurry key Error!", e);
			throw new MenueException(e);
		}
	}

	class FlurryListener implements FlurryAdListener {

		/**
		 * Ensures notifyShowView fires at most once per listener, whichever of arrival, close or
		 * click comes first.
		 */
		private boolean show;

		@Override
		public void spaceDidReceiveAd(String adSpace) {
			Logger.d(TAG, "spaceDidReceiveAd " + adSpace, null);
			// The fetched ad is reported here; the controller then shows it through showPopupAd.
			if (!show) {
				notifyShowView();
				show = true;
			}
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
			Logger.d(TAG, "spaceDidFailToReceiveAd " + adSpace, null);
			// Every failure maps to AD_UNKONWN_ERROR and is not gated by the show flag.
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
			Logger.d(TAG, "shouldDisplayAd " + adSpace, null);
			// Returning false declines displaying on arrival, so display waits for showPopupAd.
			return false;
		}

		@Override
		public void onRenderFailed(String adSpace) {
			Logger.d(TAG, "onRenderFailed " + adSpace, null);
		}

		@Override
		public void onApplicationExit(String adSpace) {
			Logger.d(TAG, "onApplicationExit " + adSpace, null);
		}

		@Override
		public void onAdOpened(String adSpace) {
			Logger.d(TAG, "onAdOpened " + adSpace, null);
		}

		@Override
		public void onAdClosed(String adSpace) {
			Logger.d(TAG, "onAdClosed " + adSpace, null);
			if (!show) {
				notifyShowView();
				show = true;
			}
		}

		@Override
		public void onAdClicked(String adSpace) {
			Logger.d(TAG, "onAdClicked " + adSpace, null);
			// A click counts as shown if nothing was reported yet, while notifyAdClick fires on
			// every click.
			if (!show) {
				notifyShowView();
				show = true;
			}
			notifyAdClick();
		}
	}

	class FlurryAd extends Ad {

		private ViewGroup container;

		/**
		 * Stores the container that showPopupAd passes to displayAd; the two-argument constructor
		 * leaves it null.
		 */
		public FlurryAd(Object view, AdType adType, ViewGroup container) {
			super(view, SdkEnum.FLURRY.getSdkCode(), adType);
			this.container = container;
		}

		public FlurryAd(Object view, AdType adType) {
			super(view, SdkEnum.FLURRY.getSdkCode(), adType);
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			FlurryAgent.displayAd(FlurryFactory.this.getContext(), FlurryFactory.this.getAdSpace(), container);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
		}
	}
}
