/*
 * Chooses which ad platform serves the next ad of one ad type and relays that ad's result to a
 * callback supplied by the caller. Each request detaches the previous AdRequestListener, builds a
 * fresh one that holds the current AdWrapperCallback, and lets it take the next SdkBean from the
 * queue that RefreshedSessionManager keeps for the ad type. The listener asks a factory for an Ad.
 * If that fails it tries the entry's skip platform, then later queue entries, then the default
 * platform, and stores the wrapper it picked. Factory callbacks wait for that stored wrapper,
 * forward the result at most once, and record request and click statistics through StaticsManager.
 */
package com.brirovia.adlayout.ad.base;

import android.content.Context;

import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.bean.AdWrapper;
import com.brirovia.adlayout.ad.bean.AdWrapper.AdState;
import com.brirovia.adlayout.ad.bean.SdkBean;
import com.brirovia.adlayout.ad.bean.WrappedError;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.listener.AdRequestCallback;
import com.brirovia.adlayout.ad.statics.StaticsManager;
import com.brirovia.adlayout.ad.statics.StaticsManager.StaticsBean;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.lang.ref.WeakReference;
import java.util.Queue;

/**
 * actual class for request ad and confirm which ad view to show
 * 
 * We guaranteed that the AdWrapperCallback will only be called once, so beware of
 * that if you want to do some reusable operation.
 */
public class ViewAdapter {
	
	private static String TAG = ViewAdapter.class.getSimpleName();
	
	/**
	 * Starts from the global log flag, but the constructor always overwrites it; the value is
	 * passed to each listener and factory.
	 */
	private boolean debug = GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG;
	private final Context context;
	private final AdType adType;
	/**
	 * Handed to each listener when it is created, so changing it later does not reach a listener
	 * that already exists.
	 */
	private AdWrapperCallback wc;
	/**
	 * Passed only to the host platform's factory, and put into every statistics record.
	 */
	private String label;
	/**
	 * The listener of the latest request. Only it keeps a callback; older ones are detached by
	 * tryStopNotifying.
	 */
	private AdRequestListener adListener;
	
	public void setLabel(String label) {
		this.label = label;
	}

	public ViewAdapter(Context context, AdType adType, boolean debug) {
		this.context = context;
		this.adType = adType;
		this.debug = debug;
	}
	
	public void setAdRequestCallback(AdWrapperCallback adListener) {
		this.wc = adListener;
	}
	
	/**
	 * Clears the old listener's callback so that late results of a superseded request can no
	 * longer reach the caller.
	 */
	private void tryStopNotifying() {
		if (adListener != null) {
			adListener.setCallback(null);
		}
		adListener = null;
	}
	
	/**
	 * Replaces the current listener and picks a substitute for the failed wrapper according to its
	 * AdState.
	 */
	public AdWrapper getNextAd(AdWrapper faildAd) {
		tryStopNotifying();
		
		AdRequestListener adRequestListener = new AdRequestListener(this, debug);
		adRequestListener.setCallback(this.wc);
		AdWrapper nextAd = adRequestListener.getNextAd(faildAd);
		// Kept so that the next request or destroy can detach it.
		adListener = adRequestListener;
		return nextAd;
	}
	
	/**
	 * Serves the default platform directly and never touches the shared queue.
	 */
	public AdWrapper getDefaultAd() {
		tryStopNotifying();
		
		AdRequestListener adRequestListener = new AdRequestListener(this, debug);
		adRequestListener.setCallback(this.wc);
		AdWrapper nextAd = adRequestListener.getDefaultAd();
		adListener = adRequestListener;
		return nextAd;
	}
	
	public AdWrapper getNextAd() {
		
		tryStopNotifying();
		
		AdRequestListener adRequestListener = new AdRequestListener(this, debug);
		adRequestListener.setCallback(this.wc);
		AdWrapper nextAd = adRequestListener.getNextAd();
		adListener = adRequestListener;
		return nextAd;
	}
	
	/**
	 * Consumes the head of the shared queue only when it names the same platform as current.
	 * Example: head code 5 with current 5 removes that entry and returns true. Head code 7 leaves
	 * the queue unchanged and returns false, as does an empty or null queue.
	 */
	public boolean checkNextSame(int current) {
		
		Queue<SdkBean> addShareSdks = getSharedSdks();
		SdkBean sdk = null;
		if ((addShareSdks != null) 
				&& ((sdk = addShareSdks.peek()) != null && (sdk.getSdkCode() == current))) {
			addShareSdks.poll();
			return true;
		}
		
		return false;
	}
	
