/*
 * Builds Millennial Media banner and full-screen ads and turns the SDK's callbacks into
 * notifyShowView or notifyBadView calls. Construction fails early unless the host app's manifest
 * declares MMActivity. A banner requests its ad at once with callForAd and reports through
 * MMListener; a popup is fetched, then shown by MMPopupListener once caching completes. Keys come
 * from the MMEDIA key array, index 0 for banners and index 1 for popup or full-screen types, and
 * every result is wrapped in an MMAd.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMActivity;
import com.millennialmedia.android.MMAdView;

import java.util.List;

public class MillennialFactory extends BaseAdFactory {
    boolean debug = false;
    String TAG = "MillennialFactory";

    /**
     * Reads debug from params[0] when params has at least two entries; a bad cast is printed and
     * leaves debug false.
     */
    public MillennialFactory(Context ctxRef, AdType adType, Object[] params) {
        super(ctxRef, adType);
        if (params != null && params.length > 1) {
            try {
                debug = (Boolean) params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkPermission();

    }

    /**
     * Resolves an explicit intent for MMActivity through the PackageManager. An empty result means
     * the activity is not declared, so MenueException is thrown. The whole check is skipped when
     * checkContext() returns false.
     */
    private void checkPermission() {
        if (checkContext()) {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();

            Intent mainIntent = new Intent(context, MMActivity.class);
            List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);
            if (returnList.size() <= 0) {
                throw new MenueException(
                        "You must declare 'com.millennialmedia.android.MMActivity' in manifest.xml file when integrate Aillennial!");
            }

        }

    }

    @Override
    public Ad generateBannerAd() {
        Logger.d(getClass().getSimpleName(), "MillennialFactory generateBannerAd ", null);


        // Requests the ad right away; MMListener reports the outcome, and a failure is always
        // reported as AD_NO_FILL.
        MMAdView mmAdview = new MMAdView(getContext(), getKey(AdType.BANNER), "MMBannerAdBottom", -1);
        mmAdview.setId(1897808289);
        mmAdview.setListener(new MMListener());
        mmAdview.callForAd();
        return new MMAd(mmAdview, adType);
    }

    @Override
    public Ad generatePopupAd() {
        Logger.d(getClass().getSimpleName(), "MillennialFactory generatePopupAd ", null);
        // Uses the FULLSCREEN key (index 1) even when the factory's type is POPUP; the ad is shown
        // later by MMPopupListener after caching succeeds.
        final MMAdView adView = new MMAdView(getContext(), getKey(AdType.FULLSCREEN),
                "MMFullScreenAdLaunch", true, null);
        adView.setId(1897808289);
        adView.fetch();
        adView.setListener(new MMPopupListener());
        return new MMAd(adView, adType);
    }

    /**
     * A banner gets k[0], POPUP or FULLSCREEN gets k[1], and any other type gets null. An array
     * too short for the chosen index is logged and rethrown as MenueException.
     */
    private String getKey(AdType adType) {
        String key = null;
        try {
            String[] k = SdkEnum.MMEDIA.getKeys();
            if (adType == AdType.BANNER) {
                key = k[0];
            } else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
                key = k[1];
            }

        } catch (Exception e) {
            Logger.e(TAG, "Get MILLENNIAL key Error!",e);
            throw new MenueException(e);

        }
        return key;
    }

    /**
     * A cached ad is displayed here right away. Either a false return from display() or failed
     * caching counts as no fill; MMAdReturned also calls notifyShowView.
     */
    class MMPopupListener extends BasicMMAdListener {
        @Override
        public void MMAdCachingCompleted(MMAdView adview, boolean success) {
            Logger.d(TAG, "MMAdCachingCompleted ", null);
            if (success) {
                if (adview.display()) {
                    notifyShowView();
                } else {
                    notifyBadView(ErrorCode.AD_NO_FILL);
                }

            } else {
                notifyBadView(ErrorCode.AD_NO_FILL);
            }

        }

        @Override
        public void MMAdReturned(MMAdView adView) {
            Logger.d(TAG, "MMAdReturned ", null);
            notifyShowView();
        }

        @Override
        public void MMAdFailed(MMAdView adView) {
            Logger.e(TAG, "MMAdFailed ", null);
            notifyBadView(ErrorCode.AD_NO_FILL);
        }
    }

    /**
     * Only MMAdReturned and MMAdFailed reach the factory; the overlay and caching callbacks just
     * log.
     */
    class MMListener implements MMAdView.MMAdListener {
        public void MMAdReturned(MMAdView adView) {
            Logger.d(TAG, "MMAdReturned " + adView.getId(), null);
            notifyShowView();
        }

        public void MMAdFailed(MMAdView adView) {
            Logger.e(TAG, "MMAdFailed " + adView.getId(), null);
            notifyBadView(ErrorCode.AD_NO_FILL);
        }

        public void MMAdClickedToOverlay(MMAdView adView) {
            Logger.d(TAG, "MMAdClickedToOverlay ", null);

        }

        public void MMAdOverlayLaunched(MMAdView adView) {
            Logger.d(TAG, "MMAdOverlayLaunched ", null);
        }

        public void MMAdRequestIsCaching(MMAdView adView) {
            Logger.d(TAG, "MMAdRequestIsCaching ", null);

        }

        public void MMAdCachingCompleted(MMAdView imagead, boolean success) {
            Logger.d(TAG, "MMAdCachingCompleted ", null);

        }

    }

    class MMAd extends Ad {
        public MMAd(Object view, AdType adType) {
            super(view, SdkEnum.MMEDIA.getSdkCode(), adType);
        }

        @Override
        protected void showBannerAd() {

            super.showBannerAd();
        }

        @Override
        protected void showPopupAd() {
            super.showPopupAd();
            Logger.i(TAG, "showPopupAd MMA display", null);
        }

        /**
         * Detaches the listener after the base teardown so the banner can no longer call back into
         * the factory.
         */
        @Override
        protected void destroyBannerAd() {
            super.destroyBannerAd();
            ((MMAdView) view).setListener(null);

        }

    }
}
