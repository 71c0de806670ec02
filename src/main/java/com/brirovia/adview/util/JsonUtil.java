/*
 * Builds the JSON bodies posted by the ad manager: the list request, and statistics records
 * identified either by a ViewBean or by a numeric plmId.
 */
package com.brirovia.adview.util;

import com.brirovia.adview.bean.ViewBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 * 
 */
public class JsonUtil {

	/**
	 * 获得请求广告列表Json
	 * 
	 * @param session
	 * @param adinfo_ids
	 * @return
	 */
	public static JSONObject sendJson(String session, String adinfo_ids) {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so a null sessionId or adinfo_ids
			// is left out of the body instead of being sent as null.
			jsonObject.put("sessionId", session);
			jsonObject.put("adinfo_ids", adinfo_ids);
		} catch (JSONException e) {
			// With literal keys and string values put does not throw here; the object is returned
			// either way.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获得统计Json
	 * 
	 * @param sessionId
	 * @param bean
	 * @param sdkCode
	 * @param label
	 * @param plmKey
	 * @param retCode
	 * @param errorText
	 * @param RequestTime
	 * @param adType
	 *            不使用，广告类型取自bean
	 * @param runTime
	 * @return
	 */
	public static JSONObject countJson(String sessionId, ViewBean bean,
			String sdkCode, String label, String plmKey, int retCode,
			String errorText, long RequestTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", sessionId);
			// bean must be non-null because its ad id, info id and ad type are read directly; the
			// adType parameter is not used.
			jsonObject.put("adId", bean.getAd_id());
			jsonObject.put("adinfoId", bean.getAdinfo_id());
			jsonObject.put("sdkCode", sdkCode);
			jsonObject.put("label", label);
			jsonObject.put("plmKey", plmKey);
			jsonObject.put("retCode", retCode);
			jsonObject.put("errorText", errorText);
			jsonObject.put("requestTime", RequestTime);
			jsonObject.put("adType", bean.getAdType());
			jsonObject.put("Runtime", runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Builds the same record as countJson, but keyed by plmId and taking adType from the argument,
	 * with requestTime as the caller's string instead of a long.
	 */
	public static JSONObject countThirdJson(String sessionId, int plamId,
			String sdkCode, String label, String plmKey, int retCode,
			String errorText, String questTime, int adType, long runTime) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sessionId", sessionId);
			jsonObject.put("plmId", plamId);
			jsonObject.put("sdkCode", sdkCode);
			jsonObject.put("label", label);
			jsonObject.put("plmKey", plmKey);
			jsonObject.put("retCode", retCode);
			jsonObject.put("errorText", errorText);
			jsonObject.put("requestTime", questTime);
			jsonObject.put("adType", adType);
			jsonObject.put("Runtime", runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
