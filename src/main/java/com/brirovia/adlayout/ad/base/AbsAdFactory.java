/*
 * Base for ad factories that produce Ad objects and report results to a single AdRequestCallback.
 * The context is held weakly. Each notify method drops the event unless the context is still an
 * Activity that is not finishing, a listener is set and the current ad exists and is not dead.
 * Subclasses supply generateAd and getCurrentAd and call the notify methods when loads succeed,
 * fail or are clicked.
 */
package com.brirovia.adlayout.ad.base;

import android.app.Activity;
import android.content.Context;

import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.WrappedError;
import com.brirovia.adlayout.ad.listener.AdRequestCallback;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.lang.ref.WeakReference;

/**
 * 广告工厂基类
 * 
 */

public abstract class AbsAdFactory {
	/**
	 * Weak so the factory does not keep its Activity alive; getContext may return null afterwards.
	 */
	protected final WeakReference<Context> ctxRef;
	protected AdType adType;

	/**
	 * Set through setAdListerner; while it is null every notification is dropped.
	 */
	AdRequestCallback adListener;

	/**
	 * 广告工厂构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param adType
	 *            广告类型
	 */
	public AbsAdFactory(Context context, AdType adType) {
		ctxRef = new WeakReference<Context>(context);
		this.adType = adType;
	}

	/**
	 * 生成广告，子类必须实现
	 * 
	 * @return 新的广告
	 */
	public abstract Ad generateAd();

	/**
	 * 获得当前活动广告
	 * 
	 * @return 当前广告
	 */
	protected abstract Ad getCurrentAd();

	/**
	 * 检查上下文（Activity）是否已销毁， 如果销毁则不再进行回调
	 * 
	 * @return true 上下文为未结束的Activity<br>
	 *         false 上下文为空、不是Activity或Activity正在结束
	 */
	protected boolean checkContext() {
		Context context = ctxRef.get();
		// A context that is not an Activity, such as the application context, always fails this
		// check, so no callbacks fire for it.
		if (context == null || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return false;
		}
		return true;
	}

	/**
	 * 获得上下文
	 * 
	 * @return 上下文Activity
	 */
	protected Context getContext() {
		return ctxRef.get();
	}

	/**
	 * 广告请求成功回调
	 */
	protected void notifyShowView() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:"
				+ adListener, null);
		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();
			if (ad != null && !ad.isDead()) {
				// Counts deliveries on the ad itself for both success and failure; clicks do not
				// increase it.
				ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
				adListener.onReceiveAd(ad);
			}
		}
	}

	/**
	 * 广告请求失败回调
	 * 
	 * @param errCode
	 *            错误代码
	 */
	protected void notifyBadView(ErrorCode errCode) {
		Logger.i("AbsAdFactory", "notifyBadView adListener:"
				+ adListener, null);
		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();
			if (ad != null && !ad.isDead()) {
				ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
				SdkEnum sdkEnum = SdkEnum.getSdkEnum(ad.getSdkCode());
				String msg = String.format(
						"%s receive ad error due to %s.",
						sdkEnum, errCode);
				WrappedError adError = new WrappedError(errCode, msg);
				adListener.onFailToReceiveAd(getCurrentAd(), adError);
			}
		}
	}

	/**
	 * 广告点击成功回调
	 */
	protected void notifyAdClick() {
		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();
			if (ad != null && !ad.isDead()) {
				adListener.onAdClick(ad);
			}
		}
	}

	/**
	 * 设置广告请求结果回调
	 * 
	 * @param bannerLister
	 *            广告请求结果回调
	 */
	public void setAdListerner(AdRequestCallback bannerLister) {
		this.adListener = bannerLister;
	}
}
