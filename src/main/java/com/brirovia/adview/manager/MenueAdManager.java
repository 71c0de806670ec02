/*
 * Fetches ad lists from the server on a shared thread pool and drops ads whose link package was
 * already recorded as clicked or belongs to the host app. It caches each result per list address
 * behind soft references. Callers get the manager through getInstance, call getList with a
 * MenueHandler, and receive the outcome as a handler message. getBean then takes ads one at a time
 * from the cached list, so an emptied or collected list makes the next getList request again. The
 * cache, pool and singleton are static and shared by every caller until destory releases them.
 * Click statistics and image loads run on the same pool.
 */
package com.brirovia.adview.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.bean.ViewBean;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.constants.JsonParam;
import com.brirovia.adview.db.AdViewDB;
import com.brirovia.adview.util.DecodeUtil;
import com.brirovia.adview.util.JsonUtil;
import com.brirovia.adview.util.MenueHttpUtil;
import com.brirovia.adview.util.ThreadPoolUtil;
import com.brirovia.adview.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 1.负责线程池的管理和调度 2.缓存广告列表 3.去重复操作 4.统计代码操作 5.请求代码操作
 */
public class MenueAdManager {
	/**
	 * Assigns the static pool from ThreadPoolUtil.getInstance, so a new instance after destory
	 * brings the pool back.
	 */
	public MenueAdManager(Context context) {
		this.context = context;
		adviewDB = new AdViewDB(context);
		threadPool = ThreadPoolUtil.getInstance();
	}
	/**
	 * Maps a list address to its ResultBean. Soft references let the VM drop lists under memory
	 * pressure, after which lookups miss and a new request is made. The map is synchronized
	 * because pool threads write it while callers read it.
	 */
	protected static Map<String, SoftReference<ResultBean>> listCache = Collections.synchronizedMap(new HashMap<String, SoftReference<ResultBean>>());

	// 声明线程池
	private static ThreadPoolUtil threadPool = null;

	private static MenueAdManager adManager;

	/**
	 * Read by the request task when it runs, not when getList is called, so a later setSessionId
	 * changes what a queued request sends.
	 */
	private String sessionId = null;

	/**
	 * Set by getList for the requested slot; an adtype other than the three handled leaves the
	 * previous value in place.
	 */
	private String listAddress = null;

	private Context context = null;

	private AdViewDB adviewDB = null;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The first context passed is kept for the life of the singleton; later calls ignore their
	 * argument.
	 */
	public static synchronized MenueAdManager getInstance(Context context) {
		if (adManager == null) {
			adManager = new MenueAdManager(context);
		}
		return adManager;
	}

	/**
	 * After this, getList recreates the pool on its next call; sendCount and loadDrawable do
	 * nothing until the pool exists again.
	 */
	public static void destory() {
		listCache.clear();
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (adManager != null) {
			adManager = null;
		}
	}

	/**
	 * The result arrives only as a message: handlerListCodeSucceed with a ResultBean,
	 * handlerNOFill, or handlerListCodeFailed. A cached non-empty list is answered at once on the
	 * caller's thread, without any request.
	 */
	public void getList(int adtype, final MenueHandler handler,
			final String adinfo_ids) {
		switch (adtype) {
		case Constant.typeBanner:
			// 获得Banner広告数据
			listAddress = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
			break;
		case Constant.typePopup:
			// 获得Popup広告数据
			listAddress = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
			break;
		case Constant.typeIcon:
			// 获得Icon広告数据
			listAddress = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
			break;

		}
		SoftReference<ResultBean> softReference = listCache.get(listAddress);
		if (softReference != null) {
			ResultBean bean = softReference.get();
			if (bean != null) {
				if (bean.getList() != null && bean.getList().size() != 0) {
					handler.obtainMessage(Constant.handlerListCodeSucceed, bean)
							.sendToTarget(); // 数据获得成功
					return;
				}
			}
		}
		// 请求服务器，获得広告配置数据
		if (handler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "自主广告 获得sessionId 为： "
					+ this.sessionId, null);
		}