	/**
	 * For a NORMAL failed ad only its skip platform is compared and the queue is left untouched;
	 * JUMP and every other state fall through to the queue check.
	 */
	public boolean checkNextSame(int current, AdWrapper faildAd) {
		
		AdState adState = faildAd.getAdState();
		
		if (adState == AdState.NORMAL) {
			if (current == faildAd.getSkipSdk()) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (adState == AdState.JUMP) {
			return checkNextSame(current);
		}
		else {
			return checkNextSame(current);
		}
	}
	
	/**
	 * The queue is looked up on every call rather than cached in a field.
	 */
	private Queue<SdkBean> getSharedSdks() {
		RefreshedSessionManager manager = RefreshedSessionManager.getInstance(context);
		return manager.getSharedSdks(adType);
	}
	
	
	/**
	 * Static and holding the adapter only weakly, so a pending platform callback does not keep the
	 * adapter alive; once the adapter is collected, the public methods and callbacks return early.
	 */
	private static class AdRequestListener implements AdRequestCallback {
		
		private boolean debug;
		
		private final WeakReference<ViewAdapter> adapterRef;
		
		private AdWrapperCallback wc;
		
		public AdRequestListener(ViewAdapter adapter, boolean debug) {
			adapterRef = new WeakReference<ViewAdapter>(adapter);
			this.debug = debug;
		}
		
		public void setCallback(AdWrapperCallback wc) {
			this.wc = wc;
		}

		public AdWrapper getNextAd() {
			
			ViewAdapter viewAdapter = adapterRef.get();
			if (null == viewAdapter) {
				return null;
			}
			
			AdWrapper retVal = null;
			Queue<SdkBean> shareSdks = viewAdapter.getSharedSdks();
			SdkBean next = null;
			if (shareSdks != null &&
					(next = shareSdks.poll()) != null) {
				// Counted after the poll, so it excludes the entry just taken: three entries
				// before the poll give 2.
				int remainedTimes = shareSdks.size();
				retVal = newAd(next);
				if (retVal != null) {
					retVal.setRemainedAd(remainedTimes);
				}
				else {
					// The recursion consumes further entries and stores its own result at each
					// level; the outer store then overwrites that with the same wrapper or a
					// default one.
					retVal = getNextAd();
					if (debug)
						Logger.d(TAG, String.format("Next Platform is null,so get another ：%s", retVal), null);
					if (retVal == null) {
						AdWrapper defaultAd = newDefaultAd();
						if (defaultAd != null) {
							if (debug)
								Logger.d(TAG, String.format("At Last get default platform ：%s", SdkEnum.getSdkEnum(defaultAd.getAd().getSdkCode())), null);
							// Replaces the default wrapper's Integer.MAX_VALUE play time with the
							// per-type default play time.
							defaultAd.setPlayTime(GlobalConfiguration.AdConfig.getDefaultPlayTime(viewAdapter.adType));
							retVal = defaultAd;
						}
					}
				}
				
				setAdWrapper(retVal);
				
				return retVal;
			}
			
			// An empty or missing queue returns null without storing a wrapper, so callbacks keep
			// waiting in getAdWrapper.
			return null;
		}

		/**
		 * Picks a replacement based on how the failed wrapper was obtained. NORMAL tries its skip
		 * platform, JUMP goes back to the queue or the default, and other states such as DEFAULT
		 * only take the next queue entry, with no default fallback.
		 */
		public AdWrapper getNextAd(AdWrapper faildAd) {
			
			ViewAdapter viewAdapter = adapterRef.get();
			if (null == viewAdapter) {
				return null;
			}
			
			AdWrapper retVal = null;
			AdState adState = faildAd.getAdState();
			
			if (adState == AdState.NORMAL) {
				/**
				 * get the jump ad
				 */
				int skipSdk = faildAd.getSkipSdk();
				
				// -1 means no skip platform was set, so the host platform is used.
				if (skipSdk == -1) {
					skipSdk = SdkEnum.getHostSdk().getSdkCode();
				}
				
				AbsAdFactory adFactory = newFactory(skipSdk, this);
				Ad ad = adFactory.generateAd();
				if (ad != null) {
					retVal = new AdWrapper(ad);
					// Marked JUMP and given the failed ad's play time and task, so the next
					// failure of this wrapper resumes from the queue.
					retVal.setAdState(AdState.JUMP);
					retVal.setPlayTime(faildAd.getPlayTime());
					retVal.setTaskId(faildAd.getTaskId());
					retVal.setTaskName(faildAd.getTaskName());
				}
				else {
					try {
						Logger.d(TAG, String.format("%s (jump ad)do not support %s ad,so try to get next platform !", SdkEnum.getSdkEnum(skipSdk), adapterRef.get().adType), null);
						retVal = getNextAd();
						Logger.d(TAG, String.format("Next platform：%s", retVal), null);
						if (retVal == null) {
							AdWrapper defaultAd = newDefaultAd();
							if (defaultAd != null) {
								Logger.d(TAG, String.format("At Last get default platform ：%s", SdkEnum.getSdkEnum(defaultAd.getAd().getSdkCode())), null);
								// Keeps the failed ad's play time instead of the unlimited default
								// one.
								defaultAd.setPlayTime(faildAd.getPlayTime());
								retVal = defaultAd;
							}
						}
					}catch (Exception e) {
						Logger.e(TAG, "getNextAd(AdWrapper) error!", e);
					}
				}
			}
			else if (adState == AdState.JUMP){
				
				// if the previous failed ad is jumped, we must take care of
				// it since this time we'll get a normal ad(not a jump Ad).
				Queue<SdkBean> shareSdks = viewAdapter.getSharedSdks();
				SdkBean next = shareSdks != null ? shareSdks.poll() : null;
				if (next != null) {
					// shareSdks is non-null here because next was polled from it.
					int remainedTimes = shareSdks.size();
					retVal = newAd(next);
					if (retVal != null) {
						retVal.setRemainedAd(remainedTimes);
					}
				}
				else {
					AdWrapper defaultAd = newDefaultAd();
					if (defaultAd != null) {
						// Zero remaining tells the caller the queue is exhausted.
						defaultAd.setRemainedAd(0);
						defaultAd.setPlayTime(faildAd.getPlayTime());
						defaultAd.setAdState(AdState.DEFAULT);
						retVal = defaultAd;
					}
				}
			}
			else {
				/**
				 * get the next ad
				 */
				Queue<SdkBean> shareSdks = viewAdapter.getSharedSdks();
				SdkBean next = null;
				if (shareSdks != null &&
						(next = shareSdks.poll()) != null) {
					int remainedTimes = shareSdks.size();
					retVal = newAd(next);
					if (retVal != null) {
						retVal.setRemainedAd(remainedTimes);
					}
				}
			}

			// Even null is stored; waiting callbacks keep blocking until a non-null wrapper
			// arrives.
			setAdWrapper(retVal);
			
			return retVal;
		}
		
		public AdWrapper getDefaultAd() {
			ViewAdapter viewAdapter = adapterRef.get();
			if (null == viewAdapter) {
				return null;
			}

			AdWrapper defaultAd = newDefaultAd();
			
			setAdWrapper(defaultAd);
			
			return defaultAd;
		}
		
		private AdWrapper newDefaultAd() {
			
			AdWrapper retVal = null;
			
			try {
				ViewAdapter viewAdapter = adapterRef.get();
				// The Integer is unboxed when passed to newFactory. A null, or any other thrown
				// error, is logged and yields null.
				Integer defaultSdk = RefreshedSessionManager.getInstance().getDefaultAd(viewAdapter.adType);
				
				AbsAdFactory newFactory = newFactory(defaultSdk, this);
				Ad ad = newFactory.generateAd();
				if (ad != null) {
					retVal = new AdWrapper(ad);
					retVal.setAdState(AdState.DEFAULT);
					// The Integer.MAX_VALUE play time keeps the default ad shown until it is
					// replaced; the callers above override it where a finite time is needed.
					retVal.setPlayTime(Integer.MAX_VALUE);
					retVal.setTaskId(0);
					retVal.setTaskName("Default task");
				}
				else {
					Logger.d(TAG, String.format("%s do not support %s ad!", "Default ad", adapterRef.get().adType), null);
				}
			}catch (Exception e) {
				Logger.e(TAG, "newDefaultAd error!", e);
			}
			
			return retVal;
		}
		
		/**
		 * Builds the entry's primary platform or, if that gives no ad, its skip platform marked
		 * JUMP; both copy the entry's show time, task and skip platform. Only the fallback path
		 * catches exceptions.
		 */
		private AdWrapper newAd(SdkBean next) {
			
			AdWrapper adWrapper = null;
			
			AbsAdFactory adFactory = newFactory(next.getSdkCode(), this);
			Ad ad = adFactory.generateAd();
			if (ad != null) {
				adWrapper = new AdWrapper(ad);
				adWrapper.setPlayTime(next.getShowTime());
				adWrapper.setTaskId(next.getTaskId());
				adWrapper.setTaskName(next.getTaskName());
				adWrapper.setSkipSdk(next.getSkipSdk());
			}
			else {
				try {
					
					Logger.d(TAG, String.format("%s do not support %s ad,so try jump platform !", next.getSdkString(), adapterRef.get().adType), null);
					adFactory = newFactory(next.getSkipSdk(), this);
					ad = adFactory.generateAd();
					if (ad != null) {
						adWrapper = new AdWrapper(ad);
						adWrapper.setPlayTime(next.getShowTime());
						adWrapper.setTaskId(next.getTaskId());
						adWrapper.setTaskName(next.getTaskName());
						adWrapper.setSkipSdk(next.getSkipSdk());
						adWrapper.setAdState(AdState.JUMP);
						
						Logger.d(TAG, String.format("Jump Ad:%s", SdkEnum.getSdkEnum(next.getSkipSdk())), null);
					}
					else {
						Logger.d(TAG, String.format("%s(jump ad) alse do not support %s ad !", SdkEnum.getSdkEnum(next.getSkipSdk()), adapterRef.get().adType), null);
					}
				}catch (Exception e) {
					Logger.e(TAG, "newAd error! ", e);
				}
			}
			
			return adWrapper;
		}
		
		protected AbsAdFactory newFactory(int sdkCode, AdRequestListener adListener) {
			SdkEnum sdkEnum = SdkEnum.getSdkEnum(sdkCode);
			AbsAdFactory adFactory = null;
			ViewAdapter viewAdapter = adapterRef.get();
			// Only the host platform's factory also receives the label.
			if (SdkEnum.getHostSdk().getSdkCode() == sdkCode) {
				adFactory = AdFactoryHelper.getFactory(viewAdapter.context, sdkEnum, viewAdapter.adType,viewAdapter.label, viewAdapter.debug);
			}
			else {
				adFactory = AdFactoryHelper.getFactory(viewAdapter.context, sdkEnum, viewAdapter.adType, viewAdapter.debug);
			}
			// Registers this listener so that the ad's results come back through onReceiveAd,
			// onFailToReceiveAd and onAdClick.
			adFactory.setAdListerner(adListener);
			return adFactory;
		}
		
		private void setAdWrapper(AdWrapper adWrapper) {
			// Publishes the chosen wrapper under this listener's monitor and wakes callbacks
			// blocked in getAdWrapper.
			synchronized (this) {
				this.adWrapper = adWrapper;
				notifyAll();
			}
		}
		
		// blocks until an ad wrapper has been set
		private AdWrapper getAdWrapper() {
			synchronized (this) {
				// Loops because wait can wake spuriously. Interrupts are swallowed, so the wait
				// ends only when a non-null wrapper is set.
				while (this.adWrapper == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			return adWrapper;
		}
		
		/**
		 * Written under this listener's monitor; null until a request stores its choice.
		 */
		private AdWrapper adWrapper;

		@Override
		public void onReceiveAd(Ad ad) {
			
			ViewAdapter viewAdapter = adapterRef.get();
			if (null == viewAdapter) {
				return;
			}
			
			try {
				if (debug)
					Logger.i(TAG, "广告接收成功 :" + SdkEnum.getSdkEnum(ad.getSdkCode()) + " Notifying Times:" + ad.getNotifyingTimes(), null);
				
				// Blocks until the request has stored its choice, so a platform that reports
				// before the pick finishes still finds the wrapper.
				AdWrapper adWrapper = getAdWrapper();
				
				// Latency is measured only on an ad's first notification. Example: requested at
				// 1000 ms and received at 1350 ms gives 350.
				if (ad.getNotifyingTimes() == 1) {
					adWrapper.setReqConsumedTime(System.currentTimeMillis() - adWrapper.getFirstRequestTimeAt());
				}
				
				if (debug)
					Logger.i(TAG, "onReceiveAd>> The same ad ?"
						+ (getAdWrapper().getAd() == ad), null);
				// The identity check drops results from ads that were tried but not chosen, and
				// clearing wc makes the forward happen at most once per listener.
				if (wc != null && getAdWrapper().getAd() == ad) {
					wc.onReceiveAd(adWrapper);
					wc = null;
					
					StaticsBean staticsBean = getStaticsBean(adWrapper);
					StaticsManager.getInstance(viewAdapter.context).countRequest(staticsBean);
				}
			}catch (Exception e) {
				Logger.e(TAG, "onReceiveAd error occur: " + ad + " ", e);
			}
		}

		@Override
		public void onFailToReceiveAd(Ad ad, WrappedError errorVar) {
			
			ViewAdapter viewAdapter = adapterRef.get();
			if (null == viewAdapter) {
				return;
			}
			
			try {
				if (debug)
					Logger.e(TAG, "广告接收失败 :" + SdkEnum.getSdkEnum(ad.getSdkCode()) + " Notifying Times:" + ad.getNotifyingTimes(), null);
				
				AdWrapper adWrapper = getAdWrapper();
				
				int sdkCode = ad.getSdkCode();
				SdkEnum sdkEnum = SdkEnum.getSdkEnum(sdkCode);
				// Counted for every failure of the platform, even from ads that were not chosen or
				// that arrive after the callback fired.
				sdkEnum.countFailedTimes(viewAdapter.adType);

				if (ad.getNotifyingTimes() == 1) {
					adWrapper.setReqConsumedTime(System.currentTimeMillis() - adWrapper.getFirstRequestTimeAt());
				}
				
				if (debug)
					Logger.i(TAG, "onFailToReceiveAd>> The same ad ?"
					+ (getAdWrapper().getAd() == ad) + " Error:" + errorVar, null);
				if (wc != null && getAdWrapper().getAd() == ad) {
					wc.onFailToReceiveAd(adWrapper, errorVar);
					wc = null;
					
					StaticsBean staticsBean = getStaticsBean(adWrapper, errorVar);
					
					StaticsManager.getInstance(viewAdapter.context).countRequest(staticsBean);
				}
			}catch (Exception e) {
				Logger.e(TAG, "onFailToReceiveAd error occur: " + ad + " ", e);
			}
		}
		
		/**
		 * With no error argument the request counts as a success, with retCode 0 and no error
		 * text. With errors it gets retCode 1 and the first error's message.
		 */
		StaticsManager.StaticsBean getStaticsBean(AdWrapper adWrapper, WrappedError... errorVars) {
			
			ViewAdapter viewAdapter = adapterRef.get();
			
			int times = adWrapper.getAd().getNotifyingTimes();
			int sdkCode = adWrapper.getAd().getSdkCode();

			StaticsBean staticsBean = new StaticsBean();
			staticsBean.setAdType(viewAdapter.adType);
			staticsBean.setErrorText(
					(errorVars == null 
						|| errorVars.length == 0)
							? null : errorVars[0].getErrorMsg());
			staticsBean.setLabel(viewAdapter.label);
			// The platform key is the lowercased enum constant name.
			staticsBean.setPlmKey(SdkEnum.getSdkEnum(sdkCode).name().toLowerCase());
			staticsBean.setRetCode(
					(errorVars == null 
							|| errorVars.length == 0) 
								? 0 : 1);
			staticsBean.setRequestTime(adWrapper.getFirstRequestTimeAt());
			staticsBean.setRuntime(adWrapper.getReqConsumedTime());
			staticsBean.setTaskId(adWrapper.getTaskId());
			return staticsBean;
		}

		@Override
		public void onAdClick(Ad ad) {
			try {
				if (debug)
					Logger.i(TAG, "广告点击 :" + SdkEnum.getSdkEnum(ad.getSdkCode()), null);
				
				ViewAdapter viewAdapter = adapterRef.get();
				if (null == viewAdapter) {
					return;
				}
				
				// Clicks use the stored wrapper with no identity check and are counted on every
				// click, not only the first.
				AdWrapper addWrapper = getAdWrapper();
				
				StaticsBean staticsBean = getStaticsBean(addWrapper);
				StaticsManager.getInstance(viewAdapter.context).countClick(staticsBean);
			}catch (Exception e) {
				Logger.e(TAG, "onAdClick error occur: " + ad + " ", e);
			}
		}
	}

	/**
	 * Implemented by the caller; one ViewAdapter passes the same instance to every listener it
	 * creates until setAdRequestCallback replaces it.
	 */
	public interface AdWrapperCallback {
		
		/**
		 * notify caller when the ad is received 
		 * This callback is called once for each invocation
		 * @param ad
		 */
		public void onReceiveAd(AdWrapper ad);
		
		/**
		 * notify caller when the ad is failed to receive 
		 * This callback is called once for each invocation
		 * @param adWrapper
		 * @param errorVar
		 */
		public void onFailToReceiveAd(AdWrapper adWrapper, WrappedError errorVar);
		
		public void onNoSdk();
	}
	
	/**
	 * Detaches the current listener so that no further results reach the callback; the adapter can
	 * still make new requests afterwards.
	 */
	public void destroy() {
		Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "Destroy ViewAdapter ", null);
		tryStopNotifying();
	}
}
