/*
 * Builds MobFox banner ads. Each generateBannerAd call creates an AdView against a fixed request
 * URL and the first MOBFOX key, attaches a new MobfoxListener, and wraps the view in a MobfoxAd.
 * The listener turns a successful load into notifyShowView and noAdFound into notifyBadView with
 * AD_NO_FILL; other events are only logged.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

public class MobfoxFactory extends BaseAdFactory {
    boolean debug = false;
    final static String TAG = "MobfoxFactory";

    /**
     * debug comes from params[0] when at least two params are given; a failed cast is printed and
     * debug stays false.
     */
    public MobfoxFactory(Context ctxRef, AdType adType, Object[] params) {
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
        Logger.d(TAG, "MobfoxFactory generateBannerAd ", null);
        AdView adView = new AdView(getContext(), "http://my.mobfox.com/request.php", getKey(), true, true);
        adView.setAdListener(new MobfoxListener());

        // The Ad is tagged BANNER directly instead of with the factory's adType.
        return new MobfoxAd(adView, AdType.BANNER);


    }

    /**
     * Any failure reading the key, such as an empty array, is logged and rethrown as
     * MenueException.
     */
    private String getKey() {
        try {
            String[] k = SdkEnum.MOBFOX.getKeys();
            return k[0];
        } catch (Exception e) {
            Logger.e(TAG, "Get MOBFOX key Error!",e);
            throw new MenueException(e);
        }
    }

    class MobfoxListener implements AdListener {

        public void adClosed(com.adsdk.sdk.Ad ad, boolean completed) {
            Logger.i(TAG, "MobfoxListener adClosed", null);

        }

        public void adClicked() {
            Logger.i(TAG, "MobfoxListener adClicked", null);

        }

        public void adLoadSucceeded(com.adsdk.sdk.Ad ad) {
            Logger.i(TAG, "MobfoxListener adLoadSucceeded", null);
            notifyShowView();
        }

        public void adShown(com.adsdk.sdk.Ad ad, boolean succeeded) {
            Logger.i(TAG, "MobfoxListener adShown", null);

        }

        public void noAdFound() {
            Logger.i(TAG, "MobfoxListener noAdFound", null);
            notifyBadView(ErrorCode.AD_NO_FILL);

        }

    }

    class MobfoxAd extends Ad {

        public MobfoxAd(Object view, AdType adType) {
            super(view, SdkEnum.MOBFOX.getSdkCode(), adType);
        }


        /**
         * Runs the base teardown, then clears the listener before release() so no callback reaches
         * the factory while the view is freed.
         */
        @Override
        protected void destroyBannerAd() {
            Logger.d(TAG, "MobfoxFactory generateBannerAd ", null);
            super.destroyBannerAd();
            ((AdView) view).setAdListener(null);
            ((AdView) view).release();
        }

    }
}
