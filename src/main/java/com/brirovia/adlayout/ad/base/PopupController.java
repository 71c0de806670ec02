/*
 * AdController for both popup and fullscreen ads; getAdType returns whichever of the two was
 * passed to the constructor.
 */
package com.brirovia.adlayout.ad.base;

import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.constants.AdType;

/**
 * PopupController 插屏广告，一般继承这个类代码相对比较的清晰
 * 
 * 
 */

public class PopupController extends AdController {

	AdType adType;

	public PopupController(AdLayout adLayout, AdType type) {
		super(adLayout);
		this.adType = type;
	}

	@Override
	protected AdType getAdType() {
		return adType;
	}

}
