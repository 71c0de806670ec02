/*
 * Builds MoPub interstitials as popup ads. generatePopupAd creates and loads an interstitial that
 * reports to the factory's shared listener. A load maps to notifyShowView and a failure to
 * notifyBadView with AD_UNKONWN_ERROR. MopubAd shows the interstitial only when showPopupAd runs,
 * after the base class's own popup handling.
 */
package com.brirovia.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubFactory extends BaseAdFactory {
    String TAG = "MopubFactory";

    /**
     * The params array is not read.
     */
    public MopubFactory(Context ctxRef, AdType adType, Object[] params) {
        super(ctxRef, adType);
    }

    private String getKey() {
        try {
            String[] k = SdkEnum.MOPUB.getKeys();
            return k[0];

        } catch (Exception e) {
            Logger.e(TAG, "Get MOBFOX key Error!",e);
            throw new MenueException(e);
        }
    }

    /**
     * getContext() must be an Activity, or the cast throws ClassCastException; load() starts the
     * request, whose result arrives at listener.
     */
    @Override
    protected Ad generatePopupAd() {

        final MoPubInterstitial interstitial = new MoPubInterstitial((Activity) getContext(), getKey());
        interstitial.setListener(listener);
        interstitial.load();
        return new MopubAd(interstitial, adType);
    }

    /**
     * One listener instance serves every interstitial this factory creates; its own TAG hides the
     * outer one in log calls.
     */
    MoPubInterstitial.MoPubInterstitialListener listener = new MoPubInterstitial.MoPubInterstitialListener() {
        String TAG = "MoPubInterstitial";

        public void OnInterstitialLoaded() {
            Logger.i(TAG, "Mopub Interstitial OnInterstitialLoaded", null);
            notifyShowView();
        }

        @Override
        public void OnInterstitialFailed() {
            Logger.i(TAG, "Mopub OnInterstitialFailed", null);
            notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
        }
    };

    class MopubAd extends Ad {
        public MopubAd(Object view, AdType adType) {
            super(view, SdkEnum.MOPUB.getSdkCode(), adType);
        }

        @Override
        protected void showPopupAd() {
            super.showPopupAd();
            MoPubInterstitial v = (MoPubInterstitial) view;

            v.show();

        }

        /**
         * Only detaches the listener; no other cleanup is done on the interstitial.
         */
        @Override
        protected void destroyPopupAd() {
            MoPubInterstitial v = (MoPubInterstitial) view;
            v.setListener(null);
        }
    }

}