		// destory nulls the pool, so it is recreated before submitting.
		if (threadPool == null) {
			threadPool = ThreadPoolUtil.getInstance();
		}
		// Each slot's request keeps its own address; the shared field changes with the next slot.
		final String listAddress = this.listAddress;
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;
				// 发送json请求
				for (int i = 0; i < Constant.httpFailedTime; i++) {
					JSONObject jsonObject = JsonUtil.sendJson(sessionId,
							adinfo_ids);
					if (handler.getIsLogger()) {
						Logger.d("AdlayoutSDK", "自主广告 请求广告列表，发送地址为："
								+ listAddress + " 上传参数为"
								+ jsonObject.toString(), null);
					}
					result = MenueHttpUtil.post(listAddress, jsonObject,
							handler);
					if (result != null) {
						break;
					}
					long sleep_time = 1000 * i + 1000;
					SystemClock.sleep(sleep_time);
				}
				if (handler.getIsLogger()) {
					Logger.d("AdlayoutSDK", "自主广告 获得广告列表内容为： "
							+ result, null);
				}
				// 处理返回消息

				if (result != null) {
					ResultBean bean = DecodeUtil.getResultBean(result);
					if (bean != null && !bean.equals("")) {
						// Filtering happens before caching, so the cache only holds ads that
						// passed deDupe, or the unfiltered fallback list.
						List<ViewBean> list = getViewBeanList(handler, bean,
								adtype); // 判断广告是否点击过。
						// A status other than 0 (session expired, other error) goes to the view as it is.
						if (bean.getStatus() != JsonParam.statu_ok || (list != null && list.size() != 0)) {
							bean.setList(list);
							listCache.put(listAddress,
									new SoftReference<ResultBean>(bean));
							handler.obtainMessage(Constant.handlerListCodeSucceed,
									bean).sendToTarget(); // 数据获得成功
						} else {
							handler.obtainMessage(
									Constant.handlerNOFill)
									.sendToTarget(); // 没有数据
						}
					} else {
						// A null bean means the body was not JSON of the expected shape.
						handler.obtainMessage(Constant.handlerListCodeFailed)
								.sendToTarget(); // 数据获得失败
					}
				} else {
					handler.obtainMessage(Constant.handlerListCodeFailed)
							.sendToTarget(); // 数据获得失败
				}
			}
		});

	}

	/**
	 * 线程跟新内存中的ResultBean
	 */
	public void updateCache(ResultBean bean, String adress) {
		// Replaces the cached bean for an address; getList and getBean see it on their next
		// lookup.
		listCache.put(adress, new SoftReference<ResultBean>(bean));
	}

	/**
	 * 点击提交统计信息 至服务器
	 * 
	 * @param handler
	 *            消息反馈类
	 * @param url
	 *            提交地址
	 */
	public void sendCount(final MenueHandler handler, final String url,
			final String sessionId, final ViewBean viewBean,
			final String countSdkCode, final String label,
			final String countPlmKey, final int retCode,
			final String errorText, final long RequestTime, final int adType,
			final long runTime) {
		// Fire-and-forget: the server reply is only logged, and nothing is sent while the pool is
		// null.
		if (threadPool != null) {
			threadPool.submit(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = JsonUtil.countJson(sessionId,
							viewBean, countSdkCode, label, countPlmKey,
							retCode, errorText, RequestTime, adType, runTime);
					if (handler.getIsLogger()) {
						Logger.d("AdlayoutSDK", "自主广告 开始发送统计信息地址为：" + url
								+ " 参数为：" + jsonObject.toString(), null);
					}
					String result = MenueHttpUtil.post(url, jsonObject, handler);
					if (handler.getIsLogger()) {
						Logger.d("AdlayoutSDK", "自主广告 统计返回结果 " + result,
								null);
					}

				}
			});
		}

	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageUrl
	 * @param handler
	 *            传递与那个界面交互
	 * @param handlerCode
	 *            加载成功时发送的消息码
	 */
	public void loadDrawable(final Context context, final String imageUrl,
			final MenueHandler handler, final int handlerCode) {
		if (threadPool != null) {
			threadPool.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap drawable = null;
					// Uses the same backoff as getList, bounded by Constant.loadImageFailedTime
					// attempts; on success the Bitmap is the message object sent with handlerCode.
					for (int i = 0; i < Constant.loadImageFailedTime; i++) {
						// 尝试加载
						drawable = MenueHttpUtil.loadImageFromUrl(context,
								imageUrl, handler);
						if (drawable != null) {
							break;
						}
						long sleep_time = 1000 * i + 1000;
						SystemClock.sleep(sleep_time);
					}
					if (drawable != null) {
						handler.obtainMessage(handlerCode, drawable)
								.sendToTarget();
					} else {
						// 获得失败
						handler.obtainMessage(Constant.handlerIamgeFailed)
								.sendToTarget(); // 图片获得失败
					}
				}
			});
		}
	}

	/**
	 * 判断点击地址是否重复
	 * 
	 * @param bean
	 * 
	 *            true 发现没有重复
	 * 
	 *            false 发现重复了 或者 bean为null
	 */
	private Boolean deDupe(MenueHandler handler, ViewBean bean, int type) {
		// Example: an ad whose link package ends with the host app's package is passed to
		// isInsertAppPack and dropped. A link with no package found is kept without any database
		// check.
		if (bean != null) {
			String adPackageName = Utils.getPackageFormList(bean.getLink_url());
			if (adPackageName != null) {
				if (handler.isLogger) {
					Logger.d("AdlayoutSDK", "自主广告 获得广告包名为： "
							+ adPackageName, null);
				}
				String appPackageName = Utils.getPackage(context);
				Date date = Utils.getTime();
				if (adviewDB == null) {
					adviewDB = new AdViewDB(context);
				}
				if (adPackageName.endsWith(appPackageName)) {
					adviewDB.isInsertAppPack(handler, adPackageName, appPackageName,
							type, date, bean);
					return false;
				} else {
					// True from queryIsHave keeps the ad; false drops it as already clicked, per
					// the log text.
					if (adviewDB.queryIsHave(handler, adPackageName, type, date, bean)) {
						if (handler.getIsLogger()) {
							Logger.d("AdlayoutSDK", "自主广告 广告Adinfo_id： "
									+ bean.getAdinfo_id() + " 通过排重，未被点击过!",
									null);
						}
						return true;
					} else {
						if (handler.getIsLogger()) {
							Logger.d("AdlayoutSDK", "自主广告 广告Adinfo_id： "
									+ bean.getAdinfo_id() + " 被点击过!", null);
						}
						return false;
					}
				}
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * 去重后返回的ViewBeanList
	 * 
	 * @param bean
	 * @return
	 */
	public List<ViewBean> getViewBeanList(MenueHandler handler,
			ResultBean bean, int type) {
		// With isIdle 0, each ad goes through deDupe in order. Any other isIdle returns the
		// server's list object itself, unfiltered and possibly null, so the later bean.setList in
		// getList sets the same object again.
		List<ViewBean> list = new ArrayList<ViewBean>();
		if (bean != null) {
			if (bean.getIsIdle() == 0) {
				if (bean.getList() != null) {
					if (handler.getIsLogger()) {
						Logger.d("AdlayoutSDK",
								"自主广告 获得广告list后 开始进行是否点击过广告排重处理 ", null);
					}
					if (bean.getList().size() != 0) {
						for (int i = 0; i < bean.getList().size(); i++) {
							if (deDupe(handler, bean.getList().get(i), type)) {
								list.add(bean.getList().get(i));
							}
						}
					}
				}
			} else {
				if (handler.getIsLogger()) {
					Logger.d("AdlayoutSDK", "自主广告 获得垫底广告list ", null);
				}
				list = bean.getList();
			}
		}

		return list;
	};

	/**
	 * 获得广告位文件
	 * 
	 * @param type
	 * @return
	 */
	public ViewBean getBean(int type) {
		// Pops the first ad from the cached list, so each call hands out a different ad and the
		// list shrinks in place. Returns null for an unknown type, a missing or collected entry,
		// or an empty list. An empty list makes the next getList request again.
		String address = null;
		switch (type) {
		case Constant.typeBanner:
			address = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsBanner.do";
			break;
		case Constant.typePopup:
			address = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsPopup.do";
			break;
		case Constant.typeIcon:
			address = "http://boss.ad-platform.example/AdlayoutBossWeb/advertising/getAdvertsingsIcon.do";
			break;
		}
		SoftReference<ResultBean> softReference = listCache.get(address);
		if (softReference != null) {
			ResultBean bean = softReference.get();
			if (bean != null) {
				if (bean.getList() != null && bean.getList().size() != 0) {
					ViewBean viewBean = bean.getList().get(0);
					bean.getList().remove(0);
					// The removal already changed the cached bean; this only wraps the same bean
					// in a new soft reference.
					listCache.put(address,
							new SoftReference<ResultBean>(bean));
					return viewBean;
				}
			}
		}
		return null;
	}

	/**
	 * 图片获得回掉 接口
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

}
