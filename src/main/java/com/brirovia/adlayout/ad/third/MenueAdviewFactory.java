/*
 * Builds ad objects for the Menue view library in banner, popup and icon form, each wired to one
 * shared listener and the first ADLAYOUT key. Each generate method creates the matching view,
 * passes it the label and debug flag read in the constructor, and wraps it in a MenueAd. The view
 * reports back through the listener. On success the listener calls notifyShowView; on failure it
 * maps the library's error to an ErrorCode and passes it to notifyBadView. MenueAd tears a view
 * down by detaching that listener before destroying it.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;
import com.brirovia.adview.MenueBannerView;
import com.brirovia.adview.MenueError;
import com.brirovia.adview.MenueIconView;
import com.brirovia.adview.MenuePopupView;
import com.brirovia.adview.callback.MenueAdviewListener;

public class MenueAdviewFactory extends BaseAdFactory {
    static final String TAG = "MenueAdviewFactory";
    private String label = "";
    private boolean debug = false;

    /**
     * Reads params[0] as the label and params[1] as the debug flag only when at least two entries
     * exist. A failed cast or a null flag is caught and printed, and any field not yet assigned
     * keeps its default; for example, a good label with a bad flag keeps the label and leaves
     * debug false.
     */
    public MenueAdviewFactory(Context ctxRef, AdType adType, Object[] params) {
        super(ctxRef, adType);
        if (params != null && params.length > 1) {
            try {
                label = (String) params[0];
                debug = (Boolean) params[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Ad generateBannerAd() {
        MenueBannerView bannerView = new MenueBannerView(getContext(),getKey(), listener,label);
        bannerView.setIsLogger(debug);

        return new MenueAd(bannerView, adType);
    }

    @Override
    protected Ad generatePopupAd() {
        MenuePopupView popupView = new MenuePopupView(getContext(),getKey(), listener,label);
        popupView.setIsLogger(debug);
        return new MenueAd(popupView, adType);
    }

    @Override
    protected Ad generateIconAd() {
        MenueIconView iconView = new MenueIconView(getContext(),getKey(), listener,label);
        iconView.setIsLogger(debug);
        return new MenueAd(iconView, adType);
    }
    /**
     * Any failure reading the key, such as an empty key array, is logged and rethrown as
     * MenueException, so ad creation stops instead of going on without a key.
     */
    private String getKey(){
        try {
            String[] k= SdkEnum.ADLAYOUT.getKeys();
            return k[0];
        } catch (Exception e) {
            Logger.e(TAG, "Get Adlayout key Error!",e);
            throw new MenueException(e);
        }
    }

    /**
     * Shared by every view this factory makes, so all three ad forms report through the same
     * callbacks.
     */
    MenueAdviewListener listener = new MenueAdviewListener() {
        // Null maps to AD_UNKONWN_ERROR. The default label sits mid-switch but still catches only
        // constants not named by another case, so NO_FILL gives AD_NO_FILL and any unlisted error
        // gives AD_INTERNAL_ERROR.
        private ErrorCode parse(MenueError error) {
            if (error == null)
                return ErrorCode.AD_UNKONWN_ERROR;
            ErrorCode d = null;
            switch (error) {
                case MENUE_IMAGHE_FALILED:
                case MENUEAD_LIST_FAILED:
                    d = ErrorCode.AD_NETWORK_ERROR;
                    break;
                default:
                    d = ErrorCode.AD_INTERNAL_ERROR;
                    break;
                case SESSION_INVALIB:
                    d = ErrorCode.SERVER_SESSION_EXPIRES;
                    break;
                case NO_FILL:
                    d = ErrorCode.AD_NO_FILL;
                    break;
                case SERVER_NOT_CONNECT:
                    d = ErrorCode.SERVER_CONNECT_ERROR;
                    break;

            }
            return d;
        }

        @Override
        public void onViewReceiveAd() {
            Logger.d(TAG, "onViewReceiveAd", null);
            notifyShowView();
        }

        @Override
        public void onDisplay() {
            Logger.d(TAG, "DisplayAd", null);
        }

        @Override
        public void onClicked() {
            Logger.d(TAG, "onClicked", null);
        }

        @Override
        public void onFailedToReceiveAd(MenueError errorCode) {
            Logger.d(TAG, "onFailedToReceiveAd", null);

            notifyBadView(parse(errorCode));
        }
    };

    class MenueAd extends Ad {


        public MenueAd(Object view, AdType adType) {
            super(view, SdkEnum.ADLAYOUT.getSdkCode(), adType);
        }

        @Override
        protected void showBannerAd() {
            super.showBannerAd();
        }

        @Override
        protected void showPopupAd() {
            super.showPopupAd();
        }

        /**
         * Clearing the listener first keeps a late callback from the view from reaching
         * notifyShowView or notifyBadView after teardown; the cast holds because generateBannerAd
         * stores a MenueBannerView.
         */
        @Override
        protected void destroyBannerAd() {
            MenueBannerView v = (MenueBannerView) view;
            v.setMenueListener(null);
            v.destory();

            Logger.d(TAG, "destroyBannerAd", null);
        }

        @Override
        protected void destroyIconAd() {
            ((MenueIconView) view).setMenueListener(null);
            ((MenueIconView) view).destory();
            Logger.d(TAG, "destroyIconAd", null);
        }


        @Override
        protected void destroyPopupAd() {
            Logger.d(TAG, "destroyPopupAd", null);
            ((MenuePopupView) view).setMenueListener(null);
            ((MenuePopupView) view).destory();
        }
    }
}
