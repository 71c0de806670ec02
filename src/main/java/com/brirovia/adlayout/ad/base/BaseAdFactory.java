/*
 * Factory base that sends generateAd to a per-type hook and arms a 10-second timeout after each
 * generation. The hooks return null here, so subclasses override the ones for their supported
 * types plus requestTimeout. The timer thread reaches the factory through a weak reference and a
 * synchronized cancel flag. It calls requestTimeout only if the current ad is still live and
 * cancleTimer has not run since that countdown began.
 */
package com.brirovia.adlayout.ad.base;

import android.content.Context;

import com.brirovia.adlayout.ad.bean.Ad;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础广告工厂，提供定时器回调等 基础功能
 * 
 */
public class BaseAdFactory extends AbsAdFactory {
	/** 定时回调函数的定时器 */
	private Timer requestTimer;
	/**
	 * Shared by the caller's thread and the timer thread, so it is read and written only through
	 * the synchronized accessors.
	 */
	private boolean timerCancled = false;

	private Ad currentAd;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param adType
	 *            广告类型
	 */
	public BaseAdFactory(Context context, AdType adType) {
		super(context, adType);
	}

	/**
	 * 设置广告加载等待超时，10秒后触发requestTimeout()
	 */
	protected void countdownTimeout() {
		// A new countdown replaces the previous one and is not cancelled yet.
		if (requestTimer != null)
			requestTimer.cancel();
		// Reset before the new timer starts, so an earlier cancleTimer does not suppress this
		// countdown.
		setTimerCancled(false);
		requestTimer = new Timer();
		// A fresh Timer each time, since a cancelled java.util.Timer cannot schedule again; 10000
		// ms is the 10-second timeout.
		requestTimer.schedule(new CountdownTimeoutTask(this), 10000);
	}

	private static class CountdownTimeoutTask extends TimerTask {
		/**
		 * Weak so a pending task does not keep the factory alive; if the factory has been
		 * collected the task does nothing.
		 */
		private WeakReference<BaseAdFactory> hostRef;

		public CountdownTimeoutTask(BaseAdFactory host) {
			this.hostRef = new WeakReference<BaseAdFactory>(host);
		}

		@Override
		public void run() {
			BaseAdFactory factory = hostRef.get();
			if (factory != null) {
				// This runs on the Timer's background thread, so requestTimeout overrides are not
				// on the UI thread.
				if (factory.getCurrentAd() != null
						&& !factory.getCurrentAd().isDead()
						&& !factory.getTimerCancled())
					factory.requestTimeout();
			}
		}
	}

	private synchronized void setTimerCancled(boolean timeCancled) {
		this.timerCancled = timeCancled;
	}

	private synchronized boolean getTimerCancled() {
		return timerCancled;
	}

	/**
	 * 请求超时回调方法
	 */
	protected void requestTimeout() {

	}

	/**
	 * 取消超时定时器
	 */
	protected void cancleTimer() {
		setTimerCancled(true);
		// The flag is set first so a task that has started but not yet checked the flag also skips
		// requestTimeout.
		requestTimer.cancel();
	}

	/**
	 * 产生广告
	 */
	@Override
	public Ad generateAd() {
		if (!checkContext()) {
			Logger.e(getClass().getSimpleName(),
					"Context is null when generateAd!", null);
			return null;
		}
		Ad result = null;
		switch (adType) {
		case BANNER:
			result = generateBannerAd();
			break;
		case POPUP:
		case FULLSCREEN:
			result = generatePopupAd();
			break;
		case ICON:
			result = generateIconAd();
			break;
		default:
			break;
		}
		// Armed even when no hook matched or the hook returned null; with a null current ad the
		// timeout task does nothing.
		countdownTimeout();
		Logger.d(getClass().getSimpleName(), "generateAd adType:" + adType
				+ " ad " + result, null);
		// Replaces any previous current ad and returns the same value.
		return setCurrentAd(result);
	}

	@Override
	protected Ad getCurrentAd() {
		return currentAd;
	}

	protected Ad setCurrentAd(Ad ad) {
		currentAd = ad;
		return ad;
	}

	/**
	 * 生成Banner广告
	 * 
	 * @return 生成的Banner广告
	 */
	protected Ad generateBannerAd() {
		return null;
	}

	/**
	 * 生成Popup广告
	 * 
	 * @return 生成的Popup广告
	 */
	protected Ad generatePopupAd() {
		return null;
	}

	/**
	 * 生成Icon广告
	 * 
	 * @return 生成的Icon广告
	 */
	protected Ad generateIconAd() {
		return null;
	}

}
