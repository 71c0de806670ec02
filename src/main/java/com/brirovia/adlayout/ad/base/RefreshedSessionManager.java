/*
 * Manages an ad-layout session. It parses a bundled asset that lists ad platforms and default
 * platform codes, obtains a server session (from a database cache or by HTTP POST), then fetches
 * the platform list for each ad type and keeps it in memory. Network and file work runs on
 * ThreadPoolHelper workers. Results come back as Messages to a SessionHandler, which updates the
 * singleton's state on the handler's thread and calls the caller's SessionListener. The usual
 * chain is createSession, then InitTask (when config or default code is missing), then
 * doAfterIniting, then EstablishSessionTask and/or RequestSdklistTask, whose callbacks chain the
 * next task or retry.
 */
package com.brirovia.adlayout.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brirovia.adlayout.ad.base.HttpTask.HttpListener;
import com.brirovia.adlayout.ad.bean.ConfiguredSdkListWrapper;
import com.brirovia.adlayout.ad.bean.ErrorCode;
import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.ad.bean.SdkBean;
import com.brirovia.adlayout.ad.bean.SessionMode;
import com.brirovia.adlayout.ad.bean.SessionResult;
import com.brirovia.adlayout.ad.bean.SessionResult.SessionStatus;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.DBAdapter;
import com.brirovia.adlayout.ad.util.HttpRequest;
import com.brirovia.adlayout.ad.util.HttpUtil;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.ad.util.SpAdapter;
import com.brirovia.adlayout.ad.util.ThreadPoolHelper;
import com.brirovia.adlayout.ad.util.URLConnectionRequest;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshedSessionManager {

	/**
	 * Log tag shared by every log call in the manager, its handler, callbacks and tasks.
	 */
	static final String TAG = GlobalConfiguration.LogConfig.DEFAULT_TAG;

	/**
	 * Lazily created singleton. It is written only inside the synchronized getInstance.
	 */
	static RefreshedSessionManager instance;

	/**
	 * Used for the database adapter, shared preferences, the assets read by InitTask and
	 * SessionMode. It is null if the first getInstance call passed no context, until setContext is
	 * called.
	 */
	private Context context;

	/* 全局session、sdklist、defaultSdk */
	private SessionResult sessionResult;

	/**
	 * Created lazily by createHandlerIfNessssary and nulled by destroy. Tasks and callbacks
	 * capture this reference when they are built, so work started before destroy keeps the old
	 * handler with its exit flag set.
	 */
	private SessionHandler handler;

	/* 一个广告类型对应一个默认广告代码 */
	private final Map<AdType, Integer> defaultAds = new HashMap<AdType, Integer>();

	/* 一个广告类型对应多个平台列表 */
	private final Map<AdType, Queue<SdkBean>> sharedSdks = new HashMap<AdType, Queue<SdkBean>>();

	/* 所有的平台列表 */
	private ConfiguredSdkListWrapper configedSdkListWrapper;

	/**
	 * The seven message codes 201 to 207 that SessionHandler dispatches on. Each carries a
	 * SessionInfomation in msg.obj.
	 */
	static final int MSG_CODE_BASE = 200;
	static final int MSG_ON_INIT_LOACL_KEYS = MSG_CODE_BASE + 1;
	static final int MSG_ON_FAIL_TO_LOACL_KEYS = MSG_CODE_BASE + 2;
	static final int MSG_ON_CREATE_SESSION_FAILED = MSG_CODE_BASE + 3;
	static final int MSG_ON_SESSION_CREATED = MSG_CODE_BASE + 4;
	static final int MSG_ON_OBTAIN_SDKLIST = MSG_CODE_BASE + 5;
	static final int MSG_ON_FAILE_TO_OBTAIN_SDKLIST = MSG_CODE_BASE + 6;
	static final int MSG_ON_SERVER_ERROR = MSG_CODE_BASE + 7;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private RefreshedSessionManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls ignore their argument. For example,
	 * getInstance(a) then getInstance(b) returns the manager holding a. Use setContext to replace
	 * it.
	 */
	public synchronized static RefreshedSessionManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new RefreshedSessionManager(context);
		}
		return instance;
	}

	/**
	 * Passes null, so if this is the first call the manager has no context until setContext is
	 * called.
	 */
	public synchronized static RefreshedSessionManager getInstance() {
		return getInstance(null);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 开始创建session；若尚未解析配置文件或者默认平台，先异步解析，再获取session或者平台列表
	 * 
	 * @param config
	 */
	public void createSession(SessionConfiguration config) {

		// Every debug branch in this class is gated on the per-request config.debug flag, not on a
		// global setting.
		if (config.debug) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
					+ "尝试创建会话.", null);
		}

		// The handler must exist before InitTask or any task is built, because each receives the
		// handler reference in its constructor.
		createHandlerIfNessssary();

		// Init runs when the platform config has never been parsed, or when no default code is
		// recorded for this ad type. Because of the second case, the first request for a new ad
		// type runs InitTask again even though the config is cached; InitTask then skips parsing
		// and only resolves the default.
		if (configedSdkListWrapper == null
				|| defaultAds.get(config.adType) == null) {

			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "未解析配置文件或者默认平台，开始解析配置文件，获取默认平台.", null);
			}

			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			// InitTask posts MSG_ON_INIT_LOACL_KEYS on success. The handler stores the results and
			// calls doAfterIniting, rejoining the same path as the else branch.
			pool.submit(new InitTask(config, handler));
		} else {

			// Config and default are already known, so the session and list checks run
			// synchronously on the caller's thread.
			doAfterIniting(config);
		}
	}

	/**
	 * Copies the current session ID into the host SdkEnum keys only when those keys are null or
	 * the first key is empty. Any exception, including one from the debug logging, is logged and
	 * ends the check without affecting the caller.
	 */
	private void checkAndSetSession(SessionConfiguration config) {

		try {
			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session状态:"
						+ this.getSessionResult(), null);
			}

			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "session状态:"
						+ SdkEnum.getHostSdk().getKeys()[0], null);
			}

			SdkEnum host = SdkEnum.getHostSdk();
			String[] keys = host.getKeys();
			// An existing non-empty first key is kept even if it differs from the current session
			// ID; MSG_ON_SESSION_CREATED is what overwrites it.
			if (keys == null || TextUtils.isEmpty(keys[0])) {
				host.setKeys(new String[] { this.getSessionResult()
						.getSessionID() });
			}

		} catch (Exception e) {
			Logger.e(TAG, "Check Session Error!", e);
		}

	}

	/**
	 * Three outcomes. A NORMAL session with a non-empty list for this ad type notifies the
	 * listener at once. A NORMAL session without a list fetches one. A null or non-NORMAL session
	 * starts session creation, which may chain the list fetch.
	 */
	private void doAfterIniting(SessionConfiguration config) {

		if (this.getSessionResult() != null
				&& this.getSessionResult().getSessionStatus() == SessionStatus.NORMAL) {

			// sharedSdks is final and never null, so this condition amounts to a missing or empty
			// queue for the ad type.
			if (sharedSdks == null
					|| sharedSdks.get(config.adType) == null
					|| sharedSdks.get(config.adType).size() == 0) {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "session正常.没有获取到平台列表，从服务器获取平台列表.", null);
				}

				// Host keys are synced before the list request is submitted.
				checkAndSetSession(config);

				doObtainSdk(config);

			} else {

				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "session正常，并且已经获取到平台列表，获取平台列表成功："
									+ sharedSdks.get(config.adType), null);
				}

				checkAndSetSession(config);

				// Runs on whatever thread called doAfterIniting: the createSession caller, or the
				// handler thread after init.
				config.sessionListener.onObtainSdklist();
			}
		} else {

			if (config.debug) {
				Logger.d(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "session为空或者失效，从服务器获取session.", null);
			}

			// The session request uses this same config. Its needToObtainSdklist decides whether a
			// list fetch follows.
			doCreateSession(config);
		}
	}

	/**
	 * Builds a fresh list-request config with retryCount 0, so only one attempt is made. debug is
	 * not copied and stays false. The session ID comes from the current sessionResult; without
	 * one, the failure is only logged here and no listener callback fires.
	 */
	private void doObtainSdk(SessionConfiguration config) {

		try {
			ObtainSdklistConfiguration config2 = getDefaultObtainSdklistConfiguration();
			config2.adType = config.adType;
			config2.url = "http://api.example/AdlayoutBossWeb/platform/getPlatform.do";
			config2.session = this.getSessionResult().getSessionID();
			config2.sessionListener = config.sessionListener;

			RequestSdklistTask task = new RequestSdklistTask(config2,
					new SdklistCallback(handler));
			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			pool.submit(task);
		} catch (Exception e) {
			Logger.e(TAG, "Create Session Error!", null);
		}

	}

	/**
	 * Writes the session URL into the caller's config object. The EstablishSessionTask constructor
	 * links the new SessionCallback back to the task through previousTask.
	 */
	private void doCreateSession(SessionConfiguration config) {

		ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
		config.url = "http://api.example/AdlayoutBossWeb/user/createUserSession.do";

		EstablishSessionTask establishSessionTask = new EstablishSessionTask(
				config, new SessionCallback(handler));
		pool.submit(establishSessionTask);
	}

	/**
	 * 强制重新获取session
	 * 
	 * @param config
	 */
	public void reCreateSession(SessionConfiguration config) {
		// Resets both times on the cached result in place, then runs the normal createSession
		// path. Whether the result still counts as NORMAL is decided by
		// SessionResult.getSessionStatus().
		if (this.getSessionResult() != null) {
			this.getSessionResult().setExpireTime(0);
			this.getSessionResult().setCreatedTime(0);
		}
		this.createSession(config);
	}

	public SessionResult getSessionResult() {
		return sessionResult;
	}

	private void setSessionResult(SessionResult sessionResult) {
		this.sessionResult = sessionResult;
	}

	/**
	 * Returns the live queue, not a copy. Callers that remove entries change what doAfterIniting
	 * sees, and once the queue is empty the next createSession fetches a new list.
	 */
	public Queue<SdkBean> getSharedSdks(AdType adType) {
		return sharedSdks.get(adType);
	}

	/**
	 * Appends rather than replaces. If the queue for the type already holds 2 entries and a new
	 * list has 3, the result holds 5.
	 */
	private void addSharedSdks(AdType adType, Queue<SdkBean> sdks) {

		Queue<SdkBean> sharedSdk = sharedSdks.get(adType);

		if (sharedSdk == null) {
			sharedSdk = new LinkedBlockingQueue<SdkBean>();
		}
		// The put runs in both cases; for an existing queue it stores the same object again.
		sharedSdks.put(adType, sharedSdk);
		sharedSdk.addAll(sdks);
	}

	/**
	 * These accessors synchronize on the manager because InitTask reads the wrapper from a pool
	 * thread while the handler thread writes it.
	 */
	public synchronized ConfiguredSdkListWrapper getConfiguredSdkListWrapper() {
		return configedSdkListWrapper;
	}

	public synchronized void setConfiguredSdkListWrapper(
			ConfiguredSdkListWrapper configedSdkListWrapper) {
		this.configedSdkListWrapper = configedSdkListWrapper;
	}

	/**
	 * Returns null when no default is recorded for the type. createSession relies on that null to
	 * trigger init.
	 */
	public synchronized Integer getDefaultAd(AdType adType) {
		return defaultAds.get(adType);
	}

	public synchronized void setDefaultAd(AdType adType, Integer defCode) {
		defaultAds.put(adType, defCode);
	}

	/**
	 * Clears the parsed config, session and lists, stops the handler, shuts down the thread pool
	 * and resets SdkEnum. Any exception is logged and swallowed.
	 */
	public void destroy() {
		try {
			// The wrapper field is nulled only when its list is non-null.
			if (configedSdkListWrapper != null
					&& configedSdkListWrapper.getSdklist() != null) {
				configedSdkListWrapper.getSdklist().clear();
				configedSdkListWrapper = null;
			}
			sessionResult = null;

			if (sharedSdks != null) {
				sharedSdks.clear();
			}
			
			if (handler != null) {
				// The exit flag is read by handleMessage, both callbacks and InitTask, so work
				// still running on pool threads drops its result instead of posting it.
				handler.exit = true;
				// For i from 0 to 6 this removes codes 200 through 206. Any other queued message
				// is still dropped by the exit check in handleMessage.
				for (int i = 0; i < MSG_ON_SERVER_ERROR - MSG_CODE_BASE; i++) {
					handler.removeMessages(MSG_CODE_BASE + i);
				}
				// The next createHandlerIfNessssary builds a fresh handler with exit false, while
				// old callbacks keep the stopped instance.
				handler = null;
			}
			ThreadPoolHelper.getInstance().shutdown();
			SdkEnum.destroy();
			Logger.d(TAG, " Destroy SessionManager ", null);
		} catch (Exception e) {
			Logger.e(TAG, " Destroy SessionManager Error ", e);
		}
	}

	/**
	 * 从服务器获取平台列表；请求成功后，通过listener回调
	 * 
	 */
	public void requestSharedSdks(SessionConfiguration config) {
		// Skips createSession's config and session checks and requests the list directly, so it
		// needs a session result to be present already.
		createHandlerIfNessssary();
		doObtainSdk(config);
	}

	/**
	 * Android's no-argument Handler constructor binds to the calling thread's Looper. So the first
	 * thread to call createSession or requestSharedSdks decides where every handleMessage runs,
	 * and that thread must have a Looper.
	 */
	private synchronized void createHandlerIfNessssary() {
		if (handler == null) {
			handler = new SessionHandler(this);
		}
	}

	/**
	 * Static, and holds the manager only through a weak reference, so queued messages do not keep
	 * the manager reachable.
	 */
	static class SessionHandler extends Handler {

		WeakReference<RefreshedSessionManager> managerRef;

		/**
		 * Volatile because destroy writes it while pool threads read it in callbacks and InitTask.
		 */
		volatile boolean exit = false;

		SessionHandler(RefreshedSessionManager manager) {
			super();
			this.managerRef = new WeakReference<RefreshedSessionManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			RefreshedSessionManager sessionManager = managerRef.get();
			if (sessionManager == null) {
				return;
			}
			if (exit) {
				return;
			}
			SessionInfomation info = null;

			switch (msg.what) {
			// Stores the new session and writes its ID into both the wrapper's host keys and the
			// host SdkEnum keys, then runs the chained task or notifies. Init has always set the
			// wrapper before a session request is made; any exception here is logged.
			case MSG_ON_SESSION_CREATED:
				try {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "session创建成功.", null);

					info = (SessionInfomation) msg.obj;
					SessionResult sessionResult = ((SessionResult) info.data);

					sessionManager.setSessionResult(sessionResult);

					ConfiguredSdkListWrapper w = sessionManager.getConfiguredSdkListWrapper();
					w.setHostSdkKeys(new String[] { sessionResult.getSessionID() });
					SdkEnum host = SdkEnum.getHostSdk();
					host.setKeys(new String[] { sessionResult.getSessionID() });

					// data2 is SessionCallback.nextTask. It is a RequestSdklistTask when a list is
					// needed, the same EstablishSessionTask when the session was expiring, or
					// null.
					SessionTask nextTask = (SessionTask) info.data2;
					if (nextTask != null) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "session创建成功，尝试获取平台列表.", null);
						// In the expiring case this resubmits session creation with the cache
						// disabled, so the result just stored is replaced when the new one
						// arrives.
						nextTask.execute();
					} else {
						// The listener hears onSessionCreated only when nothing is chained. With a
						// list task chained, it receives onObtainSdklist or onFailToObtainSdklist
						// instead.
						info.config.sessionListener.onSessionCreated();
					}
				} catch (Exception e) {
					Logger.e(TAG, "Error Occur When Session Created!", e);
				}
				break;
			case MSG_ON_CREATE_SESSION_FAILED:

				try {
					Logger.e(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "session创建失败.", null);

					info = (SessionInfomation) msg.obj;
					BaseSessionConfiguration config2 = info.config;
					ErrorCode error = null;

					ConfiguredSdkListWrapper.ConfiguredSdk hostSdk = sessionManager
							.getConfiguredSdkListWrapper().getHostSdk();
					Integer defaultAd = sessionManager.getDefaultAd(config2.adType);

					// When the host platform is also the default for this ad type, the error is
					// reported as NO_DEFAULT_ERROR; otherwise the carried code is passed on. For
					// example, host code 1 with default 1 gives NO_DEFAULT_ERROR, and with default
					// 3 gives the original error.
					if (hostSdk.getSdkCode() != defaultAd.intValue()) {
						error = (ErrorCode) info.data;
					} else {
						error = ErrorCode.NO_DEFAULT_ERROR;
					}
					config2.sessionListener.onFailToCreateSession(error);
				} catch (Exception e) {
					Logger.e(TAG, "Error Occur When Session Create Fail!", e);
				}
				break;
			// Any init failure reaches the listener as CONFIG_ERROR. The wrapped exception is only
			// logged, and only in debug.
			case MSG_ON_FAIL_TO_LOACL_KEYS:
				info = (SessionInfomation) msg.obj;
				BaseSessionConfiguration config = info.config;
				Exception e = (Exception) info.data;

				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "解析配置文件或者默认平台失败.", e);
				}

				config.sessionListener
						.onFailToCreateSession(ErrorCode.CONFIG_ERROR);
				break;
			// Stores the parsed wrapper and overwrites the default code for the type, then
			// continues with doAfterIniting on the handler thread.
			case MSG_ON_INIT_LOACL_KEYS:

				info = (SessionInfomation) msg.obj;
				ConfiguredSdkListWrapper configuredSdkListWrapper = (ConfiguredSdkListWrapper) info.data;
				SessionConfiguration c = (SessionConfiguration) info.config;
				sessionManager.setConfiguredSdkListWrapper(configuredSdkListWrapper);
				Integer defAd = (Integer) info.data2;
				sessionManager.setDefaultAd(c.adType, defAd);

				if (c.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "解析配置文件或者默认平台成功，开始获取session或者平台列表.", null);
				}

				sessionManager.doAfterIniting(c);
				break;

			case MSG_ON_FAILE_TO_OBTAIN_SDKLIST:
				info = (SessionInfomation) msg.obj;
				ErrorCode errorCode = (ErrorCode) info.data;
				BaseSessionConfiguration config3 = info.config;
				
				// An expired session triggers a full recreate with a fresh default config: one
				// attempt, cache off, list required. Only the ad type and listener are carried
				// over; debug is not.
				if (errorCode == ErrorCode.SERVER_SESSION_EXPIRES) {

					if (config3.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "当前获取平台任务失败，session失效，重新获取session和平台列表", null);
					}

					SessionConfiguration defConfig = sessionManager.getDefaultSessionConfiguration();
					defConfig.adType = config3.adType;
					defConfig.getCacheBeforeStarting = false;
					defConfig.sessionListener = config3.sessionListener;

					// Goes through createSession again, so the list fetch follows the new session
					// through the needToObtainSdklist chain.
					sessionManager.reCreateSession(defConfig);

				} else {
					if (config3.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "当前获取平台任务失败，任务结束", null);
					}

					// Every other list error ends the request with that code.
					config3.sessionListener.onFailToObtainSdklist(errorCode);
				}

				break;
			case MSG_ON_OBTAIN_SDKLIST:

				// info.data is the SessionInfomation built by decodeServerSdklist. Its data holds
				// the default platform code and its data2 holds the queue.
				info = (SessionInfomation) msg.obj;

				BaseSessionConfiguration config4 = info.config;

				if (config4.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "当前获取平台任务结束.", null);
				}

				if (info != null && config4 != null && config4.sessionListener != null) {

					SessionInfomation in = (SessionInfomation) info.data;

					Integer defCode = (Integer) in.data;
					// The server's default code overwrites the stored one even when the list turns
					// out empty.
					sessionManager.setDefaultAd(config4.adType, defCode);

					@SuppressWarnings("unchecked")
					Queue<SdkBean> sdkList = (Queue<SdkBean>) in.data2;
					// An empty list arrives here only after SdklistCallback has used up its
					// retries, and it is reported as SERVER_NO_AD.
					if (sdkList == null || sdkList.size() == 0) {
						config4.sessionListener
								.onFailToObtainSdklist(ErrorCode.SERVER_NO_AD);
					} else {
						sessionManager.addSharedSdks(config4.adType, sdkList);
						config4.sessionListener.onObtainSdklist();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Inner class, so it can reach the manager's config factory. previousTask must be set, through
	 * EstablishSessionTask.setSessionCallback, before either callback runs. nextTask is what
	 * MSG_ON_SESSION_CREATED executes.
	 */
	class SessionCallback implements HttpListener {

		private SessionHandler handler;

		SessionTask previousTask;

		SessionTask nextTask;

		public SessionCallback(SessionHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onReceiveData(Object data) {

			if (handler == null || handler.exit) {
				return;
			}

			try {
				// data is a SessionResult, either loaded from the cache or decoded from the
				// server.
				SessionConfiguration config = (SessionConfiguration) previousTask.config;
				SessionResult sessionResult = (SessionResult) data;
				SessionStatus status = sessionResult.getSessionStatus();

				if (SessionStatus.NORMAL == status) {

					if (config.needToObtainSdklist) {
						if (config.debug) {
							Logger.d(TAG,
									GlobalConfiguration.LogConfig.DEFAULT_PREFIX
											+ "获取session正常，获取平台列表", null);
						}

						// The chained list fetch gets its own config, with retryCount 0 and debug
						// copied from the session config.
						ObtainSdklistConfiguration config2 = getDefaultObtainSdklistConfiguration();
						config2.adType = config.adType;
						config2.url = "http://api.example/AdlayoutBossWeb/platform/getPlatform.do";
						config2.session = sessionResult.getSessionID();
						config2.sessionListener = config.sessionListener;
						config2.debug = config.debug;

						nextTask = new RequestSdklistTask(config2,
								new SdklistCallback(handler));
					} else {
						nextTask = null;
					}
				} else if (SessionStatus.PENDING_EXPIRED == status
						|| SessionStatus.EXPIRED == status) {

					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session正常，session失效或者即将失效，重新从服务器获取session", null);
					}

					// Reruns the same task after mutating its config in place. With the cache off,
					// getLocalData deletes the stored session, so the rerun must go to the server.
					config.needToObtainSdklist = true;
					config.getCacheBeforeStarting = false;
					nextTask = previousTask;
					nextTask.setConfig(config);
					nextTask.setSessionCallback(this);
				}

				// A status of EMPTY posts no message, so neither the listener nor a chained task
				// runs for it.
				if (SessionStatus.EMPTY != status) {
					SessionInfomation info = new SessionInfomation();
					info.config = config;
					info.data = sessionResult;
					info.data2 = nextTask;

					Message msg = handler.obtainMessage(
							MSG_ON_SESSION_CREATED, info);
					handler.sendMessage(msg);
				}

			} catch (MenueException e) {
				Logger.e(TAG, "onReceive,but decode Session Error!", e);
				onFailToReceiveData(e.getErrorCode());
			}
		}

		/**
		 * Connect errors and bad responses fail at once, without retry. Any other code, including
		 * null, counts an attempt and retries while requestedCount is below retryCount + 1. With
		 * retryCount 2, failures bring requestedCount to 1 and 2 (both retried), then 3 gives up.
		 */
		@Override
		public void onFailToReceiveData(ErrorCode errorCode) {
			if (handler == null || handler.exit) {
				return;
			}

			BaseSessionConfiguration config = previousTask.config;
			SessionInfomation info = new SessionInfomation();

			if (errorCode != null) {
				info.config = config;
				info.data = errorCode;

				switch (errorCode) {
				case SERVER_CONNECT_ERROR:
					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session失败，无法连接到服务器.", null);
					}
					Message msg = handler.obtainMessage(
							MSG_ON_CREATE_SESSION_FAILED, info);
					handler.sendMessage(msg);
					return;
				case SERVER_RESP_ERROR:
					if (config.debug) {
						Logger.d(TAG, "Server response error data!", null);
					}

					if (config.debug) {
						Logger.d(TAG,
								GlobalConfiguration.LogConfig.DEFAULT_PREFIX
										+ "获取session失败，服务器返回错误数据.", null);
					}

					Message msg2 = handler.obtainMessage(
							MSG_ON_CREATE_SESSION_FAILED, info);
					handler.sendMessage(msg2);
					return;
				case SERVER_SESSION_EXPIRES:
					break;
				case CONFIG_ERROR:
					break;
				default:
					break;
				}
			}
			// 重试判断
			config.requestedCount++;

			if (config.requestedCount < config.retryCount + 1) {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session失败，重新尝试.已经请求的次数："
									+ config.requestedCount, null);
				}
				nextTask = previousTask;
				nextTask.setConfig(config);
				nextTask.setSessionCallback(this);
				nextTask.execute();
			} else {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session失败，失败次数过多.已经请求的次数："
									+ config.requestedCount, null);
				}

				nextTask = null;

				info.config = config;
				// After the retries run out, the listener always sees SERVER_NETWORK_ERROR,
				// whatever the last code was.
				info.data = ErrorCode.SERVER_NETWORK_ERROR;

				Message msg = handler.obtainMessage(
						MSG_ON_CREATE_SESSION_FAILED, info);
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Plays the same role as SessionCallback for list requests; previousTask is set by
	 * RequestSdklistTask.setSessionCallback.
	 */
	class SdklistCallback implements HttpListener {

		private SessionHandler handler;

		SessionTask previousTask;

		SessionTask nextTask;

		public SdklistCallback(SessionHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onReceiveData(Object data) {
			BaseSessionConfiguration config = previousTask.config;

			if (handler == null || handler.exit) {
				return;
			}

			// data is the SessionInfomation from decodeSdklist, whose data2 is the platform queue.
			SessionInfomation original = (SessionInfomation) data;

			@SuppressWarnings("unchecked")
			Queue<SdkBean> sdkList = (Queue<SdkBean>) original.data2;

			if (sdkList != null && sdkList.size() != 0) {
				Logger.d(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表成功，列表不为空.", null);

				SessionInfomation info = new SessionInfomation();
				info.config = config;
				// The whole decoded SessionInfomation is nested as data, so the handler reads the
				// default code and queue from in.data and in.data2.
				info.data = data;

				Message msg = handler.obtainMessage(
						MSG_ON_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);

			} else {

				// An empty list counts as a failed attempt and follows the same retry rule as
				// onFailToReceiveData.
				config.requestedCount++;

				if (config.requestedCount < config.retryCount + 1) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表成功，但是列表为空，重新获取.", null);

					nextTask = previousTask;
					nextTask.setConfig(config);
					nextTask.setSessionCallback(this);
					nextTask.execute();
				} else {

					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表成功，但是列表为空，并且重试次数过多.", null);

					SessionInfomation info = new SessionInfomation();
					info.config = config;
					info.data = data;

					// When retries run out, the empty result is still posted as
					// MSG_ON_OBTAIN_SDKLIST, where the handler turns it into SERVER_NO_AD.
					Message msg = handler.obtainMessage(
							MSG_ON_OBTAIN_SDKLIST, info);
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onFailToReceiveData(ErrorCode errorCode) {

			if (handler == null || handler.exit) {
				return;
			}
			SessionInfomation info = new SessionInfomation();
			info.config = previousTask.config;

			info.data = errorCode;

			// Connect errors, bad responses and expired sessions are forwarded at once; the
			// handler turns an expired session into a session recreate.
			switch (errorCode) {
			case SERVER_CONNECT_ERROR:
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，无法连接到服务器.", null);
				Message msg = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg);
				return;
			case SERVER_RESP_ERROR:
				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，服务器返回错误数据.", null);

				Message msg2 = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg2);
				return;
			case SERVER_SESSION_EXPIRES:

				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，session失效，重新获取session和平台列表.", null);

				Message msg3 = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg3);
				return;

			default:
				break;
			}

			BaseSessionConfiguration config = previousTask.config;

			// Other codes, such as SERVER_NETWORK_ERROR, retry while requestedCount is below
			// retryCount + 1, then forward the last code.
			config.requestedCount++;

			if (config.requestedCount < config.retryCount + 1) {

				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，重新尝试，已经请求的次数："
								+ config.requestedCount, null);
				nextTask = previousTask;
				nextTask.setConfig(config);
				nextTask.setSessionCallback(this);
				nextTask.execute();

			} else {

				Logger.e(TAG,
						GlobalConfiguration.LogConfig.DEFAULT_PREFIX
								+ "获取平台列表失败，失败次数过多.已经请求的次数："
								+ config.requestedCount, null);

				info.data = errorCode;

				Message msg4 = handler.obtainMessage(
						MSG_ON_FAILE_TO_OBTAIN_SDKLIST, info);
				handler.sendMessage(msg4);
			}
		}
	}

	/**
	 * Base for the two HTTP tasks; url, listener and retData come from HttpTask. execute resubmits
	 * this same instance, so retries and chained runs share one config object and its
	 * requestedCount.
	 */
	class SessionTask extends HttpTask {

		protected BaseSessionConfiguration config;

		public SessionTask(String url, HttpListener listener) {
			super(url, listener);
		}

		/**
		 * Empty here; subclasses override it to point their callback's previousTask back at the
		 * task.
		 */
		protected void setSessionCallback(HttpListener callback) {
		};

		protected void setConfig(BaseSessionConfiguration config) {
			this.config = config;
		}

		void execute() {
			ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
			pool.submit(this);
		}
	}

	class EstablishSessionTask extends SessionTask {

		/**
		 * This constructor leaves config and the callback's previousTask unset.
		 */
		public EstablishSessionTask(String url, SessionCallback listener) {
			super(url, listener);
		}

		/**
		 * Sets config before linking the callback, so the callback can read previousTask.config.
		 */
		public EstablishSessionTask(SessionConfiguration config,
				SessionCallback listener) {
			super(config.url, listener);
			this.config = config;
			this.setSessionCallback(listener);
		}

		protected void setSessionCallback(HttpListener callback) {
			listener = callback;
			if (callback != null) {
				SessionCallback callback2 = (SessionCallback) callback;
				callback2.previousTask = this;
			}
		}

		@Override
		protected boolean getLocalData() throws MenueException {

			if (config.getCacheBeforeStarting) {

				DBAdapter adapter = DBAdapter
						.getInstance(RefreshedSessionManager.this.context);
				retData = adapter.getLastSession();

				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取session：从本地获取session：" + retData, null);
				}

				if (retData != null) {
					GlobalConfiguration.MenueAdConfig.refreshTimeLimit = SpAdapter.getRefreshTime(RefreshedSessionManager.this.context);
					return true;
				}

			} else {
				DBAdapter adapter = DBAdapter
						.getInstance(RefreshedSessionManager.this.context);
				adapter.cleanupSession();
			}
			return false;
		}

		/**
		 * Posts the device-description JSON. ConnectException is caught before IOException because
		 * it is a subclass; it maps to SERVER_CONNECT_ERROR, and other I/O failures map to
		 * SERVER_NETWORK_ERROR.
		 */
		@Override
		protected boolean getServerData() throws MenueException {
			JSONObject data = collectSessionMode();
			HttpRequest request = config.request;
			String retString = null;
			try {
				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取session：从服务器获取session，请求数据:" + data.toString(),
							null);
				}

				retString = request.postRequest(url, data.toString());

				if (config.debug) {
					Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
							+ "获取session：从服务器获取session,返回数据：" + retData, null);
				}

			} catch (ConnectException e) {
				throw new MenueException(ErrorCode.SERVER_CONNECT_ERROR,
						"Create Session Error due to Connect Exception!", e);
			} catch (IOException e) {
				throw new MenueException(ErrorCode.SERVER_NETWORK_ERROR,
						"Create Session Error due to network!", e);
			}

			try {
				// Parsing also persists the session, so the next cache-first request can return it
				// without a network call.
				retData = decodeAndSaveSession(retString);
			} catch (MenueException e) {
				throw e;
			}

			return true;
		}

		private String getSession() {
			SessionResult data = (SessionResult) retData;
			return data.getSessionID();
		}

		/**
		 * A JSONException is only printed, leaving a partially filled body that is still sent.
		 */
		private JSONObject collectSessionMode() {

			SessionMode sessionMode = new SessionMode(context);

			JSONObject ret = new JSONObject();
			try {
				ret.put("clientMac", sessionMode.getClientMac());
				ret.put("sdkKey", sessionMode.getSdkKey());
				ret.put("appID", sessionMode.getAppId());
				ret.put("clientVersion", sessionMode.getSdkVersion());
				ret.put("packageName", sessionMode.getAppName());
				ret.put("osName", sessionMode.getOsType());
				ret.put("osVersion", sessionMode.getOsVersion());
				ret.put("mobileBrand", sessionMode.getMobileBrand());
				ret.put("mobileModel", sessionMode.getMobileModel());
				ret.put("screenSize", sessionMode.getScreenSize());
				ret.put("deviceID", sessionMode.getDeviceId());
				ret.put("language", sessionMode.getLanguage());
				ret.put("timeZone", sessionMode.getTimezone());
				ret.put("timeZoneID", sessionMode.getTimeZoneID());
				String carrierID = sessionMode.getCarrierID();
				// Only the first five characters are sent: "abcdefg" becomes "abcde", and anything
				// shorter than five becomes "00000".
				if (carrierID.length() >= 5) {
					ret.put("carrierID", carrierID.substring(0, 5));
				} else {
					ret.put("carrierID", "00000");
				}
				ret.put("latitude", sessionMode.getLatitude());
				ret.put("longitude", sessionMode.getLongitude());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Success requires status equal to HttpTask.Status.SUCCESS plus the keys message,
		 * sessionId and sessionExpire; org.json's get methods throw when a key is absent. Any
		 * other status or malformed JSON becomes SERVER_RESP_ERROR.
		 */
		private SessionResult decodeAndSaveSession(String session) {

			try {
				JSONObject json = new JSONObject(session);

				int status = json.getInt("status");
				if (status == HttpTask.Status.SUCCESS) {
					json.getString("message");
					String sessionId = json.getString("sessionId");
					int sessionExpire = json.getInt("sessionExpire");
					
					// refreshTimeLimit is optional; when present it is saved to preferences, where
					// getLocalData reads it back.
					if (json.has("refreshTimeLimit")) {
						int r = json.getInt("refreshTimeLimit");
						SpAdapter.saveRefreshTime(context, r);
					}

					SessionResult sessionResult = new SessionResult();
					sessionResult.setSessionID(sessionId);
					sessionResult.setExpireTime(sessionExpire);
					// The creation time is the device clock in milliseconds, next to the expiry
					// value exactly as the server sent it.
					sessionResult.setCreatedTime(System.currentTimeMillis());

					DBAdapter adapter = DBAdapter.getInstance(context);
					adapter.saveSession(sessionResult);

					return sessionResult;

				} else {
					throw new MenueException(ErrorCode.SERVER_RESP_ERROR,
							"Decode Session Error due to Error Response:"
									+ session);
				}
			} catch (JSONException e) {
				throw new MenueException(ErrorCode.SERVER_RESP_ERROR,
						"Decode Session Error due to Error Response:"
								+ session, e);
			}
		}
	}

	class RequestSdklistTask extends SessionTask {

		/**
		 * Ignores session and adType and leaves config unset.
		 */
		public RequestSdklistTask(String url, String session, AdType adType,
				HttpListener listener) {
			super(url, listener);
		}

		public RequestSdklistTask(String url, HttpListener listener) {
			super(url, listener);
		}

		/**
		 * The constructor used by the manager; it links the callback's previousTask to this task.
		 */
		public RequestSdklistTask(ObtainSdklistConfiguration config,
				SdklistCallback listener) {
			super(config.url, listener);
			this.config = config;
			this.setSessionCallback(listener);
		}

		protected void setSessionCallback(HttpListener callback) {
			listener = callback;
			if (listener != null) {
				((SdklistCallback) listener).previousTask = this;
			}
		}

		/**
		 * Always returns false, so the list is always fetched from the server; the debug log only
		 * shows retData.
		 */
		@Override
		protected boolean getLocalData() throws MenueException {

			if (config.debug) {
				Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX
						+ "获取平台列表：本地获取：" + retData, null);
			}

			return false;
		}

		/**
		 * The request body is sessionId plus the ad type's code. Errors map exactly as in session
		 * creation.
		 */
		@Override
		protected boolean getServerData() {
			HttpRequest request = config.request;
			String retString = null;
			try {
				JSONObject requestBody = getRequestBody();

				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表：服务器获取,请求体：" + requestBody, null);
				}

				retString = request.postRequest(url,
						requestBody.toString());

				if (config.debug) {
					Logger.d(TAG,
							GlobalConfiguration.LogConfig.DEFAULT_PREFIX
									+ "获取平台列表：服务器获取，响应数据："
									+ retString, null);
				}

			} catch (ConnectException e) {
				throw new MenueException(ErrorCode.SERVER_CONNECT_ERROR,
						"Obtain Sdklist Error due to Connect Exception!", e);
			} catch (IOException e) {
				throw new MenueException(ErrorCode.SERVER_NETWORK_ERROR,
						"Obtain Sdklist Error due to network!", e);
			}

			try {
				ObtainSdklistConfiguration c =  (ObtainSdklistConfiguration) config;
				retData = decodeSdklist(c.adType, retString);

				DBAdapter adapter = DBAdapter
						.getInstance(RefreshedSessionManager.this.context);
				// The raw response is cached per ad type only after decoding succeeds.
				// InitTask.getAndSetDefaultAd later reads it to choose the default code.
				adapter.saveSdklist(config.adType, retString);

			} catch (MenueException e) {
				throw e;
			}

			return true;
		}

		/**
		 * Returns a fixed sample in the response shape that decodeServerSdklist parses.
		 */
		private String getFakeData() {
			return "{'status':0,'defaultPlatformId':'chartboost','list':[{'name':'adlayout','runtime':10,'id':29,'plm_id':'chartboost','skip_plm_id':'adlayout'}]}";
		}

		private JSONObject getRequestBody() {
			JSONObject ret = new JSONObject();
			try {
				ObtainSdklistConfiguration c =  (ObtainSdklistConfiguration) config;
				ret.put("sessionId", c.session);
				ret.put("adType", c.adType.getCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Matches each server entry to a configured platform by case-insensitive name, copying its
		 * code and keys, and maps the skip name to a configured code. With config {alpha=3} and
		 * default 5 named "gamma", entry alpha skipping beta gets code 3 and skip 5/"gamma". An
		 * entry named delta keeps code -1 and rejects the whole list.
		 */
		private SessionInfomation decodeSdklist(AdType adType, String data) {
			SessionInfomation info = decodeServerSdklist(adType, data);

			Queue<SdkBean> serverSdklist = (Queue<SdkBean>) info.data2;

			ConfiguredSdkListWrapper configuredSdkListWrapper = RefreshedSessionManager.this.getConfiguredSdkListWrapper();
			List<ConfiguredSdkListWrapper.ConfiguredSdk> localSdklist = configuredSdkListWrapper.getSdklist();

			// Fill sdk's keys
			int serverSdkSize = serverSdklist.size();
			int localSize = localSdklist.size();

			for (SdkBean s : serverSdklist) {
				for (int j = 0; j < localSize; j++) {
					ConfiguredSdkListWrapper.ConfiguredSdk configuredBean = localSdklist.get(j);
					if (s.getSdkString().equalsIgnoreCase(
							configuredBean.getSdkString())) {
						s.setSdkCode(configuredBean.getSdkCode());
						s.setSdkKeys(configuredBean.getSdkKeys());
					}
					if (s.getSkipSdkString().equalsIgnoreCase(
							configuredBean.getSdkString())) {
						s.setSkipSdk(configuredBean.getSdkCode());
					}
				}
			}

			// Falls back to the manager's stored default, not to the defaultPlatformId just parsed
			// into info.data.
			Integer defaultAd = RefreshedSessionManager.this.getDefaultAd(adType);
			String defaultAdName = RefreshedSessionManager.this.configedSdkListWrapper.getSdk(defaultAd).getSdkString();

			// Check sdklist
			for (SdkBean s : serverSdklist) {
				if (s.getSdkCode() == -1) {
					throw new MenueException(
							ErrorCode.SERVER_RESP_ERROR,
							"Server response error due to sdklist contains error !");
				}
				if (s.getSkipSdk() == -1) {
					Logger.e(TAG, "Sdk's skip sdk  is null,so set skip sdk the default!", null);
					s.setSkipSdk(defaultAd);
					s.setSkipSdkString(defaultAdName);
				}
			}
			return info;
		}

		/**
		 * The default code starts as the stored one and is replaced by the configured code whose
		 * name matches defaultPlatformId; the last match wins. SESSION_EXPIRES maps to
		 * SERVER_SESSION_EXPIRES; any other status or malformed JSON maps to SERVER_RESP_ERROR.
		 */
		private SessionInfomation decodeServerSdklist(AdType adType,
				String data) {
			SessionInfomation info = new SessionInfomation();
			Integer defSdkCode = RefreshedSessionManager.this.getDefaultAd(adType);
			try {
				JSONObject obj = new JSONObject(data);
				int status = obj.getInt("status");
				if (status == HttpTask.Status.SUCCESS) {

					Queue<SdkBean> beanList = new LinkedBlockingQueue<SdkBean>();

					String defSdkString = obj.getString("defaultPlatformId");

					if (defSdkString != null) {

						ConfiguredSdkListWrapper configuredSdkListWrapper = RefreshedSessionManager.this.getConfiguredSdkListWrapper();

						if (configuredSdkListWrapper != null) {
							List<ConfiguredSdkListWrapper.ConfiguredSdk> sdklist = configuredSdkListWrapper.getSdklist();
							for (ConfiguredSdkListWrapper.ConfiguredSdk c : sdklist) {
								if (defSdkString.equalsIgnoreCase(c.getSdkString())) {
									defSdkCode = c.getSdkCode();
								}
							}
						}
					}

					int defaultRuntime = 0;
					// Here a positive defaultRuntime updates only the banner play time;
					// decodeCachedDefaultSdk updates all three.
					if (obj.has("defaultRuntime")
							&& (defaultRuntime = obj.getInt("defaultRuntime")) > 0) {
						switch (adType) {
						case BANNER:
							GlobalConfiguration.AdConfig.defBannerPlayTime = defaultRuntime;
							break;
						case POPUP:
						case FULLSCREEN:
							break;
						case ICON:
							break;
						}

					}

					JSONArray sdklist = obj.getJSONArray("list");
					for (int i = 0; i < sdklist.length(); i++) {
						JSONObject sdk = sdklist.getJSONObject(i);
						int taskId = sdk.getInt("id");
						String taskName = sdk.getString("name");
						String sdkString = sdk.getString("plm_id");
						String skipSdkString = sdk.getString("skip_plm_id");
						int showTime = sdk.getInt("runtime");

						// set default play time
						if (showTime <= 0) {
							switch (adType) {
							case BANNER:
								showTime = GlobalConfiguration.AdConfig.defBannerPlayTime;
								break;
							case POPUP:
							case FULLSCREEN:
								showTime = GlobalConfiguration.AdConfig.defPopupPlayTime;
								break;
							case ICON:
								showTime = GlobalConfiguration.AdConfig.defIconPlayTime;
								break;
							}
						}

						if (adType == AdType.POPUP || adType == AdType.FULLSCREEN || adType == AdType.ICON) {
							// For popup, fullscreen and icon types this replaces any runtime with
							// 2147483547.
							showTime = Integer.MAX_VALUE - 100;
						}

						SdkBean bean = new SdkBean();
						bean.setTaskId(taskId);
						bean.setTaskName(taskName);
						bean.setSdkString(sdkString);
						bean.setSkipSdkString(skipSdkString);
						bean.setShowTime(showTime);
						beanList.add(bean);
					}

					if (config.debug) {
						Log.d(TAG, "decodeServerSdklist return " + beanList);
					}

					info.data = defSdkCode;
					info.data2 = beanList;

					return info;
				} else if (HttpTask.Status.SESSION_EXPIRES == status) {
					Logger.d(TAG, "decodeServerSdklist error:SERVER_SESSION_EXPIRES", null);
					throw new MenueException(ErrorCode.SERVER_SESSION_EXPIRES,
							"Obatain Sdk error,return data:" + data);
				}
			} catch (JSONException e) {
				// malformed response is reported as SERVER_RESP_ERROR below
			}
			throw new MenueException(ErrorCode.SERVER_RESP_ERROR,
					"Obatain Sdk error,return data:" + data);
		}
	}

	/**
	 * 异步执行
	 */
	class InitTask implements Runnable {

		private final SessionConfiguration config;

		private SessionHandler handler;

		InitTask(SessionConfiguration config, SessionHandler handler) {
			this.config = config;
			this.handler = handler;
		}

		/**
		 * Parses the bundled config only when none is held, registers its codes and keys into
		 * SdkEnum, then resolves this ad type's default and posts the outcome. The exit check
		 * before posting lets a destroyed manager drop the result.
		 */
		@Override
		public void run() {
			SessionInfomation info = new SessionInfomation();
			info.config = config;

			try {

				ConfiguredSdkListWrapper configuredSdkListWrapper = RefreshedSessionManager.this.getConfiguredSdkListWrapper();

				if (configuredSdkListWrapper == null) {
					// Later InitTask runs, for other ad types, reuse the wrapper and skip
					// initKeys.
					configuredSdkListWrapper = decodeLocalSdks();
					initKeys(configuredSdkListWrapper);
				}

				Integer defaultAdCode = getAndSetDefaultAd(configuredSdkListWrapper, config.adType);
				if (handler == null || handler.exit) {
					return;
				}
				info.data = configuredSdkListWrapper;
				info.data2 = defaultAdCode;
				Message msg = handler.obtainMessage(MSG_ON_INIT_LOACL_KEYS, info);
				handler.sendMessage(msg);
			} catch (Exception e) {
				if (handler == null || handler.exit) {
					return;
				}
				// Any exception, including config validation failures, is wrapped and reaches the
				// listener as CONFIG_ERROR.
				info.data = new MenueException(e);
				Message msg = handler.obtainMessage(MSG_ON_FAIL_TO_LOACL_KEYS, info);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Prefers the default named in the cached server list response and falls back to the
		 * config file's default for the type. The handler stores the value, not this method.
		 */
		private Integer getAndSetDefaultAd(ConfiguredSdkListWrapper configuredSdkListWrapper, AdType adType) {
			Integer retVal = null;

			DBAdapter adapter = DBAdapter.getInstance(context);
			String data = adapter.getSdkList(adType);
			if (data != null) {
				retVal = decodeCachedDefaultSdk(configuredSdkListWrapper, adType, data);
			}

			if (retVal == null) {
				retVal = configuredSdkListWrapper.getDefSdkCode(adType);
			}

			return retVal;
		}

		/**
		 * Returns null when the cached status is not SUCCESS, when no configured name matches, or
		 * when the JSON is broken. As a side effect it restores the cached defaultRuntime into the
		 * play time for the type.
		 */
		private Integer decodeCachedDefaultSdk(
				ConfiguredSdkListWrapper configuredSdkListWrapper, AdType adType, String data) {
			Integer retVal = null;

			try {
				JSONObject obj = new JSONObject(data);
				int status = obj.getInt("status");
				if (status == HttpTask.Status.SUCCESS) {

					String cachedDef = obj.getString("defaultPlatformId");
					if (cachedDef != null) {
						List<ConfiguredSdkListWrapper.ConfiguredSdk> sdklist = configuredSdkListWrapper.getSdklist();
						for (ConfiguredSdkListWrapper.ConfiguredSdk s : sdklist) {
							if (cachedDef.equalsIgnoreCase(s.getSdkString())) {
								retVal = s.getSdkCode();
							}
						}
					}

					int defaultRuntime = 0;
					if (obj.has("defaultRuntime")
							&& (defaultRuntime = obj.getInt("defaultRuntime")) > 0) {
						switch (adType) {
						case BANNER:
							GlobalConfiguration.AdConfig.defBannerPlayTime = defaultRuntime;
							break;
						case POPUP:
						case FULLSCREEN:
							GlobalConfiguration.AdConfig.defPopupPlayTime = defaultRuntime;
							break;
						case ICON:
							GlobalConfiguration.AdConfig.defIconPlayTime = defaultRuntime;
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return retVal;
		}

		/**
		 * Reads the asset default_sdk.txt. Each sdk_list entry has sdk_code, sdk_name and
		 * sdk_key_names, whose items name other fields of the same entry that hold the keys. For
		 * example {"sdk_key_names":["appKey"],"appKey":"x"} yields keys ["x"].
		 */
		ConfiguredSdkListWrapper decodeLocalSdks() {

			String data = null;
			try {
				data = HttpUtil.readString(context.getAssets()
						.open("default_sdk.txt"));
			} catch (IOException e1) {
				throw new MenueException(
						"Can't read data from default_sdk.txt,please check config:"
								+ e1);
			}

			try {
				JSONObject jsonObject = new JSONObject(data);

				JSONArray jsonArray = jsonObject.getJSONArray("sdk_list");

				int sdkLength = jsonArray.length();
				List<ConfiguredSdkListWrapper.ConfiguredSdk> list = new ArrayList<ConfiguredSdkListWrapper.ConfiguredSdk>();

				for (int i = 0; i < sdkLength; i++) {
					ConfiguredSdkListWrapper.ConfiguredSdk sdkBean = new ConfiguredSdkListWrapper.ConfiguredSdk();
					JSONObject o = jsonArray.getJSONObject(i);
					sdkBean.setSdkCode(o.getInt("sdk_code"));
					sdkBean.setSdkString(o.getString("sdk_name"));

					JSONArray keyNames = o.getJSONArray("sdk_key_names");

					int keyLength = keyNames.length();
					String[] keys = new String[keyLength];

					for (int index = 0; index < keyLength; index++) {
						String keyName = keyNames.getString(index);
						keys[index] = o.getString(keyName);
					}

					sdkBean.setSdkKeys(keys);

					list.add(sdkBean);
				}

				int defBannerSdk = jsonObject.getInt("default_banner_sdk");
				int defIconSdk = jsonObject.getInt("default_icon_sdk");
				int defPopupSdk = jsonObject.getInt("default_popup_sdk");
				int defFullscreenSdk = jsonObject
						.getInt("default_fullscreen_sdk");

				boolean findBannerDefSdk = false;
				boolean findIconDefSdk = false;
				boolean findPopupDefSdk = false;
				boolean findFullscreenDefSdk = false;

				for (ConfiguredSdkListWrapper.ConfiguredSdk bean : list) {
					if (defBannerSdk == bean.getSdkCode()) {
						findBannerDefSdk = true;
					}
					if (defIconSdk == bean.getSdkCode()) {
						findIconDefSdk = true;
					}
					if (defPopupSdk == bean.getSdkCode()) {
						findPopupDefSdk = true;
					}
					if (defFullscreenSdk == bean.getSdkCode()) {
						findFullscreenDefSdk = true;
					}

				}

				int hostSdk = jsonObject.getInt("host_sdk");

				boolean findHostSdk = false;
				for (ConfiguredSdkListWrapper.ConfiguredSdk bean : list) {
					if (hostSdk == bean.getSdkCode()) {
						findHostSdk = true;
					}
				}

				int appId = jsonObject.getInt("app_id");
				String sdkKey = jsonObject.getString("sdk_key");
				String sdkVersion = jsonObject.getString("sdk_version");

				// These globals are set before validation, so they stay set even when a default or
				// host check below throws.
				GlobalConfiguration.AdConfig.appId = appId;
				GlobalConfiguration.AdConfig.sdkKey = sdkKey;
				GlobalConfiguration.AdConfig.sdkVersion = sdkVersion;

				// Each of the four default codes and the host code must equal some entry's
				// sdk_code, or parsing fails.
				if (!findBannerDefSdk || !findIconDefSdk || !findPopupDefSdk
						|| !findFullscreenDefSdk) {
					throw new MenueException(
							"[Adlayout]Can't find default sdk,please check config file!");
				}

				if (!findHostSdk) {
					throw new MenueException(
							"[Adlayout]Can't find host sdk,please check config file!");
				}

				ConfiguredSdkListWrapper sdkList = new ConfiguredSdkListWrapper();
				sdkList.setHostSdkCode(hostSdk);
				sdkList.setDefBannerSdkCode(defBannerSdk);
				sdkList.setDefPopupSdkCode(defPopupSdk);
				sdkList.setDefIconSdkCode(defIconSdk);
				sdkList.setDefFullscreenSdkCode(defFullscreenSdk);
				sdkList.setSdklist(list);

				return sdkList;
			} catch (JSONException e) {
				throw new MenueException("Error data,please check config:" + e);
			}
		}

		/**
		 * Copies code and keys into each SdkEnum constant whose name matches a configured
		 * platform, ignoring case, and marks the host. Configured platforms without a matching
		 * constant are ignored, and a missing host constant throws.
		 */
		private void initKeys(ConfiguredSdkListWrapper localSdks) {
			SdkEnum[] values = SdkEnum.values();

			List<ConfiguredSdkListWrapper.ConfiguredSdk> configedList = localSdks
					.getSdklist();

			String hostSdkString = localSdks.getHostSdk().getSdkString();

			for (SdkEnum e : values) {
				for (ConfiguredSdkListWrapper.ConfiguredSdk bean : configedList) {
					if (e.name()
							.equalsIgnoreCase(bean.getSdkString())) {
						e.setSdkCode(bean.getSdkCode());
						e.setKeys(bean.getSdkKeys());
						e.setConfigured(true);
					}

					if (e.name().equalsIgnoreCase(hostSdkString)) {
						e.setHostSdk(true);
					}
				}
			}

			SdkEnum hostSdk = SdkEnum.getHostSdk();
			if (hostSdk == null) {
				throw new MenueException(
						"[Adlayout]Host sdk is not init,your SdkEnum's name must be in accordance with config file! ");
			}
		}
	}

	/**
	 * A fresh config each time, so requestedCount is never shared. With retryCount 0 only one
	 * attempt is made; the cache is tried first and the list fetch is on.
	 */
	public SessionConfiguration getDefaultSessionConfiguration() {
		SessionConfiguration defConfig = new SessionConfiguration();
		defConfig.retryCount = 0;
		defConfig.retryDelay = 500;
		defConfig.requestedCount = 0;
		defConfig.needToObtainSdklist = true;
		defConfig.getCacheBeforeStarting = true;
		return defConfig;
	}

	/**
	 * Single attempt with no cache; adType, url, session and listener are left for the caller to
	 * fill.
	 */
	private ObtainSdklistConfiguration getDefaultObtainSdklistConfiguration() {
		ObtainSdklistConfiguration defConfig = new ObtainSdklistConfiguration();
		defConfig.retryCount = 0;
		defConfig.retryDelay = 500;
		defConfig.requestedCount = 0;
		defConfig.getCacheBeforeStarting = false;
		return defConfig;
	}

	/**
	 * A mutable request state that is shared across retries of one task. requestedCount counts
	 * failed attempts, compared against retryCount + 1. Each config gets its own
	 * URLConnectionRequest.
	 */
	static class BaseSessionConfiguration {

		boolean debug = false;

		AdType adType;

		SessionListener sessionListener;

		String url;

		int retryCount = 0;

		int retryDelay = 0;

		int requestedCount = 0;

		/**
		 * 如：
		 * 
		 * 先从本地获取session；如果本地没有，从服务器获取
		 */
		boolean getCacheBeforeStarting = true;

		HttpRequest request = new URLConnectionRequest();
	}

	static class SessionConfiguration extends BaseSessionConfiguration {

		/**
		 * 获取session结果是否需要尝试获取平台列表
		 */
		boolean needToObtainSdklist = true;

		@Override
		public String toString() {
			return "SessionConfiguration [needToObtainSdklist="
					+ needToObtainSdklist + ", adType=" + adType
					+ ", sessionListener=" + sessionListener + ", url=" + url
					+ ", retryCount=" + retryCount + ", retryDelay="
					+ retryDelay + ", requestedCount=" + requestedCount
					+ ", getCacheBeforeStarting=" + getCacheBeforeStarting
					+ "]";
		}
	}

	static class ObtainSdklistConfiguration extends BaseSessionConfiguration {

		/**
		 * Sent as sessionId in the list request body.
		 */
		String session;

		boolean getCacheAfterFailing = true;

		@Override
		public String toString() {
			return "ObtainSdklistConfiguration [session=" + session
					+ ", getCacheAfterFailing=" + getCacheAfterFailing
					+ ", adType=" + adType + ", sessionListener="
					+ sessionListener + ", url=" + url + ", retryCount="
					+ retryCount + ", retryDelay=" + retryDelay
					+ ", requestedCount=" + requestedCount
					+ ", getCacheBeforeStarting=" + getCacheBeforeStarting
					+ "]";
		}
	}

	/**
	 * Untyped carrier between steps. For MSG_ON_INIT_LOACL_KEYS data is the wrapper and data2 the
	 * default code. For a created session, data is the SessionResult and data2 the next task. For
	 * failures, data is an ErrorCode or exception. For list success, data is a nested
	 * SessionInfomation.
	 */
	public static class SessionInfomation {
		BaseSessionConfiguration config;

		Object data;

		Object data2;
	}

	/**
	 * Callbacks run on the handler's thread, except onObtainSdklist from doAfterIniting, which
	 * runs on the thread that called createSession when no init was needed.
	 */
	public static interface SessionListener {

		public void onFailToCreateSession(ErrorCode code);

		public void onSessionCreated();

		public void onObtainSdklist();

		public void onFailToObtainSdklist(ErrorCode errorCode);

	}

}
