/*
 * Holds one ad object with its SDK code and AdType, and routes the public show, stop-refreshing
 * and destroy calls to per-type protected hooks that only log here and that subclasses can
 * override. BANNER, ICON and POPUP each select one hook family, and FULLSCREEN shares the popup
 * hooks with POPUP. The dead flag and the notifying counter are plain state for callers to read
 * and write. destroyAd is the only method here that sets dead on its own.
 */
package com.brirovia.adlayout.ad.bean;

import android.view.View;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;

public class Ad {
    static final String TAG = "Ad";
    /**
     * Typed as Object so it can hold a non-View; both setView overloads write this same field.
     */
    protected Object view;
    /**
     * Changed only through its setter; toString prints it first.
     */
    private int notifyingTimes;
    protected int sdkCode;
    protected AdType adType;
    /**
     * Set by destroyAd or setDead; nothing in this class resets it.
     */
    private boolean dead;

    public Ad(Object view, int sdkCode, AdType adType) {
        super();
        this.view = view;
        this.sdkCode = sdkCode;
        this.adType = adType;
    }

    public Object getView() {
        return view;
    }

    /**
     * A View argument resolves to this overload at compile time, and either overload stores into
     * the same field.
     */
    public void setView(View view) {
        this.view = view;
    }

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setView(Object view) {
        this.view = view;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public int getNotifyingTimes() {
        return notifyingTimes;
    }

    public void setNotifyingTimes(int notifyingTimes) {
        this.notifyingTimes = notifyingTimes;
    }

    @Override
    public String toString() {
        return "Ad [" + "notifyingTimes=" + notifyingTimes + ", view=" + view + ", sdkCode=" + sdkCode + ", adType="
                + adType + "]";
    }

    // ==================Standard Ad Access Interface===============================
    public void showAd() {
        // A null adType makes this switch throw NullPointerException, and a constant with no case
        // here calls nothing.
        switch (this.adType) {
            case BANNER:
                showBannerAd();
                break;
            case POPUP:
            case FULLSCREEN:
                showPopupAd();
                break;
            case ICON:
                showIconAd();
                break;
        }
    }

    /**
     * Final, so a subclass changes this behavior only through the per-type stopRefreshing hooks.
     */
    public final void stopRefreshing() {
        Logger.i(TAG, "stopRefreshing", null);
        switch (this.adType) {
            case BANNER:
                stopRefreshingBannerAd();
                break;
            case POPUP:
            case FULLSCREEN:
                stopRefreshingPopupAd();
                break;
            case ICON:
                stopRefreshingIconAd();
                break;
        }
    }

    public final void destroyAd() {
        // Set before the hook runs, so a hook already sees isDead() as true, and the flag stays
        // set even if the hook throws.
        this.dead = true;
        switch (this.adType) {
            case BANNER:
                destroyBannerAd();
                break;
            case POPUP:
            case FULLSCREEN:
                destroyPopupAd();
                break;
            case ICON:
                destroyIconAd();
                break;
        }
    }

    // ----------internal implementations-------------
    protected void showBannerAd() {
        Logger.i(TAG, "show banner Ad", null);

    }

    protected void showPopupAd() {
        Logger.i(TAG, "show popup Ad", null);
    }

    protected void showIconAd() {
        Logger.i(TAG, "show icon Ad", null);
    }

    protected void destroyBannerAd() {
        Logger.i(TAG, "destroy banner Ad", null);
    }

    protected void destroyPopupAd() {
        Logger.i(TAG, "destroy popup Ad", null);
    }

    protected void destroyIconAd() {
        Logger.i(TAG, "destroy icon Ad", null);
    }

    protected void stopRefreshingBannerAd() {
        Logger.i(TAG, "stopRefreshingBannerAd", null);
    }

    protected void stopRefreshingPopupAd() {
        Logger.i(TAG, "stopRefreshingPopupAd", null);
    }

    protected void stopRefreshingIconAd() {
        Logger.i(TAG, "stopRefreshingIconAd", null);
    }
}
