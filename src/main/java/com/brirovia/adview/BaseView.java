/*
 * Base layout for self-run banner, popup and icon ads: it requests an ad list through the shared
 * MenueAdManager, loads the chosen ad's image, schedules refreshes and sends statistics. The full
 * constructor stores key, listener, type and label, opens AdViewDB and calls initView. initView
 * runs the subclass hook for the type, then asks for the list with the ids of recently clicked
 * ads. Replies and image loads arrive as messages on myHandler, which this class reads but never
 * assigns. getAd sets startQuestTime, which the failure and display stats measure from; the click
 * stat measures from displayTime. After destory, runTime does nothing.
 */
package com.brirovia.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.base.MetaHelper;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.bean.ResultBean;
import com.brirovia.adview.bean.ViewBean;
import com.brirovia.adview.callback.MenueAdviewListener;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.db.AdViewDB;
import com.brirovia.adview.manager.MenueAdManager;
import com.brirovia.adview.manager.MenueHandler;
import com.brirovia.adview.util.Utils;

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BaseView extends RelativeLayout{
	protected ResultBean resultBean;
	protected int type;
	protected ViewBean viewBean;
	/**
	 * Set only by destory; runTime checks it so that no refresh is scheduled after teardown.
	 */
	protected boolean is_destroy = false;
	protected AdViewDB adviewDB;
	protected int screenWidth = 0;
	protected Context context = null;
	protected MenueAdviewListener listener;
	protected float mScale = 1.0f;
	protected Timer timer;
	protected int getListTime = 1;
	protected int height;
	protected MenueAdManager adManger;
	protected String key = null;
	private final int numAd = 0;
	/**
	 * Delay in milliseconds passed to the one-shot refresh timer in runTime.
	 */
	protected int displayRunTime;
	protected int iconSide = 0;
	/**
	 * Set at the start of getAd; its epoch milliseconds go into every stat it reports.
	 */
	protected Date startQuestTime;
	protected Date failedTime;
	protected Date displayTime;
	protected Date onClicedTime;
	/**
	 * Stays "" when the constructor receives null, so the stats never send a null label.
	 */
	protected String label ="";
	protected MenueHandler myHandler;
	
	public BaseView(Context context) {
		super(context);
	}

	/**
	 * initView runs inside this constructor, which is before a subclass constructor body runs, so
	 * overridden init*View hooks cannot rely on fields that body sets.
	 */
	public BaseView(Context context, String key, MenueAdviewListener listener,int type,String label) {
		super(context);
		this.context = context;
		this.key = key;
		this.listener = listener;
		this.type = type;
		if (label!=null) {
			this.label = label;
		}
		adviewDB = new AdViewDB(context);
		initView();
	}
	
	/**
	 * Has no effect while myHandler is null.
	 */
	public void setIsLogger(boolean isLogger) {
		if (myHandler != null) {
			myHandler.setLogger(isLogger);
		}
	}
	
	
	
	public void setMenueListener(MenueAdviewListener listener) {
		this.listener = listener;
	}
	/**
	 * Schedules a single, non-repeating refresh on a daemon Timer, replacing any pending one so at
	 * most one is waiting. The task copies myHandler into a local so a concurrent destory that
	 * nulls the field cannot race between the null check and the send.
	 */
	public void runTime()  {
		if (!is_destroy) {
			if (timer !=null) {
				timer.cancel();
				timer = null;
			}
			
			timer= new Timer(true);
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					MenueHandler handler = myHandler;
					if (handler!=null) {
						if (handler.getIsLogger()) {
							Logger.d("AdlayoutSDK", "自主广告内容刷新时间到开始刷新", null);
						}
						handler.obtainMessage(Constant.handlerRefreshBanner).sendToTarget();
					}
				}
			}, displayRunTime);
		}
	}
	/**
	 * Caches the manager's bean for this type in viewBean, which the stats and clickToInsertDB
	 * later read. If there is none, it starts a new list request and returns null.
	 */
	public ViewBean getBean() {
		viewBean = adManger.getBean(type);
		if (viewBean!=null) {
			return viewBean;
		}else {
			initView();
		}
		return null;
		
	}
	
	/**
	 * The type-specific hook runs first, then the list request goes out.
	 */
	public void initView() {
		adManger = MenueAdManager.getInstance(context);
		adManger.setSessionId(key);
		switch (type) {
		case Constant.typeBanner:
			if (myHandler!=null && myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "准备获取banner自主广告", null);
			}
			
			initBannerView();
			break;
		case Constant.typePopup:
			if (myHandler!=null && myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "准备获取popup自主广告", null);
			}
			initPopupView();
			break;
		case Constant.typeIcon:
			if (myHandler!=null && myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "准备获取icon自主广告", null);
			}
			initIconView();
			break;

		default:
			break;
		}
		// The config value is in seconds; for example 300 becomes 300000 ms.
		int refreshTimeLimit =  GlobalConfiguration.MenueAdConfig.refreshTimeLimit * 1000;
		// Reopens the database if destory closed it.
		if (adviewDB == null) {
			adviewDB = new AdViewDB(context);
		}
		String adinfo_ids = adviewDB.queryAdinfoIds(myHandler, refreshTimeLimit,type);
		if (myHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "准备获取自主广告list，并上传点击过广告adinfo_ids："+adinfo_ids+" 排重过期时间为:"+refreshTimeLimit+" 毫秒", null);
		}
		adManger.getList(type,myHandler,adinfo_ids);
		
	}
	/**
	 * Empty hooks that subclasses override to build the banner, icon or popup view.
	 */
	public void initBannerView(){}
	public void initIconView(){}
	public void initPopupView(){}
	
	/**
	 * Leaves listener untouched; only the database, the timer and the handler are released.
	 */
	public void destory(){
		if (myHandler != null    && myHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "自主广告 MenueView 执行 destroy ", null);
		}
		is_destroy = true;
		if (adviewDB!=null)
		{
			adviewDB.close();
			adviewDB = null;
		}
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if (myHandler != null) {
			myHandler = null;
		}
		
    }
	public void clickToInsertDB() {
		// A click row is written only when the result's idle flag is 0 and a package value can be
		// taken from the ad's link.
		if (resultBean != null && resultBean.getIsIdle()==0) {
			String value = Utils.getPackageFormList(viewBean.getLink_url());
			if (value!=null) {
				Date date = Utils.getTime();
				String time = Utils.getStringTime(date);
				adviewDB.insert(myHandler, value, viewBean.getAdinfo_id(), viewBean.getAd_id(), type, time );
			}
			
		}
	}
	
	
	
	/**
	 * Sends the request stat first, then loads the image for the ad type. The last argument to
	 * loadDrawable tells the handler which slot the image fills. BannerPic checks icon_url but loads
	 * icon_url1 when the screen width field is over 480 px.
	 */
	public void getAd(ViewBean viewAd,int num) {
		// The request stat is sent with the startQuestTime just set, before any image load starts.
		this.startQuestTime = Utils.getTime();
		this.sentCountQuestAd();
		if (viewAd != null) {
			switch (viewAd.getAdType()) {
			case Constant.BannerIcon:
				if (viewAd.getIcon_url()!= null) {
					if (myHandler!=null) {
						adManger.loadDrawable(
								context,
								viewAd.getIcon_url(),
								myHandler, Constant.handlerGetBannerIconPic);
					}
					
				}
				break;
			case Constant.BannerPic:
				if (viewAd.getIcon_url()!= null) {
					if (myHandler!=null) {
						// This is the screenWidth field, not the local declared in the PopupPic
						// case. This class never assigns it, so at its default of 0 the icon_url
						// branch runs.
						if (this.screenWidth > 480) {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url1(),
									myHandler, Constant.handlerGetBannerPic);
						}else {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url(),
									myHandler, Constant.handlerGetBannerPic);
						}
						
					}
				}
				break;
			case Constant.Icon1Pic:
				// num 0 loads icon_url into the icon slot and num 1 loads icon_url1 into the
				// icon-pop slot. Both are gated on icon_url, and any other num loads nothing.
				if (num == 0) {
					if (viewAd.getIcon_url()!= null) {
						if (myHandler!=null) {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url(),
									myHandler, Constant.handlerGetIconPic);
						}
					}
				} else if (num == 1) {
					if (viewAd.getIcon_url()!= null) {
						if (myHandler!=null) {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url1(),
									myHandler, Constant.handlerGetIconPopPic);
						}
					}
				}

				break;

			// portrait screens load icon_url, landscape screens load icon_url1
			case Constant.PopupPic:
				// These locals shadow the fields for this case only and are read fresh from the
				// current display.
				DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				if (screenWidth < screenHeight) {
					if (viewAd.getIcon_url()!= null) {
						if (myHandler!=null) {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url(),
									myHandler, Constant.handlerGetPopupPic);
						}
					}
					
				} else {
					if (viewAd.getIcon_url1()!= null) {
						if (myHandler!=null) {
							adManger.loadDrawable(
									context,
									viewAd.getIcon_url1(),
									myHandler, Constant.handlerGetPopupPic);
						}
					}
				}
				break;

			default:
				break;
			}
			

		}
		
	}
	
	/**
	 * Same loading as the dialog's helper: it resolves relative to this class's package and
	 * returns null if decoding did not complete.
	 */
	public Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;

	}
	
	/**
	 * 统计广告失败展示的量
	 */
	
	public void sentCountFailed() {
		// Any exception, such as a null resultBean or startQuestTime, ends the method silently and
		// no stat is sent. The reported duration runs from the request to now.
		try {
			
			if (myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 发送失败统计 ", null);
			}
			
			failedTime = Utils.getTime();
			long subTime = Utils.subTime(startQuestTime, failedTime);
			adManger.sendCount(
					myHandler,
					"http://stats.example/log/ShowHost.do", 
					key, 
					viewBean, 
					MetaHelper.getSdkKey(context), 
					label, 
					MetaHelper.getSdkVersion(context), 
					resultBean.getStatus(), 
					resultBean.getMessage(), 
					startQuestTime.getTime(), 
					type, 
					subTime);
		} catch (Exception e) {
		}
		
	}
	/**
	 * Reports the request itself with status 2, an empty message and a duration of 0; it relies on
	 * startQuestTime having been set just before, as getAd does.
	 */
	public void sentCountQuestAd() {
		try {
				adManger.sendCount(
						myHandler,
						"http://stats.example/log/ShowHost.do", 
						key, 
						viewBean, 
						MetaHelper.getSdkKey(context), 
						label, 
						MetaHelper.getSdkVersion(context), 
						2, 
						"", 
						startQuestTime.getTime(), 
						type,
						0L);
			
		} catch (Exception e) {
		}
	}
	/**
	 * 统计广告成功展示的量
	 */
	
	public void sentCountDispaly() {
		// The duration runs from the request to display. displayTime set here is the base of the
		// later click stat.
		try {
			
			if (myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 发送展示成功统计", null);
			}
			
			displayTime = Utils.getTime();
			long subTime = Utils.subTime(startQuestTime, displayTime);
			adManger.sendCount(
					myHandler,
					"http://stats.example/log/ShowHost.do", 
					key, 
					viewBean, 
					MetaHelper.getSdkKey(context), 
					label, 
					MetaHelper.getSdkVersion(context), 
					resultBean.getStatus(), 
					resultBean.getMessage(), 
					startQuestTime.getTime(), 
					type, 
					subTime);
		} catch (Exception e) {
		}
		
	}
	/**
	 * 统计广告点击的量
	 */
	public void sentCountOnclicked() {
		// The duration is measured from displayTime, so it depends on a display stat having been
		// sent first. This stat goes to the click endpoint rather than the show endpoint.
		try {
			
			if (myHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 发送点击统计", null);
			}
			onClicedTime = Utils.getTime();
			long subTime = Utils.subTime(displayTime, onClicedTime);
			adManger.sendCount(
					myHandler,
					"http://stats.example/log/ClickHost.do", 
					key, 
					viewBean, 
					MetaHelper.getSdkKey(context), 
					label, 
					MetaHelper.getSdkVersion(context), 
					resultBean.getStatus(), 
					resultBean.getMessage(), 
					startQuestTime.getTime(), 
					type, 
					subTime);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Re-reads the display metrics on every call, so it reflects the current orientation; a square
	 * screen returns false.
	 */
	protected boolean isVertical_Horizontal() {
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (screenHeight > screenWidth) {
			return true;
		}
		return false;
	}
}
