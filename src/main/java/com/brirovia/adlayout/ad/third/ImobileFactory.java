/*
 * Builds i-mobile banner ads. generateBannerAd reads the mid and spot id from the SdkEnum keys,
 * parses both as ints, creates the AdView full width and 50dp high, attaches an ImobileListener
 * and starts loading. The listener reports completion with notifyShowView and failure with
 * notifyBadView. ImobileAd.destroyBannerAd stops the view and clears its listener after the base
 * destroy.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

public class ImobileFactory extends BaseAdFactory {

	private final String TAG = "ImobileFactory";
	/**
	 * Set from params[0] when at least one param is given; when true the key getters log the
	 * values they return.
	 */
	boolean debug = false;
	
	public ImobileFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef, adType);
		if (params != null && params.length > 0)
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected Ad generateBannerAd() {
		String mid = getMidKey();
		String asid = getAsidKey();
		// Integer.parseInt throws NumberFormatException for a non-numeric key, and here it is not
		// wrapped in MenueException.
		AdView iMobileView = AdView.create(getContext(), Integer.parseInt(mid), Integer.parseInt(asid));

		// Converts 50dp to pixels, rounding to nearest: density 2.0 gives (int)(100 + 0.5) = 100
		// px, and 1.5 gives (int)(75 + 0.5) = 75 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		int h = (int) (50 * scale + 0.5f);// BANNER 50DP
		// RelativeLayout params, so the view is meant to sit in a RelativeLayout parent.
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		iMobileView.setLayoutParams(paramsMenueAdView);

		iMobileView.setOnRequestListener(new ImobileListener());
		iMobileView.start();
		return new ImobileAd(iMobileView, adType);
	}

	private void getContainer(View view) {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.addView(view);
	}

	/**
	 * Key layout for i-mobile: index 0 publisher id, 1 mid, 2 spot id; any failure is logged and
	 * rethrown as MenueException.
	 */
	private String getPublisherKey() {
		try {
			String[] k = SdkEnum.IMOBILE.getKeys();
			if (debug)
				Logger.i(TAG, "Get PublisherId key " + k[0]);
			return k[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get Imobile key Error!", e);
			throw new MenueException(e);
		}
	}

	private String getMidKey() {
		try {
			String[] k = SdkEnum.IMOBILE.getKeys();
			if (debug)
				Logger.i(TAG, "Get Mid key " + k[1]);
			return k[1];
		} catch (Exception e) {
			Logger.e(TAG, "Get Imobile key Error!", e);
			throw new MenueException(e);
		}
	}

	private String getAsidKey() {
		try {
			String[] k = SdkEnum.IMOBILE.getKeys();
			if (debug)
				Logger.i(TAG, "Get spotId key " + k[2]);
			return k[2];
		} catch (Exception e) {
			Logger.e(TAG, "Get Imobile key Error!", e);
			throw new MenueException(e);
		}
	}

	public class ImobileListener implements AdViewRequestListener {
		@Override
		public void onCompleted(AdRequestResult result, AdView adView) {
			Logger.d(TAG, "IMobileAd onCompleted, adView: " + adView + " ,errorCode: " + result.getErrorMessage(), null);
			// Reports the view as ready on completion without inspecting the result.
			notifyShowView();
		}

		@Override
		public void onFailed(AdRequestResult result, AdView adView) {
			Logger.d(TAG, "IMobileAd onAdRequestFailed, adView: " + adView + " ,errorCode: " + result.getErrorMessage(), null);
			// Every failure maps to AD_UNKONWN_ERROR.
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}
	}

	class ImobileAd extends Ad {

		public ImobileAd(Object view, AdType adType) {
			super(view, SdkEnum.IMOBILE.getSdkCode(), adType);
		}

		@Override
		protected void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void destroyBannerAd() {
			// Stops the view and detaches the listener so late callbacks do not reach the factory
			// after destroy.
			super.destroyBannerAd();
			((AdView) view).stop();
			((AdView) view).setOnRequestListener(null);
		}
	}
}
