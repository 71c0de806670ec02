/*
 * Builds banner and interstitial ads through the Google Ads SDK and wraps them for the layout
 * framework. The constructor reads an optional debug flag and checks the manifest and permissions,
 * throwing MenueException if they are missing. The generate methods load an ad with a listener
 * already attached. That listener turns AdMob callbacks into notifyShowView or notifyBadView on
 * the factory, and the AdMobAd wrapper shows or detaches the native object.
 */
package com.brirovia.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.ads.AdActivity;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.brirovia.adlayout.ad.base.BaseAdFactory;
import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.util.List;

public class AdMobFactory extends BaseAdFactory {

	boolean debug = false;
	String TAG="AdMobFactory";
	
	public AdMobFactory(Context ctxRef, AdType adType, Object[] params) {
		super(ctxRef,adType);
		
		if(params!=null && params.length>0) {
			try{
				// params[0] must be a Boolean. A null or other type throws inside the try and is
				// printed, and debug stays false.
				debug=(Boolean)params[0];
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		checkPermission();
		
	}
	
	private void checkPermission() {

		if(checkContext()) {
			Context context = getContext();
			PackageManager pm = context.getPackageManager();
			// An explicit intent resolves to nothing when AdActivity is not declared in the
			// manifest. An empty result therefore means the declaration is missing.
			Intent mainIntent = new Intent(context, AdActivity.class);
			List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);
			if(returnList.size()<=0) {
				throw new MenueException("You must declare 'com.google.ads.AdActivity' in manifest.xml file when integrate Admob!");
			}
			
			boolean grant;
			int acessNetwork = context.checkCallingOrSelfPermission("android.permission.INTERNET");
			int acessNetworkState = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
			// Both INTERNET and ACCESS_NETWORK_STATE must be granted, or construction fails.
			grant = (acessNetwork == PackageManager.PERMISSION_GRANTED) && (acessNetworkState == PackageManager.PERMISSION_GRANTED);
			if(!grant) {
				throw new MenueException("You must provide permission.INTERNET and permission.ACCESS_NETWORK_STATE when integrate Admob!");
			}
			
		}
	}

	public Ad generateBannerAd() {
		Logger.d(getClass().getSimpleName(), "AdMobFactory generateBannerAd ", null);
		// getContext() must be an Activity here, or the cast throws ClassCastException. The
		// listener is set before loadAd so that no load result is missed.
		AdView admobAdView = new AdView((Activity)getContext(), AdSize.BANNER, getKey(AdType.BANNER));
		AdRequest adRequest = new AdRequest();
		admobAdView.setAdListener(new AdMobListener());
		admobAdView.loadAd(adRequest);
		// Wraps the view with the factory's own adType field, not the BANNER constant used to pick
		// the key.
		return new AdMobAd(admobAdView,adType);
	}
	public Ad generatePopupAd() {
		InterstitialAd iad = new InterstitialAd((Activity)getContext(), getKey(AdType.FULLSCREEN));
		iad.setAdListener(new AdMobListener());
		AdRequest adRequest = new AdRequest();
		iad.loadAd(adRequest);
		return new AdMobAd(iad,adType);
	}
	
	private String getKey(AdType adType) {
		String key = null;
		try{
			// The keys are positional: BANNER uses index 0, and POPUP or FULLSCREEN use index 1.
			// Any other type returns null. A shorter array, or another exception, is logged and
			// rethrown as MenueException.
			String[] k = SdkEnum.ADMOB.getKeys();
			if(adType == AdType.BANNER) {
				key=k[0];
			}
			else if(adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				key=k[1];
			}
			
		}catch (Exception e) {
			Logger.e(TAG,"Get Admob key Error!",e);
			throw new MenueException(e);
		}
		
		return key;

	}

	class AdMobListener implements AdListener {

		private ErrorCode parseErrorCode(AdRequest.ErrorCode ec) {
			ErrorCode d=null;
			// NO_FILL maps to AD_NO_FILL and NETWORK_ERROR maps to AD_NETWORK_ERROR. Every other
			// code becomes AD_INTERNAL_ERROR.
			switch(ec) {
			case NO_FILL:
				d=ErrorCode.AD_NO_FILL;
				break;
			case NETWORK_ERROR:
				d=ErrorCode.AD_NETWORK_ERROR;
				break;
			default:
				d=ErrorCode.AD_INTERNAL_ERROR;
				break;
			}
			return d;
		}

		@Override
		public void onDismissScreen(com.google.ads.Ad ad) {
			Logger.d(TAG,"onDismissScreen ",null);
		}

		@Override
		public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode errorCode) {
			Logger.e(TAG,"onFailedToReceiveAd ErrorCode:"+errorCode,null);
			notifyBadView(parseErrorCode(errorCode));
		}

		@Override
		public void onLeaveApplication(com.google.ads.Ad ad) {
			Logger.d(TAG,"onLeaveApplication ",null);
		}

		@Override
		public void onPresentScreen(com.google.ads.Ad ad) {
			Logger.d(TAG,"onPresentScreen ",null);
		}

		@Override
		public void onReceiveAd(com.google.ads.Ad ad) {
			Logger.d(TAG,"onReceiveAd ",null);
			// A received ad that is not ready is reported as no fill rather than shown.
			if(ad.isReady()) {
				notifyShowView();
			}else {
				notifyBadView(ErrorCode.AD_NO_FILL);
			}
		}
	}
	
	class AdMobAd extends Ad {

		public AdMobAd(Object view,AdType adType) {
			super(view,SdkEnum.ADMOB.getSdkCode(),adType);
		}
		
		protected void showBannerAd() {
			Logger.i(TAG,"[showBannerAd] AdMobAd show banner Ad",null);
		}
		
		@Override
		protected void showPopupAd() {
			Logger.i(TAG,"[showPopupAd] AdMobAd show popup Ad",null);
			// view must be the InterstitialAd created by generatePopupAd, or the cast fails.
			InterstitialAd iad = (InterstitialAd)view;
			iad.show();
		}
		
		protected void destroyBannerAd() {
			super.destroyBannerAd();
			AdView v = (AdView)view;
			// Clearing the listener stops later AdMob callbacks from reaching this factory after
			// the ad is destroyed.
			v.setAdListener(null);
		}
		
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			InterstitialAd v = (InterstitialAd)view;
			v.setAdListener(null);
		}
		

	}


}
