/*
 * Runs one ad slot through its lifecycle: it creates a session through RefreshedSessionManager,
 * builds a ViewAdapter, then rotates ads from that adapter on a timer. Session callbacks
 * (SessionCallback) and ad callbacks (MenueListener) do no work themselves; they post messages to
 * MHandler, which calls back into the controller on the handler's thread. The controller keeps
 * shared state: requestedAd is the only ad whose callbacks are accepted, receivedAd is the ad on
 * screen, and the valid and window-active flags decide whether the timer may run. setDebug and
 * setLabel take effect only if called before start, notifyWindowActive(true) is needed before
 * rotation runs, and destroyAd ends everything.
 */
package com.brirovia.adlayout.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.brirovia.adlayout.ad.AdLayout;
import com.brirovia.adlayout.ad.bean.AdWrapper;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.WrappedError;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.statics.StaticsManager;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.lang.ref.WeakReference;

public abstract class AdController {
	static final String TAG = GlobalConfiguration.LogConfig.DEFAULT_TAG;
	/**
	 * Created lazily by start(). cancelRefreshTimer and notifyWindowActive dereference it, so they
	 * require start() to have run first.
	 */
	private MHandler handler;

	protected ViewAdapter viewAdapter;
	protected AdLayout adLayout;
	private RefreshedSessionManager sessionManager;
	private boolean debug;
	private String label;
	/**
	 * Ad most recently taken from the adapter. MenueListener compares callbacks to it by identity
	 * and drops any that come from another ad.
	 */
	private AdWrapper requestedAd;
	private AdWrapper receivedAd;
	/**
	 * Set true once a session exists or the default-ad fallback runs. Set false on session expiry
	 * and in destroyAd; while false, the switch methods and showAd do nothing.
	 */
	private boolean isControllerValid = false;
	private boolean windowActive = false;
	private long timeWindowActive = -1;
	/**
	 * Used only to log how long session and SDK-list creation took in debug mode.
	 */
	private long initTime;

	/**
	 * Message codes are MSG_CODE_BASE plus 1 to 7. They are declared out of numeric order, so
	 * compare them by name, not by position.
	 */
	private static final int MSG_CODE_BASE = 50;
	private static final int MSG_ON_CREATE_SESSION_AND_SDKS = MSG_CODE_BASE + 1;
	private static final int MSG_ON_GET_DEFAULT_AD = MSG_CODE_BASE + 7;
	private static final int MSG_SWITCH_NEXT_AD = MSG_CODE_BASE + 2;
	private static final int MSG_ON_RECEIVE_AD = MSG_CODE_BASE + 3;
	private static final int MSG_ON_RECEIVE_AD_FAILED = MSG_CODE_BASE + 4;
	private static final int MSG_ON_SESSION_EXPIRES = MSG_CODE_BASE + 5;
	private static final int MSG_ON_NO_ADS = MSG_CODE_BASE + 6;

	/**
	 * adLayout supplies the Context used for the session, the adapter and statistics.
	 */
	public AdController(AdLayout adLayout) {
		this.adLayout = adLayout;
	}

