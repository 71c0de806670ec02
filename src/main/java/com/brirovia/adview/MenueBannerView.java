/*
 * Shows a single banner ad and walks it through request, download, display and click.
 * initBannerView sizes the view, hides it and installs MyHandler, which every later step reports
 * back to. A list result either leads to getAd or to a failure, and a downloaded image builds one
 * of two layouts: a full-size picture, or an icon, a text line and a download icon. Every failure
 * hides the view, counts the failure and passes a MenueError to the listener. A click opens the
 * ad's link, and destory recycles the last shown bitmap.
 */
package com.brirovia.adview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.callback.MenueAdviewListener;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.constants.JsonParam;
import com.brirovia.adview.manager.MenueHandler;
import com.brirovia.adview.util.Utils;

import java.lang.ref.WeakReference;

public class MenueBannerView extends BaseView implements View.OnClickListener {

	private Bitmap bitmap = null;

	public MenueBannerView(Context context, String key, MenueAdviewListener listener, String label) {
		super(context, key, listener, Constant.typeBanner, label);
	}

	@Override
	public void initBannerView() {
		super.initBannerView();
		// The handler must exist before any request is made, because every download and list
		// result is delivered as a message to it.
		myHandler = new MyHandler(this);
		mScale = getContext().getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display dm = wm.getDefaultDisplay();
		screenWidth = dm.getWidth();// 获取屏幕宽度
		// Sizes are given in dp and rounded to pixels: at density 2.0 the height is
		// 50*2+0.5=100.5, giving 100 px, and iconSide is 45*2+0.5=90.5, giving 90 px.
		height = (int) (50 * mScale + 0.5f);
		iconSide = (int) (45 * mScale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		setLayoutParams(paramsMenueAdView);
		setBackgroundColor(0xBF22202F);
		// INVISIBLE keeps the layout space until an ad is built, while the failure paths below use
		// GONE, which releases it.
		setVisibility(View.INVISIBLE);
		setOnClickListener(this);
	}

	/**
	 * The handler is static and holds the view only weakly, so queued messages do not keep a
	 * destroyed view alive; messages that arrive after the view is collected are dropped.
	 */
	private static class MyHandler extends MenueHandler {
		private final WeakReference<MenueBannerView> menueBannerView;

		public MyHandler(MenueBannerView view) {
			menueBannerView = new WeakReference<MenueBannerView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MenueBannerView menueBanner = menueBannerView.get();
			if (menueBanner != null) {
				switch (msg.what) {
				case Constant.handlerRefreshBanner:
					// The request start time is recorded before each refresh fetch.
					menueBanner.startQuestTime = Utils.getTime();
					menueBanner.getAd(menueBanner.getBean(), 0);
					break;
				case Constant.handlerListCodeSucceed:
					menueBanner.resultBean = (ResultBean) msg.obj;
					// The run time from the result is multiplied by 1000, so a value of 30 becomes
					// 30000.
					menueBanner.displayRunTime = menueBanner.resultBean.getRunTime() * 1000;
					// A status that matches none of these cases does nothing: no callback, no
					// counting, no change of visibility.
					switch (menueBanner.resultBean.getStatus()) {
					case JsonParam.statu_ok:
						if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK", " 自主平台banner 获取列表成功", null);

						}
						menueBanner.getAd(menueBanner.getBean(), 0);
						break;
					case JsonParam.statu_timeOUt:
						if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK", " 自主平台banner 获取列表 session 失效", null);

						}
						menueBanner.setVisibility(View.GONE);
						menueBanner.sentCountFailed();
						if (menueBanner.listener != null) {
							menueBanner.listener.onFailedToReceiveAd(MenueError.SESSION_INVALIB);
						}
						break;
					case JsonParam.statu_other:
						if (menueBanner.resultBean.getMessage() != null) {
							if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
								Logger.d("AdlayoutSDK", " 自主平台banner 获取列表 其它错误:" + menueBanner.resultBean.getMessage(),
										null);
							}
						}
						menueBanner.sentCountFailed();
						menueBanner.setVisibility(View.GONE);
						if (menueBanner.listener != null) {
							menueBanner.listener.onFailedToReceiveAd(MenueError.MENUE_ERROR);
						}
						break;
					}
					break;
				case Constant.handlerListCodeFailed:
					if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 取banner列表失败", null);
					}
					menueBanner.setVisibility(View.GONE);
					menueBanner.sentCountFailed();
					if (menueBanner.listener != null) {
						menueBanner.listener.onFailedToReceiveAd(MenueError.MENUEAD_LIST_FAILED);
					}
					break;
				case Constant.handlerNOFill:
					// getListTime counts no-fill messages; while it is at most
					// loadImageFailedTime, initView retries, and after that NO_FILL is reported.
					// With a limit of 2, counts 0, 1 and 2 retry and count 3 reports.
					if (menueBanner.getListTime > Constant.loadImageFailedTime) {
						if (menueBanner.listener != null) {
							menueBanner.listener.onFailedToReceiveAd(MenueError.NO_FILL);
						}
					} else {
						menueBanner.initView();
					}
					if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 没有广告", null);
					}
					// The view is hidden and the failure is counted on both branches, whether it
					// retries or gives up.
					menueBanner.setVisibility(View.GONE);
					menueBanner.sentCountFailed();
					menueBanner.getListTime += 1;
					break;
				case Constant.handlerGetBannerPic:
					if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 获取banner广告成功 创建banner并显示", null);
					}
					if (menueBanner.listener != null) {
						menueBanner.listener.onViewReceiveAd();
					}
					// The bitmap is kept in a field so destory can recycle it; the listener hears
					// onViewReceiveAd before the view is built and onDisplay after.
					menueBanner.bitmap = (Bitmap) msg.obj;
					menueBanner.createBannerAd(menueBanner.bitmap);
					break;
				case Constant.handlerGetBannerIconPic:
					if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 获取banner(icon)广告成功 创建banner并显示", null);
					}
					if (menueBanner.listener != null) {
						menueBanner.listener.onViewReceiveAd();
					}
					menueBanner.bitmap = (Bitmap) msg.obj;
					menueBanner.createBanneIconAd(menueBanner.bitmap);
					break;
				case Constant.handlerIamgeFailed:
					if (menueBanner.myHandler != null && menueBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 图片下载失败", null);
					}
					menueBanner.setVisibility(View.GONE);
					menueBanner.sentCountFailed();
					if (menueBanner.listener != null) {
						menueBanner.listener.onFailedToReceiveAd(MenueError.MENUE_IMAGHE_FALILED);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/*
	 * 创建bannerView
	 */
	private void createBannerAd(Bitmap bitmap) {
		// Clearing the children first makes a refreshed ad replace the old one instead of stacking
		// on it.
		this.removeAllViews();

		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		ImageView banner = new ImageView(getContext());
		banner.setLayoutParams(adViewLayoutParams);
		banner.setImageBitmap(bitmap);
		this.addView(banner);
		this.setVisibility(View.VISIBLE);
		sentCountDispaly();
		if (listener != null) {
			listener.onDisplay();
		}
		// runTime is called last, after the ad is visible and its display is counted.
		runTime();
	}

	private void createBanneIconAd(Bitmap bitmap) {
		this.removeAllViews();

		// The icon is a square of iconSide pixels pinned to the left edge and centred vertically.
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(iconSide, iconSide);

		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		ImageView banner = new ImageView(getContext());
		banner.setLayoutParams(adViewLayoutParams);
		banner.setImageBitmap(bitmap);
		this.addView(banner);

		RelativeLayout.LayoutParams adViewLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		adViewLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		TextView banner2 = new TextView(getContext());
		banner2.setTextColor(ColorStateList.valueOf(Color.WHITE));
		banner2.setEllipsize(TextUtils.TruncateAt.END);
		// Long ad text wraps to at most three lines, and the rest is cut with an ellipsis at the
		// end.
		banner2.setMaxLines(3);
		banner2.setTextSize(14);
		banner2.setGravity(Gravity.CENTER);

		banner2.setLayoutParams(adViewLayoutParams2);
		// The text comes from viewBean, the ad entry that the download was made for.
		banner2.setText(viewBean.getText());
		this.addView(banner2);

		ImageView bannerDIcon = new ImageView(getContext());
		// The download icon is loaded from the asset file of this name and pinned to the right
		// edge.
		Bitmap downloadpng = getImageFromAssetFile("adlayout_ad_download.png");
		bannerDIcon.setImageBitmap(downloadpng);

		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(iconSide, iconSide);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		bannerDIcon.setLayoutParams(lpDownloadIcon);
		this.addView(bannerDIcon);

		this.setVisibility(View.VISIBLE);
		sentCountDispaly();
		if (listener != null) {
			listener.onDisplay();
		}
		runTime();

	}

	/*
	 * banner点击事件
	 */
	@Override
	public void onClick(View v) {
		// A click counts only when the ad has a link; it then notifies the listener, counts and
		// records the click, and opens the link.
		if (viewBean.getLink_url() != null) {
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", " 自主平台banner 被点击", null);
			}
			if (listener != null) {
				listener.onClicked();
			}
			sentCountOnclicked();
			clickToInsertDB();
			Utils.enterPage(viewBean.getLink_url(), context);
		}
	}

	@Override
	public void destory() {
		super.destory();
		if (myHandler != null && myHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", " 自主平台banner destory banner view", null);
		}
		// The bitmap is recycled only if it is not recycled already, and the field is cleared so
		// no later call touches the freed image.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
