/*
 * Sends SDK usage statistics (platform requests, impressions and clicks) to a remote log service.
 * getInstance returns one shared manager and refreshes its session id each time it is called. Each
 * count method builds a JSON body from a StaticsBean, the session id and the configured sdkKey. It
 * then hands the body to postData, which posts it on a pooled background thread, so callers never
 * block on or see the network result.
 */
package com.brirovia.adlayout.ad.statics;

import android.content.Context;

import com.brirovia.adlayout.ad.base.RefreshedSessionManager;
import com.brirovia.adlayout.ad.bean.SessionResult;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.HttpRequest;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.ad.util.ThreadPoolHelper;
import com.brirovia.adlayout.ad.util.URLConnectionRequest;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 统计SDK使用数据
 * */
public class StaticsManager {

	private final static String TAG="StaticsManager";
	/**
	 * Sent as "sessionId" in every payload. It holds "default" until init succeeds and keeps the
	 * last good value when a later refresh fails.
	 */
	private String session;
	
	private StaticsManager(Context ctx) {
		this.session="default";
	
	}
	
	/**
	 * Any exception from the session lookup, such as a null SessionResult, is logged and
	 * swallowed, so the instance stays usable.
	 */
	private void init(Context ctx) {

		try {
			RefreshedSessionManager sessionMgr = RefreshedSessionManager.getInstance(ctx);
			SessionResult sessionResult = sessionMgr.getSessionResult();
			this.session=sessionResult.getSessionID();
		}catch (Exception e) {
			Logger.e(TAG, "Session is null!", null);
		}
	}
	
	private static StaticsManager instance;
	
	/**
	 * Lazily creates the instance without synchronization. It runs init on every call, so each
	 * caller re-reads the current session id before counting.
	 */
	public static StaticsManager getInstance(Context ctx) {
		if(instance==null) {
			instance = new StaticsManager(ctx);
		}
		instance.init(ctx);

		return instance;
	}
	
	/**
	 * Returns as soon as the task is queued. The request retries twice, and an IOException is only
	 * printed, so a failed post is silently dropped.
	 */
	private void postData(final String url, final String data) {
		ThreadPoolHelper pool = ThreadPoolHelper.getInstance();
		pool.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpRequest.RequestConfig reqConfig = new HttpRequest.RequestConfig();
					reqConfig.RETRY_COUNT=2;
					URLConnectionRequest request = new URLConnectionRequest(reqConfig);
					request.postRequest(url, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Values copied into the JSON payloads. A negative runtime leaves "runtime" out and a null
	 * errorText leaves "errorText" out. The defaults (0 and null) therefore send runtime 0 and no
	 * error text.
	 */
	public static class StaticsBean {
		
		int taskId;
		String label;
		String plmKey;/*平台键值*/
		int retCode;/*状态回应码*/
		String errorText; //回应讯息
		long requestTime; /*请求广告时间*/
		AdType adType;
		long runtime;
		
		public int getTaskId() {
			return taskId;
		}
		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getPlmKey() {
			return plmKey;
		}
		public void setPlmKey(String plmKey) {
			this.plmKey = plmKey;
		}
		public int getRetCode() {
			return retCode;
		}
		public void setRetCode(int retCode) {
			this.retCode = retCode;
		}
		public String getErrorText() {
			return errorText;
		}
		public void setErrorText(String errorText) {
			this.errorText = errorText;
		}
		public long getRequestTime() {
			return requestTime;
		}
		public void setRequestTime(long requestTime) {
			this.requestTime = requestTime;
		}
		public AdType getAdType() {
			return adType;
		}
		public void setAdType(AdType adType) {
			this.adType = adType;
		}
		public long getRuntime() {
			return runtime;
		}
		public void setRuntime(long runtime) {
			this.runtime = runtime;
		}
	}
	
	/*
	 * 统计SDK请求平台
	 * */
	public void countRequest(StaticsBean staticsBean) {

		// adType must be set. A null adType throws NullPointerException out of this method,
		// because only JSONException is caught.
		JSONObject j = new JSONObject();
		try {
			j.put("sessionId",session);
			j.put("plmId", staticsBean.taskId);
			j.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			j.put("label", staticsBean.label);
			j.put("plmKey", staticsBean.plmKey);
			j.put("retCode", staticsBean.retCode);
			if(staticsBean.errorText!=null) {
				j.put("errorText", staticsBean.errorText);
			}
			j.put("requestTime", staticsBean.requestTime);
			j.put("adType", staticsBean.adType.getCode());
			if(staticsBean.runtime>=0) {
				j.put("runtime", staticsBean.runtime);
			}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		postData("http://stats.example/AdlayoutBossWeb/log/PlatformRequest.do", j.toString());
	}
	
	public void countImpression(StaticsBean staticsBean) {
		
		JSONObject j = new JSONObject();
		try {
			j.put("sessionId",session);
			j.put("plmId", staticsBean.taskId);
			j.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			j.put("label", staticsBean.label);
			j.put("plmKey", staticsBean.plmKey);
			j.put("retCode", staticsBean.retCode);
			if(staticsBean.errorText!=null) {
				j.put("errorText", staticsBean.errorText);
			}
			j.put("requestTime", staticsBean.requestTime);
			j.put("adType", staticsBean.adType.getCode());
			if(staticsBean.runtime>=0) {
				j.put("runtime", staticsBean.runtime);
			}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		try {
			String plmKey = staticsBean.getPlmKey();
			
			// A plmKey equal to the host SDK's enum name, ignoring case, selects the ShowHost
			// address. Any other key, including null, selects ShowPolymerize and is posted.
			String address=null;
			if(SdkEnum.getHostSdk().name().equalsIgnoreCase(plmKey)) {
				address = "http://stats.example/AdlayoutBossWeb/log/ShowHost.do";
			} else {
				address = "http://stats.example/AdlayoutBossWeb/log/ShowPolymerize.do";
				postData(address, j.toString());
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void countClick(StaticsBean staticsBean) {
		
		JSONObject j = new JSONObject();
		try {
			j.put("sessionId",session);
			j.put("plmId", staticsBean.taskId);
			j.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			j.put("label", staticsBean.label);
			j.put("plmKey", staticsBean.plmKey);
			// A click always reports retCode 0 and never includes errorText, whatever the bean
			// holds.
			j.put("retCode", 0);
			j.put("requestTime", staticsBean.requestTime);
			j.put("adType", staticsBean.adType.getCode());
			if(staticsBean.runtime>=0) {
				j.put("runtime", staticsBean.runtime);
			}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		try {
			String plmKey = staticsBean.getPlmKey();
			
			String address=null;
			if(SdkEnum.getHostSdk().name().equalsIgnoreCase(plmKey)) {
				address = "http://stats.example/AdlayoutBossWeb/log/ClickHost.do";
			} else {
				address = "http://stats.example/AdlayoutBossWeb/log/ClickPolymerize.do";
				postData(address, j.toString());
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
