/*
 * Banner variant of AdController that places each received ad view into the AdLayout. showAd
 * replaces all children with the newest view. preShowAd adds a pending view to the layout before
 * it is shown. A fading swap built from two alpha animations is also defined.
 */
package com.brirovia.adlayout.ad.base;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.constants.AdType;

/**
 * Banner Controller，提供对Banner广告一般性的定制 比如BannerView的动画及增加、删除View的行为
 * 
 */
public class BannerController extends AdController {
	/** 调试开关 */
	boolean debuggable = true;
	static String TAG = BannerController.class.getSimpleName();

	public BannerController(AdLayout adContainerLayout) {
		super(adContainerLayout);
	}

	@Override
	protected void showAd() {
		// The base showAd runs first, then the container's children are replaced by the received
		// ad's view.
		super.showAd();
		// 将首次接收到的Banner添加入容器
		addView();
	}

	@Override
	protected void preShowAd(View adView) {
		// 将广告布局添加到父容器中
		if (adLayout != null) {
			// 新生成的广告布局在隐藏的情况添加入容器
			if (adLayout.getChildCount() > 1) {
				adLayout.addView(adView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				// 将原广告布局置于前视图
				adLayout.bringChildToFront(adLayout.getChildAt(0));
			} else {
				// 高度为0
				adLayout.addView(adView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 0));
			}
		}
	}

	/**
	 * 添加加载到的View
	 */
	private void addView() {
		// 获得新View
		Ad ad = getReceivedAd().getAd();
		// Cast without checks, so ad.getView must return an android View.
		final View view = (View) ad.getView();
		if (adLayout != null) {
			// 添加新View
			if (adLayout.getChildCount() > 0) {
				// Clearing every child before adding keeps one ad view in the container at a time.
				adLayout.removeAllViews();
			}
			adLayout.addView(view);
		}
	}

	/**
	 * 添加新的View，新View启动Alpha渐显动画，旧View启动Alpha渐隐动画
	 */
	private void addViewWithAnimation() {
		// 获得新View
		Ad ad = getReceivedAd().getAd();
		final View view = (View) ad.getView();
		if (adLayout == null) {
			return;
		}
		// 首次添加View则一般不需要动画即直接添加
		if (adLayout.getChildCount() == 0) {
			// 添加新View
			if (adLayout.getChildCount() > 0) {
				adLayout.removeAllViews();
			}
			adLayout.addView(view);
		}
		// 动画效果:1.adView渐消； 2.view渐出
		else {
			// in自定义动画,渐出View
			final AlphaAnimation in = new AlphaAnimation(0.3f, 1f);
			in.setDuration(300);

			// out自定义动画，渐消View
			AlphaAnimation out = new AlphaAnimation(1f, 0.4f);
			out.setDuration(300);
			// The old views are removed and the new one added only after the 300 ms fade-out ends;
			// the layout then fades in from 0.3 to full opacity.
			out.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					// 添加新View
					if (adLayout.getChildCount() > 0) {
						adLayout.removeAllViews();
					}
					adLayout.addView(view);
					adLayout.startAnimation(in);
				}
			});
			// setAnimation attaches the fade-out rather than starting it, so it begins on the
			// layout's next draw.
			adLayout.setAnimation(out);
		}

	}


	@Override
	protected AdType getAdType() {
		return AdType.BANNER;
	}

}
