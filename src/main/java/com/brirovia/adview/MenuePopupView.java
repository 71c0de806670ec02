/*
 * Shows a popup ad and turns the handler messages posted to it into listener callbacks, count
 * reports and a dialog. initPopupView installs the weak-referenced handler, so it must run before
 * any message arrives. A successful list result leads to getAd, and a downloaded image leads to
 * createPopupAd. createPopupAd builds an AdDialog that is given the same handler, and click
 * messages are handled here. destory dismisses whatever dialog is still held.
 */
package com.brirovia.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.callback.MenueAdviewListener;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.constants.JsonParam;
import com.brirovia.adview.manager.MenueHandler;

import java.lang.ref.WeakReference;

public class MenuePopupView extends BaseView {

	/**
	 * Set by createPopupAd and cleared by destory; it stays null until a popup image has arrived.
	 */
	private AdDialog mDialog = null;

	public MenuePopupView(Context context, String key, MenueAdviewListener listener, String label) {
		super(context, key, listener, Constant.typePopup, label);
	}

	/*
	 * 初始化popup的View (non-Javadoc)
	 * 
	 * @see com.brirovia.adview.BaseView#initPopupView()
	 */
	public void initPopupView() {
		super.initPopupView();
		// Created only after the superclass setup; createPopupAd hands this same handler to the
		// dialog.
		myHandler = new MyHandler(MenuePopupView.this);
	}

	@Override
	public void destory() {
		super.destory();
		// The null check covers a view that is destroyed before any image has arrived.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the view reachable;
	 * once it is collected, messages are dropped at the null check below.
	 */
	private static class MyHandler extends MenueHandler {

		private final WeakReference<MenuePopupView> menuePopupView;

		public MyHandler(MenuePopupView menuePopupView) {
			this.menuePopupView = new WeakReference<MenuePopupView>(menuePopupView);
		}

		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			MenuePopupView menuePopup = menuePopupView.get();
			if (menuePopup == null) {
				return;
			}
			switch (msg.what) {
			case Constant.handlerListCodeFailed:
				menuePopup.sentCountFailed();
				if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, " 自主平台popup 取popup列表失败", null);
				}
				// 回调listener接口
				if (menuePopup.listener != null) {
					menuePopup.listener.onFailedToReceiveAd(MenueError.MENUEAD_LIST_FAILED);
				}
				break;
			case Constant.handlerListCodeSucceed:
				menuePopup.resultBean = (ResultBean) msg.obj;
				// 获取运行时长
				menuePopup.displayRunTime = menuePopup.resultBean.getRunTime() * 1000;
				// Status 0 loads an ad, 1 reports a session failure and 2 reports a generic error;
				// any other status causes no callback and no count.
				switch (menuePopup.resultBean.getStatus()) {
				case JsonParam.statu_ok:
					if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
						Logger.d(Constant.AdlayoutTag, " 自主平台popup 获取列表成功", null);
					}
					menuePopup.getAd(menuePopup.getBean(), 0);
					break;
				case JsonParam.statu_timeOUt:
					menuePopup.sentCountFailed();
					if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
						Logger.d(Constant.AdlayoutTag, " 自主平台popup 获取列表 session 失效", null);
					}
					// 回调listener接口
					if (menuePopup.listener != null) {
						menuePopup.listener.onFailedToReceiveAd(MenueError.SESSION_INVALIB);
					}
					break;
				case JsonParam.statu_other:
					if (menuePopup.resultBean.getMessage() != null) {
						if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag, " 自主平台popup 获取列表 其它错误:" + menuePopup.resultBean.getMessage(), null);
						}
					}
					menuePopup.sentCountFailed();
					// 回调listener接口
					if (menuePopup.listener != null) {
						menuePopup.listener.onFailedToReceiveAd(MenueError.MENUE_ERROR);
					}
					break;
				}
				break;
			case Constant.handlerPopOnclick:
				if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, " 自主平台popup 点击事件", null);
				}
				menuePopup.clickToInsertDB();
				menuePopup.sentCountOnclicked();
				// 回调listener接口
				if (menuePopup.listener != null) {
					menuePopup.listener.onClicked();
				}
				break;
			case Constant.handlerGetPopupPic:
				if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, " 自主平台popup 下载popup素材成功 准备创建view", null);
				}
				// onViewReceiveAd fires before the dialog exists; createPopupAd then fires
				// onDisplay just before showing it.
				if (menuePopup.listener != null) {
					menuePopup.listener.onViewReceiveAd();
				}
				menuePopup.createPopupAd((Bitmap) msg.obj);
				break;
			case Constant.handlerRefreshBanner:
				menuePopup.getAd(menuePopup.getBean(), 0);
				break;
			case Constant.handlerIamgeFailed:
				if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, " 自主平台popup 图片下载失败", null);
				}
				menuePopup.sentCountFailed();
				if (menuePopup.listener != null) {
					menuePopup.listener.onFailedToReceiveAd(MenueError.MENUE_IMAGHE_FALILED);
				}
				break;
			case Constant.handlerNOFill:
				// The counter grows on every no-fill and is never reset here; if it starts at 0,
				// the values 0 to 3 each retry through initView, and the fifth no-fill reports
				// NO_FILL. The no-fill is counted as failed either way, and nothing is reported
				// when no listener is set.
				if (menuePopup.getListTime > Constant.loadImageFailedTime) {
					// 回调listener接口
					if (menuePopup.listener != null) {
						if (menuePopup.myHandler != null && menuePopup.myHandler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag, " 自主平台popup 没有广告", null);
						}
						menuePopup.listener.onFailedToReceiveAd(MenueError.NO_FILL);
					}
				} else {
					menuePopup.initView();
				}
				menuePopup.getListTime += 1;
				menuePopup.sentCountFailed();
				break;
			}

		}
	}

	/**
	 * 创建popup
	 * 
	 * @param bitmap
	 *            popup的素材图片
	 * 
	 * 
	 */
	private void createPopupAd(final Bitmap bitmap) {
		// The dialog gets the current viewBean's link and this view's handler; a dialog already
		// held is replaced without being dismissed here.
		mDialog = new AdDialog(context, bitmap, viewBean.getLink_url(), Constant.typePopup, myHandler);
		// 回调listener接口
		if (listener != null) {
			listener.onDisplay();
		}
		mDialog.show();
		// The display is counted only after show has been called.
		sentCountDispaly();
	}

}
