/*
 * Shows a small square icon ad that opens a popup dialog when tapped. Each ad needs two downloads
 * in order: the icon image, then, through getAd with index 1, the popup image. Only after both
 * arrive does createIconAd show the icon and build an AdDialog. The dialog is given the handler
 * and sends clicks back as handlerPopOnclick, where they are counted. Unlike the banner view,
 * failures are reported and counted but leave visibility alone.
 */
package com.brirovia.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.callback.MenueAdviewListener;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.constants.JsonParam;
import com.brirovia.adview.manager.MenueHandler;

import java.lang.ref.WeakReference;

public class MenueIconView extends BaseView implements View.OnClickListener {

	private Bitmap iconBitmap;
	private Bitmap popBitmap;
	private AdDialog adDialog = null;

	public MenueIconView(Context context, String key, MenueAdviewListener listener, String label) {
		super(context, key, listener, Constant.typeIcon, label);

	}

	@Override
	public void initIconView() {
		super.initIconView();
		// The handler is created before any request, since every stage of the download chain
		// reports to it.
		myHandler = new MyHandler(this);
		mScale = getContext().getResources().getDisplayMetrics().density;
		// The icon is a square of 50 dp: at density 3.0 that is 50*3+0.5=150.5, giving 150 px.
		iconSide = (int) (50 * mScale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(iconSide, iconSide);
		this.setLayoutParams(paramsMenueAdView);
		setBackgroundColor(0xBF22202F);
		// The icon stays INVISIBLE until createIconAd has both bitmaps.
		this.setVisibility(View.INVISIBLE);
		this.setOnClickListener(this);
	}

	/**
	 * The weak reference lets a destroyed icon view be collected even while messages are still
	 * queued; those messages are then ignored.
	 */
	private static class MyHandler extends MenueHandler {
		private final WeakReference<MenueIconView> menueIconView;

		public MyHandler(MenueIconView view) {
			menueIconView = new WeakReference<MenueIconView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MenueIconView menueIcon = menueIconView.get();
			if (menueIcon != null) {
				switch (msg.what) {
				case Constant.handlerRefreshBanner:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("menueIconView", "Refresh the Iconad", null);
					}
					menueIcon.getAd(menueIcon.getBean(), 0);
					break;
				case Constant.handlerListCodeSucceed:
					menueIcon.resultBean = (ResultBean) msg.obj;
					// The run time is multiplied by 1000, so 30 becomes 30000.
					menueIcon.displayRunTime = menueIcon.resultBean.getRunTime() * 1000;
					switch (menueIcon.resultBean.getStatus()) {
					case JsonParam.statu_ok:
						if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK", " 自主平台icon 获取列表成功", null);
						}
						menueIcon.getAd(menueIcon.getBean(), 0);
						break;
					case JsonParam.statu_timeOUt:
						if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK", " 自主平台icon 获取列表 session 失效", null);
						}
						// These failure paths notify the listener and count the failure, but do
						// not hide the view.
						if (menueIcon.listener != null) {
							menueIcon.listener.onFailedToReceiveAd(MenueError.SESSION_INVALIB);
						}
						menueIcon.sentCountFailed();
						break;
					case JsonParam.statu_other:
						if (menueIcon.resultBean.getMessage() != null) {
							if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
								Logger.d("AdlayoutSDK", " 自主平台icon 获取列表 其它错误:" + menueIcon.resultBean.getMessage(), null);
							}
						}
						if (menueIcon.listener != null) {
							menueIcon.listener.onFailedToReceiveAd(MenueError.MENUE_ERROR);
						}
						menueIcon.sentCountFailed();
						break;
					}
					break;
				case Constant.handlerListCodeFailed:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 取icon列表失败", null);
					}
					if (menueIcon.listener != null) {
						menueIcon.listener.onFailedToReceiveAd(MenueError.MENUEAD_LIST_FAILED);
					}
					menueIcon.sentCountFailed();
					break;
				case Constant.handlerNOFill:
					// The same retry rule as the banner: initView retries until getListTime
					// exceeds loadImageFailedTime, and then NO_FILL is reported.
					if (menueIcon.getListTime > Constant.loadImageFailedTime) {
						if (menueIcon.listener != null) {
							menueIcon.listener.onFailedToReceiveAd(MenueError.NO_FILL);
						}
					} else {
						menueIcon.initView();
					}
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 没有广告", null);
					}
					menueIcon.sentCountFailed();
					menueIcon.getListTime += 1;
					break;
				case Constant.handlerGetIconPic:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 下载icon图片成功 准备下载弹出popup素材", null);
					}
					menueIcon.iconBitmap = (Bitmap) msg.obj;
					// The icon is only the first of two images; index 1 requests the popup
					// material for the same viewBean, and nothing is shown yet.
					menueIcon.getAd(menueIcon.viewBean, 1);
					break;
				case Constant.handlerGetIconPopPic:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 下载弹出popup素材成功，开始创建view", null);
					}
					menueIcon.popBitmap = (Bitmap) msg.obj;
					if (menueIcon.listener != null) {
						// onViewReceiveAd fires only after both images are in hand.
						menueIcon.listener.onViewReceiveAd();
					}
					menueIcon.createIconAd();
					break;
				case Constant.handlerIamgeFailed:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 图片下载失败", null);
					}
					menueIcon.sentCountFailed();
					if (menueIcon.listener != null) {
						menueIcon.listener.onFailedToReceiveAd(MenueError.MENUE_IMAGHE_FALILED);
					}
					break;
				case Constant.handlerPopOnclick:
					if (menueIcon.myHandler != null && menueIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台icon 弹出popup被点击", null);
					}
					// Clicks are counted here because tapping the icon itself only opens the
					// dialog.
					menueIcon.sentCountOnclicked();
					menueIcon.clickToInsertDB();
					if (menueIcon.listener != null) {
						menueIcon.listener.onClicked();
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/*
	 * 创建icon广告
	 */
	private void createIconAd() {
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		ImageView banner = new ImageView(getContext());
		banner.setLayoutParams(adViewLayoutParams);
		banner.setImageBitmap(iconBitmap);
		// The icon of the previous round is replaced, not stacked.
		this.removeAllViews();
		this.addView(banner);
		setVisibility(View.VISIBLE);
		// The dialog gets the handler so it can send handlerPopOnclick back when the popup is
		// clicked.
		adDialog = new AdDialog(context, popBitmap, viewBean.getLink_url(), 1, myHandler);
		if (listener != null) {
			listener.onDisplay();
		}
		sentCountDispaly();
	}

	/**
	 * icon点击事件
	 */
	@Override
	public void onClick(View v) {
		// adDialog exists only after createIconAd has run, so taps before both images have loaded
		// do nothing.
		if (viewBean.getLink_url() != null && adDialog != null) {
			adDialog.show();
		}
	}

	@Override
	public void destory() {
		super.destory();
		// The dialog is dismissed before its reference is dropped, so it is not left showing.
		if (adDialog != null) {
			adDialog.dismiss();
			adDialog = null;
		}
		// Both bitmaps are recycled only if they are not recycled already, and then cleared.
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}

		if (popBitmap != null && !popBitmap.isRecycled()) {
			popBitmap.recycle();
			popBitmap = null;
		}
	}
}