	/**
	 * Returns at once; the session outcome arrives later through SessionCallback as a handler
	 * message.
	 */
	public void start() {
		if (debug) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "开始，尝试开始创建和获取平台列表以及请求广告.", null);
		}
		doBeforeCreateSession();
		initSession();
	}

	/**
	 * With no received ad yet, the computed delay is 0, so the first switch message fires right
	 * away.
	 */
	private void loopAd() {
		scheduleRefreshTimerIfEnabled();
	}

	/**
	 * A repeated start keeps the existing handler, so messages still pending on it are not lost.
	 */
	private void doBeforeCreateSession() {
		if (handler == null)
			handler = new MHandler(this);
		initTime = System.currentTimeMillis();
	}

	/**
	 * Can run several times, because onSessionCreated and onObtainSdklist post the same message.
	 * The adapter is built only the first time, so debug and label are captured then. Marking the
	 * controller valid before loopAd is required, since the scheduler returns early when it is
	 * invalid.
	 */
	private void doAfterCreatingSession() {
		long takeTime = System.currentTimeMillis();
		if (debug)
			Logger.i(TAG,
					"Consume time " + (takeTime - initTime)
							+ " during create session and sdk list.", null);
		if (viewAdapter == null) {
			viewAdapter = new ViewAdapter(getContext(), getAdType(), debug);
			viewAdapter.setAdRequestCallback(new MenueListener(this));
			viewAdapter.setLabel(label);
		}

		notifyControllerValid(true);
		loopAd();
	}

	/**
	 * Fallback after session or SDK-list failure. It builds the adapter the same way, but asks for
	 * the default ad instead of scheduling the timer.
	 */
	private void doOnFaillingSession() {
		if (viewAdapter == null) {
			viewAdapter = new ViewAdapter(getContext(), getAdType(), debug);
			viewAdapter.setAdRequestCallback(new MenueListener(this));
			viewAdapter.setLabel(label);
		}

		// The default ad becomes requestedAd, so only its receive callback is accepted from now
		// on. The controller is valid, as after a session, so the received ad is shown. Errors are
		// logged and the slot stays empty.
		notifyControllerValid(true);
		try {
			requestedAd = viewAdapter.getDefaultAd();
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "获取默认广告."
					+ (requestedAd != null ? SdkEnum.getSdkEnum(requestedAd
							.getAd().getSdkCode()) : null), null);
		} catch (Exception e) {
			Logger.e(TAG, "Get Default Platform Error!", e);
		}
	}

	/**
	 * Holds the controller weakly, so the session manager does not keep it alive. Every callback
	 * only posts a message, which moves the work to the handler's thread.
	 */
	static class SessionCallback implements RefreshedSessionManager.SessionListener {
		WeakReference<AdController> controllerRef;

		SessionCallback(AdController controller) {
			controllerRef = new WeakReference<AdController>(controller);
		}

		@Override
		public void onFailToCreateSession(ErrorCode code) {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;
			if (controller.debug) {
				Logger.e(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "创建session失败(准备获取默认广告):" + code, null);
			}
			// Here NO_DEFAULT_ERROR and CONFIG_ERROR end the attempt with no fallback. In
			// onFailToObtainSdklist only NO_DEFAULT_ERROR does, so CONFIG_ERROR there still falls
			// back to the default ad.
			if (code == ErrorCode.NO_DEFAULT_ERROR
					|| code == ErrorCode.CONFIG_ERROR)
				return;
			controller.handler.sendEmptyMessage(MSG_ON_GET_DEFAULT_AD);
		}

		@Override
		public void onSessionCreated() {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;
			if (controller.debug)
				Logger.d(TAG, "onSessionCreated", null);
			controller.handler.sendEmptyMessage(MSG_ON_CREATE_SESSION_AND_SDKS);
		}

		@Override
		public void onObtainSdklist() {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;
			controller.handler.sendEmptyMessage(MSG_ON_CREATE_SESSION_AND_SDKS);
		}

		@Override
		public void onFailToObtainSdklist(ErrorCode code) {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;
			Logger.i(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "获取平台列表失败(准备获取默认广告):" + code, null);
			if (code == ErrorCode.NO_DEFAULT_ERROR)
				return;
			controller.handler.sendEmptyMessage(MSG_ON_GET_DEFAULT_AD);
		}
	}

	/**
	 * Read when the session configuration and the adapter are built, so it must be set before
	 * start().
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Keeps the default values of getCacheBeforeStarting and needToObtainSdklist. This differs
	 * from recreateSession and requestSharedSdks, which turn both off.
	 */
	private void initSession() {
		sessionManager = RefreshedSessionManager.getInstance(getContext());
		RefreshedSessionManager.SessionConfiguration sessionConfig = sessionManager
				.getDefaultSessionConfiguration();
		sessionConfig.adType = getAdType();
		sessionConfig.sessionListener = new SessionCallback(this);
		sessionConfig.debug = debug;
		sessionManager.createSession(sessionConfig);
	}

	/**
	 * Used after the host SDK reports session expiry. It disables the cache and SDK-list steps, so
	 * only the session is renewed. Success leads back to doAfterCreatingSession, which makes the
	 * controller valid again.
	 */
	private void recreateSession() {
		sessionManager = RefreshedSessionManager.getInstance(getContext());
		RefreshedSessionManager.SessionConfiguration sessionConfig = sessionManager
				.getDefaultSessionConfiguration();
		sessionConfig.getCacheBeforeStarting = false;
		sessionConfig.needToObtainSdklist = false;
		sessionConfig.adType = getAdType();
		sessionConfig.sessionListener = new SessionCallback(this);
		sessionConfig.debug = debug;
		sessionManager.reCreateSession(sessionConfig);
	}

	/**
	 * Called when the adapter has no next ad. The configuration comes from the sessionManager
	 * field set in initSession, so start() must have run; no debug flag is set here. Its outcome
	 * arrives through a fresh SessionCallback.
	 */
	private void requestSharedSdks() {
		RefreshedSessionManager manager = RefreshedSessionManager
				.getInstance(getContext());
		RefreshedSessionManager.SessionConfiguration sessionConfig = sessionManager
				.getDefaultSessionConfiguration();
		sessionConfig.getCacheBeforeStarting = false;
		sessionConfig.needToObtainSdklist = false;
		sessionConfig.adType = getAdType();
		sessionConfig.sessionListener = new SessionCallback(this);
		manager.requestSharedSdks(sessionConfig);
	}

	private void notifyControllerValid(boolean isValid) {
		isControllerValid = isValid;
	}

	private boolean isControllerValid() {
		return isControllerValid;
	}

	private void notifyWindowActiveStatus(boolean isActive) {
		windowActive = isActive;
	}

	private boolean isWindowActive() {
		return windowActive;
	}

	private void recordTimeWindowActive() {
		timeWindowActive = System.currentTimeMillis();
	}

	private void recordAdShowedTimeBeforeInactive() {
	}

	private long getTimeWindowActive() {
		return timeWindowActive;
	}

	/**
	 * Removes only the pending switch message; queued receive and failure messages still run.
	 */
	public void cancelRefreshTimer() {
		handler.removeMessages(MSG_SWITCH_NEXT_AD);
	}

	public void notifyWindowActive(boolean isActive) {
		// The window state changes before scheduling because scheduleRefreshTimerIfEnabled checks
		// it.
		notifyWindowActiveStatus(isActive);
		if (isActive) {
			recordTimeWindowActive();
			scheduleRefreshTimerIfEnabled();
		} else {
			// When the window goes inactive, the pending switch is dropped, so ads are not rotated
			// while off screen.
			cancelRefreshTimer();
		}
	}

	/**
	 * The platform key is the SDK enum name in lower case; for example, IMOBILE gives "imobile".
	 * It throws if ad is null or the SDK code has no enum, so callers wrap it in try.
	 */
	private StaticsManager.StaticsBean getStaticsBean(AdWrapper ad) {
		int sdkCode = ad.getAd().getSdkCode();

		StaticsManager.StaticsBean staticsBean = new StaticsManager.StaticsBean();
		staticsBean.setAdType(getAdType());
		staticsBean.setLabel(label);
		staticsBean.setPlmKey(SdkEnum.getSdkEnum(sdkCode).name().toLowerCase());
		staticsBean.setRequestTime(System.currentTimeMillis());
		staticsBean.setRuntime(ad.getReqConsumedTime());
		staticsBean.setTaskId(ad.getTaskId());
		return staticsBean;
	}

	/**
	 * Counts a click only for the ad currently shown; with nothing shown, it does nothing.
	 */
	public void notifyViewClick() {
		AdWrapper receivedAd = getReceivedAd();
		if (receivedAd != null) {
			try {
				StaticsManager.StaticsBean staticsBean = getStaticsBean(receivedAd);
				StaticsManager.getInstance(getContext()).countClick(staticsBean);
			} catch (Exception e) {
				Logger.e(TAG, "notifyViewClick error occur:  ", e);
			}
		}
	}

	private void scheduleRefreshTimerIfEnabled() {
		if (!isControllerValid()) {
			if (debug) {
				Logger.i(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "AdController is not valid,do nothing.", null);
			}
			return;
		}
		if (!isWindowActive()) {
			if (debug) {
				Logger.i(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "Window is not active,do nothing.", null);
			}
			return;
		}

		// 如果是弹窗广告 判断是否在前台 若不在，终止定时器
		if (getAdType() == AdType.POPUP
				&& !MetaHelper.isApplicationFront(getContext())) {
			if (debug) {
				Logger.i(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "Applicaion is nor running foreground,do nothing(popup).",
						null);
			}
			return;
		}

		// The delay is what remains of the ad's play time since it was shown. Example: a play time
		// of 30 s and a show 12 s ago give total 12000 and playTime 30000, so the delay is 18000
		// ms. A show 40 s ago gives a delay of 0.
		AdWrapper adWrapper = getReceivedAd();
		long delayTime = 0;
		if (adWrapper == null) {
			if (debug) {
				Logger.i(
						TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "No ad received at the moment,so fetch ad right now.",
						null);
			}
		} else {
			long total, beforeInactive, afterInactive, playTime;

			afterInactive = System.currentTimeMillis()
					- adWrapper.getShowTimeAt();
			// Always 0 here, so total equals the time elapsed since the ad was shown.
			beforeInactive = 0;

			total = beforeInactive + afterInactive;
			// The play time is in seconds. Multiplying by 1000L does the math in long
			// milliseconds.
			playTime = adWrapper.getPlayTime() * 1000L;

			delayTime = playTime > total ? playTime - total : 0;

			if (debug) {
				Logger.i(TAG, String.format(
						"[scheduleRefreshTimerIfEnabled]BeforeInactive:%d,AfterInactive:%d,total:%d,playTime:%d",
						beforeInactive, afterInactive, total, playTime), null);
			}
		}

		doScheduleRefreshTimerIfEnabled(delayTime);
	}

	/**
	 * Cancels before sending, so at most one switch message is ever pending.
	 */
	private void doScheduleRefreshTimerIfEnabled(long delayTime) {
		if (debug) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "Schedule next ad ,delay Time:" + delayTime, null);
		}
		cancelRefreshTimer();
		handler.sendEmptyMessageDelayed(MSG_SWITCH_NEXT_AD, delayTime);
	}

	/**
	 * Does not check for null; callers set receivedAd first. The show time stored here is what
	 * scheduleRefreshTimerIfEnabled measures from.
	 */
	protected void showAd() {
		if (isControllerValid) {
			AdWrapper adWrapper = getReceivedAd();
			adWrapper.showAd();
			adWrapper.setShowTimeAt(System.currentTimeMillis());

			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "展示广告:" + SdkEnum.getSdkEnum(adWrapper.getAd().getSdkCode()),
					null);
		}
	}

	/**
	 * With nothing shown, the new ad is shown directly. Otherwise it replaces the current ad only
	 * when getNotifyingTimes() is at most 1; if not, the current ad stays and no new timer is set.
	 * An impression is counted in every case, even when no switch happens.
	 */
	private void switchNextAdIfNecessary(AdWrapper ad) {
		try {
			AdWrapper adWrapper = getReceivedAd();
			if (adWrapper == null) {
				setReceivedAd(ad);
				showAd();
				scheduleRefreshTimerIfEnabled();
			} else if (ad.getAd().getNotifyingTimes() <= 1) {
				setReceivedAd(ad);
				showAd();
				// The old ad is destroyed only after the new one is shown, so the slot is never
				// left empty in between.
				adWrapper.destroyAd();
				scheduleRefreshTimerIfEnabled();
			}
		} catch (Exception e) {
			Logger.e(TAG, "switchNextAdIfNecessary Error!", e);
		}

		try {
			StaticsManager.StaticsBean staticsBean = getStaticsBean(ad);
			StaticsManager.getInstance(getContext()).countImpression(staticsBean);
		} catch (Exception e) {
			Logger.e(TAG, "Show ad error occur:  ", e);
		}
	}

	/**
	 * Hook, empty here. It receives the view of an IMOBILE ad when that ad is requested, before it
	 * has loaded.
	 */
	protected void preShowAd(View view) {

	}

	/**
	 * Supplied by subclasses; it drives the session configuration, the adapter, statistics and the
	 * popup foreground check.
	 */
	protected abstract AdType getAdType();

	private static class MHandler extends Handler {

		/**
		 * Volatile because destroyAd sets it. Once it is true, every later message is dropped,
		 * whatever its code.
		 */
		volatile boolean exit = false;
		private final WeakReference<AdController> controllerRef;

		public MHandler(AdController controller) {
			controllerRef = new WeakReference<AdController>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			AdController controller = controllerRef.get();
			if (controller == null) {
				Logger.i(TAG, "AdController reference is null,maybe AdController is destroy!", null);
				return;
			}

			if (exit) {
				Logger.i(TAG, "AdController destroy(app exit),so do nothing.", null);
				return;
			}

			switch (msg.what) {
			case MSG_ON_CREATE_SESSION_AND_SDKS:
				if (controller.debug)
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "创建session和（或）获取广告平台成功，开始请求下一个广告.", null);
				controller.doAfterCreatingSession();
				break;
			case MSG_ON_GET_DEFAULT_AD:
				if (controller.debug)
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取默认广告.", null);
				controller.doOnFaillingSession();
				break;
			case MSG_SWITCH_NEXT_AD:
				if (controller.debug)
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取下一个平台的广告.", null);
				controller.intentToSwitchNextAd();
				break;
			case MSG_ON_RECEIVE_AD:
				AdWrapper ad = (AdWrapper) msg.obj;
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "接收到广告:" + SdkEnum.getSdkEnum(ad.getAd().getSdkCode()),
						null);
				controller.switchNextAdIfNecessary(ad);
				break;
			case MSG_ON_RECEIVE_AD_FAILED:
				AdWrapper failedAdWrapper = (AdWrapper) msg.obj;
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取广告失败:"
						+ SdkEnum.getSdkEnum(failedAdWrapper.getAd().getSdkCode()),
						null);
				controller.intentToSwitchNextAd(failedAdWrapper);
				break;
			case MSG_ON_SESSION_EXPIRES:
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session失效，重新获取session", null);
				// The pending switch is removed and the controller is marked invalid before the
				// session is rebuilt. While it is invalid, both intentToSwitchNextAd overloads and
				// showAd do nothing, until doAfterCreatingSession or doOnFaillingSession marks it
				// valid again.
				removeMessages(MSG_SWITCH_NEXT_AD);
				controller.notifyControllerValid(false);
				controller.recreateSession();
				break;
			// Only removes the pending switch, so rotation stops until something schedules the
			// timer again.
			case MSG_ON_NO_ADS:
				removeMessages(MSG_SWITCH_NEXT_AD);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Timer path. If nothing is shown, or the adapter's next SDK differs from the current one, the
	 * next ad becomes requestedAd; its result comes back through MenueListener. If the next SDK is
	 * the same, no switch happens: the timer restarts for the full play time (20 s gives 20000 ms)
	 * and a request is counted for the ad on screen.
	 */
	protected void intentToSwitchNextAd() {
		if (!isControllerValid)
			return;
		try {
			AdWrapper oldAd = getReceivedAd();
			if (oldAd == null
					|| (!viewAdapter.checkNextSame(oldAd.getAd().getSdkCode()))) {
				AdWrapper newAdWrapper = viewAdapter.getNextAd();
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取下一个平台的广告."
						+ (newAdWrapper != null ? SdkEnum
								.getSdkEnum(newAdWrapper.getAd().getSdkCode())
								: null), null);
				if (newAdWrapper == null) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取下一个平台的广告,平台列表为空，获取平台列表.", null);
					// An empty platform list triggers a shared SDK request instead of a switch.
					requestSharedSdks();
				} else {
					requestedAd = newAdWrapper;
					if (newAdWrapper.getAd().getSdkCode() == SdkEnum.IMOBILE
							.getSdkCode()) {
						View v = (View) newAdWrapper.getAd().getView();
						preShowAd(v);
					}
				}
			} else {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取下一个平台的广告,平台列表不为为空，但是与现在展示的平台相同，不切换.", null);
				doScheduleRefreshTimerIfEnabled(oldAd.getPlayTime() * 1000L);
				StaticsManager.StaticsBean staticsBean = getStaticsBean(oldAd);
				StaticsManager.getInstance(getContext()).countRequest(staticsBean);
			}
		} catch (Exception e) {
			Logger.e(TAG, "intentToSwitchNextAd Error!", e);
		}
	}

	/**
	 * Failure path. The failed ad is destroyed first, then the adapter is asked for the next ad
	 * using the failed ad. The chain ends when nothing remains and the failed ad was in DEFAULT
	 * state with too many failures; in that case no timer or SDK request follows.
	 */
	protected void intentToSwitchNextAd(AdWrapper failedAdWrapper) {
		if (!isControllerValid)
			return;
		try {
			failedAdWrapper.destroyAd();
			AdWrapper oldAd = getReceivedAd();
			if (oldAd == null
					|| (!viewAdapter.checkNextSame(oldAd.getAd().getSdkCode(),
							failedAdWrapper))) {
				AdWrapper newAdWrapper = viewAdapter.getNextAd(failedAdWrapper);
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取跳转平台的广告."
						+ (newAdWrapper != null ? SdkEnum
								.getSdkEnum(newAdWrapper.getAd().getSdkCode())
								: null), null);
				if (newAdWrapper == null) {
					SdkEnum sdkEnum = SdkEnum.getSdkEnum(failedAdWrapper
							.getAd().getSdkCode());
					// Strictly greater: with a maximum of 3, three failures still allow an
					// SDK-list request, and four end the chain.
					boolean defaultFailedTooOften = sdkEnum.getFailedTimes(getAdType()) > sdkEnum.getMaxFaildCount();
					if (failedAdWrapper.getAdState() == AdWrapper.AdState.DEFAULT && defaultFailedTooOften) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取跳转平台的广告,平台列表为空，失败广告为默认（超过次数）,终止.",
								null);
						// newAdWrapper is null on this path, so the check passes whenever
						// requestedAd is non-null, even if it is the ad being shown.
						if (requestedAd != null
								&& (receivedAd == null || receivedAd != newAdWrapper))
							requestedAd.destroyAd();
						return;
					}
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取跳转平台的广告,平台列表为空，获取平台列表.", null);
					requestSharedSdks();
				} else {
					requestedAd = newAdWrapper;
				}
			} else {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取跳转平台的广告，但是与现在展示的平台相同，不跳转.", null);
				// Uses the failed ad's play time, but the request statistic goes to the ad
				// currently shown.
				doScheduleRefreshTimerIfEnabled(failedAdWrapper.getPlayTime() * 1000L);
				StaticsManager.StaticsBean staticsBean = getStaticsBean(oldAd);
				StaticsManager.getInstance(getContext()).countRequest(staticsBean);
			}
		} catch (Exception e) {
			Logger.e(TAG, "intentToSwitchNextAd Error:  ", e);
		}

	}

	private void setReceivedAd(AdWrapper ad) {
		receivedAd = ad;
	}

	// 当前展示的广告
	protected AdWrapper getReceivedAd() {
		return receivedAd;
	}

	/**
	 * Holds the controller weakly and forwards only callbacks for the current requestedAd,
	 * compared by identity. Results from earlier, replaced requests are logged and ignored.
	 */
	static class MenueListener implements ViewAdapter.AdWrapperCallback {

		WeakReference<AdController> controllerRef;

		MenueListener(AdController controller) {
			controllerRef = new WeakReference<AdController>(controller);
		}

		@Override
		public void onReceiveAd(AdWrapper adWrapper) {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;

			AdWrapper newAdDelegate = controller.requestedAd;

			if (controller.debug) {
				Logger.i(TAG, "接受到广告，获取的广告:" + adWrapper);
				Logger.i(TAG, "接受到广告,当前请求的广告:" + newAdDelegate);
				Logger.i(TAG, "接受到广告,请求广告是否相等:"
						+ (newAdDelegate == adWrapper));
			}
			if (newAdDelegate == adWrapper) {
				Message msg = new Message();
				msg.what = MSG_ON_RECEIVE_AD;
				msg.obj = adWrapper;
				controller.handler.sendMessage(msg);
			} else {
				if (controller.debug)
					Logger.e(TAG, "接受到广告,请求广告和接收的广告不想等", null);
			}
		}

		@Override
		public void onFailToReceiveAd(AdWrapper adWrapper, WrappedError errorCode) {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;

			AdWrapper newAdDelegate = controller.requestedAd;
			if (controller.debug) {
				Logger.i(TAG, "接受广告失败，获取的失败广告:" + adWrapper);
				Logger.i(TAG, "接受广告失败,当前请求的广告:" + newAdDelegate);
				Logger.i(TAG, "接受广告失败,请求广告是否相等:"
						+ (newAdDelegate == adWrapper));
			}

			if (newAdDelegate == adWrapper) {
				ErrorCode ec = errorCode.getErrorCode();
				int code = adWrapper.getAd().getSdkCode();
				int hostCode = SdkEnum.getHostSdk().getSdkCode();
				// Only session expiry reported by the host SDK rebuilds the session; every other
				// failure, including expiry reported by another SDK, goes to the failover path.
				if (code == hostCode
						&& ec == ErrorCode.SERVER_SESSION_EXPIRES) {
					Message msg = new Message();
					msg.what = MSG_ON_SESSION_EXPIRES;
					msg.obj = adWrapper;
					controller.handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_ON_RECEIVE_AD_FAILED;
					msg.obj = adWrapper;
					controller.handler.sendMessage(msg);
				}
			} else {
				if (controller.debug)
					Logger.e(TAG, "接受广告失败,请求广告和接收的广告不想等", null);
			}
		}

		@Override
		public void onNoSdk() {
			AdController controller = controllerRef.get();
			if (controller == null)
				return;
			Message msg = new Message();
			msg.what = MSG_ON_NO_ADS;
			controller.handler.sendMessage(msg);
		}

	}

	/**
	 * Marks the controller invalid first, so code paths already running stop switching. The loop
	 * removes codes MSG_CODE_BASE+0 through +4, and the exit flag makes the handler drop any other
	 * code still queued. Each ad is destroyed in its own try, so a failure in one does not skip
	 * the other or the adapter.
	 */
	public void destroyAd() {
		notifyControllerValid(false);
		if (handler != null) {
			handler.exit = true;
			for (int i = 0; i < 5; i++)
				handler.removeMessages(MSG_CODE_BASE + i);
		}
		try {
			if (requestedAd != null)
				requestedAd.destroyAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (receivedAd!=null)
				receivedAd.destroyAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (viewAdapter != null) {
			viewAdapter.destroy();
		}

		if (debug)
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "Destroy AdController ", null);
	}

	protected Context getContext() {
		return adLayout.getContext();
	}

	/**
	 * Passes the back press to Chartboost only when the shown ad's view object is a Chartboost
	 * instance. Otherwise it returns false, so the caller handles back itself.
	 */
	public boolean onBackClick() {
		if (debug)
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "Back click.", null);
		AdWrapper adWrapper = getReceivedAd();
		if (adWrapper != null) {
			Object object = adWrapper.getAd().getView();
			if (object != null && (object instanceof Chartboost)) {
				Chartboost cb = (Chartboost) object;
				return cb.onBackPressed();
			}
		}
		return false;
	}
}
