/*
 * Turns the server's list response text into a ResultBean for MenueAdManager.getList. Only
 * status-0 replies carry ads. The other two known statuses record just the status, plus the server
 * message for the other-error code.
 */
package com.brirovia.adview.util;

import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.bean.ViewBean;
import com.brirovia.adview.constants.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解码工具类
 * 
 */
public class DecodeUtil {

	/**
	 * 返回初始化是生成的resultBean
	 * 
	 * @param result
	 * @return ResultBean，无法解析时为null
	 */
	public static ResultBean getResultBean(String result) {

		// Returned even when the body has no status key, with every field left at the bean's
		// defaults.
		ResultBean resultBean = new ResultBean();

		List<ViewBean> list = new ArrayList<ViewBean>();

		try {

			JSONObject dataBuffer = new JSONObject(result);
			int status = -1;
			if (dataBuffer.has("status")) {
				// 获得状态
				status = dataBuffer.getInt("status");
				// Unknown codes fall through to default, so the bean keeps its default status and
				// no list.
				switch (status) {
				case JsonParam.statu_ok:
					// 返回正常，处理：保存广告位数据。
					resultBean.setStatus(JsonParam.statu_ok);
					if (dataBuffer.has("runtime")) {
						resultBean.setRunTime(dataBuffer.getInt("runtime"));
					}
					if (dataBuffer.has("isIdle")) {
						resultBean.setIsIdle(dataBuffer.getInt("isIdle"));
					}
					if (dataBuffer.has("list")) {
						if (dataBuffer.getString("list") != null) {
							JSONArray jsonArray = dataBuffer
									.getJSONArray("list");
							// Each array entry becomes one ViewBean in server order; absent keys
							// leave that field unset instead of failing.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject dataList = jsonArray
										.getJSONObject(i);
								ViewBean viewBean = new ViewBean();
								if (dataList.has("adinfo_id")) {
									viewBean.setAdinfo_id(dataList
											.getString("adinfo_id"));
								}
								if (dataList.has("ad_id")) {
									viewBean.setAd_id(dataList
											.getString("ad_id"));
								}
								if (dataList.has("adType")) {
									viewBean.setAdType(dataList
											.getInt("adType"));
								}
								if (dataList.has("link_url")) {
									viewBean.setLink_url(dataList
											.getString("link_url"));
								}
								if (dataList.has("text")) {
									viewBean.setText(dataList
											.getString("text"));

								}
								if (dataList.has("icon_url")) {
									viewBean.setIcon_url(dataList
											.getString("icon_url"));
								}
								if (dataList.has("icon_url1")) {
									viewBean.setIcon_url1(dataList
											.getString("icon_url1"));
								}

								list.add(viewBean);
							}
							// The list is only set when the reply has a list key, so a status-0
							// reply without one keeps the bean's default list.
							resultBean.setList(list);
						}
					}
					break;
				case JsonParam.statu_timeOUt:
					resultBean.setStatus(JsonParam.statu_timeOUt);
					break;
				case JsonParam.statu_other:
					// 保存服务器返回的提示信息
					resultBean.setStatus(JsonParam.statu_other);
					if (dataBuffer.has("message")) {
						resultBean.setMessage(dataBuffer.getString("message"));
					}

					break;
				default:

					break;
				}
			}
		} catch (JSONException e) {
			// Any JSONException, such as malformed text or a non-numeric status, discards the
			// partial bean and returns null, which getList reports as handlerListCodeFailed.
			e.printStackTrace();
			return null;
		}

		return resultBean;
	}

}
