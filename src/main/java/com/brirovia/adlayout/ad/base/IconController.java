/*
 * Icon variant of AdController: after the base showAd runs, the container's children are replaced
 * by the received ad's view, so it holds one icon view.
 */
package com.brirovia.adlayout.ad.base;

import android.view.View;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.constants.AdType;

/**
 * Icon Controller，icon的控制器
 * 
 * 
 */
public class IconController extends AdController {

	public IconController(AdLayout adContainerLayout) {
		super(adContainerLayout);
	}

	/**
	 * 添加新view
	 */
	private void addView() {
		// 获得新View
		Ad ad = getReceivedAd().getAd();
		// Cast without checks, so ad.getView must return an android View.
		final View view = (View) ad.getView();
		if (adLayout != null) {
			// 添加新View
			if (adLayout.getChildCount() > 0) {
				adLayout.removeAllViews();
			}
			adLayout.addView(view);
		}
	}

	@Override
	public void showAd() {
		super.showAd();
		// 将加载到的View添加入容器
		addView();

	}

	@Override
	protected AdType getAdType() {
		return AdType.ICON;
	}

}
