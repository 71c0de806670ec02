/*
 * Builds Adlantis banner ads and acts as their request listener. The factory registers itself on
 * each AdlantisView it creates. It converts receive and failure callbacks into notifyShowView or
 * notifyBadView, and it unregisters itself when an ad fails or is destroyed.
 */
package com.brirovia.adlayout.ad.third;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import jp.adlantis.android.AdRequestListener;
import jp.adlantis.android.AdRequestNotifier;
import jp.adlantis.android.AdlantisView;

public class AdlantisFactory extends BaseAdFactory implements AdRequestListener {

	private boolean debug;
	static final String TAG="AdlantisAdapter";

	public AdlantisFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef,adType);
	
	}

	
	/**
	 * Uses the first configured ADLANTIS key. Any lookup error is logged and rethrown as
	 * MenueException.
	 */
	private String getPubisherId() {
		String key = null;
		try{
			key = SdkEnum.ADLANTIS.getKeys()[0];
			if(debug)
				Logger.i(TAG,"ADLANTIS key:"+key,null);
		}catch (Exception e) {
			Logger.d(TAG,"Get ADLANTIS Error!",e);
			throw new MenueException(e);
		}
		return key;
	}
	
	@Override
	protected Ad generateBannerAd() {

		AdlantisView adlantisView = new AdlantisView(getContext());
		adlantisView.setPublisherID(getPubisherId());
 		adlantisView.addRequestListener(this);
   
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels, rounding to the nearest. At density 1.5 this is 50*1.5+0.5 =
		// 75.5, so h = 75 px.
		int h = (int)(50.0f*scale+0.5f);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,h);
		adlantisView.setLayoutParams(param);

		return new AdlantisAd(adlantisView,adType);
	}

	class AdlantisAd extends Ad {

		public AdlantisAd(Object view,AdType adType) {
			super(view,SdkEnum.ADLANTIS.getSdkCode(),adType);
		}
		
		@Override
		protected void showBannerAd() {
			Logger.i(TAG,"[showBannerAd] AdlantisAd show banner Ad",null);
		}
		
		@Override
		protected void destroyBannerAd() {
			super.destroyBannerAd();
			AdlantisView v = (AdlantisView)view;
			// Removes the factory's listener, which is the outer instance and not this ad, so no
			// callbacks arrive after destruction.
			v.removeRequestListener(AdlantisFactory.this);
			Logger.i(TAG,"[destroyBannerAd] AdlantisAd destroy banner Ad",null);
		}
	}

 
	@Override
	public void onTouchAd(AdRequestNotifier notifier) {
		Log.d("AdRequestListener","onTouchAd");  
	}

	@Override
	public void onReceiveAd(AdRequestNotifier notifier) {
		Log.d("AdRequestListener","onReceiveAd"); 
		notifyShowView();
		
	}

	@Override
	public void onFailedToReceiveAd(AdRequestNotifier notifier) {
		Log.d("AdRequestListener","onFailedToReceiveAd");
		// Reports the failure first, then detaches the listener from the current ad's view. A null
		// current ad or a non-Adlantis view throws, and that exception is only printed.
		notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		try {
			Ad currentAd = getCurrentAd();
			AdlantisView v = (AdlantisView)(currentAd.getView());
			v.removeRequestListener(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		

	}


}
