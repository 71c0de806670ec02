/*
 * Hosts one ad inside a RelativeLayout and hands all ad-specific behaviour to an AdController
 * picked by ad type. Either constructor first checks a one-time preference flag, and on the very
 * first construction the view stays empty with no controller. Otherwise the type, label and debug
 * flag come from constructor arguments or XML attributes and are validated by checkAndSetParams.
 * startController then builds, configures and starts the controller. Focus changes, back presses
 * and detected taps go to that controller, and detaching from the window destroys it; the static
 * exit releases shared session and manager resources.
 */
package com.brirovia.adlayout.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.brirovia.adlayout.ad.base.AdController;
import com.brirovia.adlayout.ad.base.BannerController;
import com.brirovia.adlayout.ad.base.IconController;
import com.brirovia.adlayout.ad.base.MetaHelper;
import com.brirovia.adlayout.ad.base.PopupController;
import com.brirovia.adlayout.ad.base.RefreshedSessionManager;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;
import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adview.manager.MenueAdManager;

/**
 * 广告容器。<br>
 * AdLayout是广告布局中负责展示广告的容器组件，不同的广告类型广告样式也不同， 如：Popup、Icon、Banner等不同广告其显示行为都
 * 不一样，AdLayout自己根据具体的广告类型对广告的显示策略进行变更。
 * <p>
 * 内部通过组合的方式持有广告的业务逻辑控制器，如BannerController、 PopupController等
 * ，这些控制器各自为不同的广告类型进行广告请求的轮训展示等定制。 AdLayout根据不同控制器的特性对接收到的事件采取不同的应对措施。
 * 
 * 
 * @see BannerController
 * @see PopupController
 * 
 */

public class AdLayout extends RelativeLayout {
	private static final String TAG = "AdLayout";
	private boolean isDebugMode;
	private String label;
	private AdType adType = null;
	/**
	 * Null until startController runs and again after destroyAd, so the event handlers below check
	 * it before use.
	 */
	private AdController adController; // 具体广告个性需求的业务逻辑控制器

	// 处理Touch事件的标记
	private boolean alwaysInSubView = false; // 点是否在子视图上的标志位,在down、move时更新

	/**
	 * 动态布局UI构造器
	 * 
	 * @param context
	 *            广告所在Activity的上下文
	 * @param adType
	 *            广告类型
	 * @param label
	 *            广告标识
	 * @param debug
	 *            是否为调试模式，debug模式下可以输出广告运作流程及相关调试log
	 */

	public AdLayout(Context context, AdType adType, String label, boolean debug) {
		super(context);
		// The flag is still unset on the very first construction, so this returns early and the
		// layout stays an empty container with a null adType and no controller.
		if (checkAndSetUser()) {
			return;
		}
		this.adType = adType;
		this.label = label;
		this.isDebugMode = debug;

		if (checkAndSetParams()) {
			startController();
			// Popup and fullscreen controllers are told at once that the window is active, without
			// waiting for a focus change; the XML constructor does not do this.
			if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				adController.notifyWindowActive(true);
			}
		}

	}

	/**
	 * xml布局构造器
	 * 
	 * @param context
	 *            广告所在Activity的上下文
	 * @param attrs
	 *            xml属性的集合,具体属性的解析参照{@link #parseParams}方法
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (checkAndSetUser()) {
			return; // 用户未被激活，返回一个空容器
		}
		// 初始化广告公共配置的值
		MetaHelper.getScreensize(context);
		// Fills adType, isDebugMode and label from the XML attributes; only this constructor
		// fetches the screen size first.
		parseParams(attrs);
		if (checkAndSetParams()) {
			startController();
		}
	}

	/**
	 * 检测用户是否是新用户,判断根据是本地偏好设置中的new_user标志，首次检测后将其置为false
	 * 
	 * @return true 如果是新用户返回true<br>
	 *         false 用户已被激活
	 */
	private boolean checkAndSetUser() {
		// The flag defaults to true when absent, so only the first call against this preference
		// store returns true. commit writes synchronously, so an AdLayout created right after
		// already reads false.
		SharedPreferences sp = getContext().getSharedPreferences("check_user",
				Context.MODE_PRIVATE);
		boolean isNewUser = sp.getBoolean("new_user", true);
		if (isNewUser) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("new_user", false);
			edit.commit();
		}
		return isNewUser;
	}

	/**
	 * 用户点击返回键， 如果当有Web页面打开时优先让Web关闭。<br>
	 * 放在Activity.onBackPressed中进行调用广告是否消耗了这个此点击事件，如果控制器消耗了这个事件则返回 true，Activity不需要再理它,
	 * 否则需要调用默认的方法或其他控制器
	 * 
	 * @return true 控制器消耗了此事件<br>
	 *         false 未消耗
	 */
	public boolean onBackClick() {
		// Only popup and fullscreen controllers get the back press; banner, icon or a layout
		// without a controller report it as not consumed.
		if ((adType == AdType.POPUP || adType == AdType.FULLSCREEN)
				&& adController != null)
			return adController.onBackClick();
		return false;
	}

	/**
	 * 应用退出函数，进行广告SDK资源的释放。
	 */
	public static void exit() {
		// Static and tied to no instance; any exception during teardown is swallowed so the exit
		// path continues.
		try {
			RefreshedSessionManager.getInstance().destroy();
			MenueAdManager.destory();
			Logger.d(TAG, "Application exit!", null);
		} catch (Exception e) {
		}
	}

	/**
	 * 主动释放广告业务控制器的资源
	 */
	public void destroyAd() {
		// After the first call the field is null, so later calls only log.
		if (null != adController) {
			adController.destroyAd();
			adController = null;
		}

		if (isDebugMode) {
			Logger.d(TAG, "Destroy Adlayout(" + this.hashCode() + ")", null);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (isDebugMode) {
			Logger.i(getClass().getSimpleName(), "onWindowFocusChanged,"
					+ "hasWindowFocus:" + hasWindowFocus, null);
		}
		// Null when the user check returned early, when parameters were rejected or after
		// destroyAd.
		if (adController != null) {
			adController.notifyWindowActive(hasWindowFocus);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onWindowVisibilityChanged,"
					+ "visibility:" + visibility, null);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onAttachedToWindow", null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onDetachedFromWindow", null);
		}

		// Detaching always tears down the controller and nothing here builds a new one, so a
		// layout re-added to a window shows no ad; teardown exceptions are ignored.
		try {
			destroyAd();
		} catch (Exception e) {

		}
	}

	/**
	 * 判断 (localX, localY) 在不在子视图上 这个坐标是相对于本视图坐标系的坐标。
	 * 
	 * @param localX
	 * @param localY
	 * @return true 点在子视图之上, false 点不在子视图之上
	 */
	private boolean pointInSubView(float localX, float localY) {
		// Only the first child is tested, and its bounds are grown by the touch slop on every
		// side. Example: with slop 16 and a child from left 0 to right 100, local x from -16 up to
		// but not including 116 counts as inside.
		final View child = getChildAt(0);
		if (child == null) {
			return false;
		}
		final int childLeft = child.getLeft();
		final int childRight = child.getRight();
		final int childBottom = child.getBottom();
		final int childTop = child.getTop();

		// 点相对于子视图的坐标
		localX -= childLeft;
		localY -= childTop;

		float SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		return localX >= -SLOP && localY >= -SLOP
				&& localX < ((childRight - childLeft) + SLOP)
				&& localY < ((childBottom - childTop) + SLOP);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDebugMode)
			Logger.i(TAG, "dispatchTouchEvent " + ev.getAction(), null);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 在事件分发给子视图之前记录触点是否一直停留在子视图上，
	 * 抬起时若一直在子视图上则通知控制器广告被点击；事件本身照常分发。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Only tracks the gesture and returns the superclass result, so children still receive the
		// events as usual.
		switch (action) {
		// 按下时重置标志位
		case MotionEvent.ACTION_DOWN:
			alwaysInSubView = true;
			break;

		// 离开判断 是不是在子视图上
		case MotionEvent.ACTION_UP:
			// Only MOVE tests the position, so a tap with no MOVE events counts as a click.
			if (alwaysInSubView && adController != null) {
				if (isDebugMode)
					Logger.i(TAG, "Ad click ", null);
				// 如果adController不为null则回调view点击事件
				adController.notifyViewClick();
			}
			break;

		// 更新状态
		case MotionEvent.ACTION_MOVE:
			boolean pointInSubView = pointInSubView(ev.getX(), ev.getY());
			// Once a MOVE leaves the grown child bounds the flag stays false for the rest of the
			// gesture, so a drag that wanders off and comes back is not a click.
			alwaysInSubView = alwaysInSubView ? pointInSubView : false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 当事件触屏点在本视图的范围内时执行
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDebugMode) {
			Logger.i(TAG, "onTouchEvent " + event.getAction(), null);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 解析XML广告的属性
	 * 
	 * @param attrs
	 *            xml属性集合
	 */
	private void parseParams(AttributeSet attrs) {
		String namespace = "http://brirovia.com/apk/res/android";
		AdType adType = null;
		// A missing ad_type means BANNER; the value is matched case-insensitively against each
		// type's toString, and any other value leaves adType null so checkAndSetParams rejects it.
		String adTypeForId = attrs.getAttributeValue(namespace, "ad_type");
		// 通过广告类型获取特定的广告
		if (adTypeForId == null
				|| AdType.BANNER.toString().equalsIgnoreCase(adTypeForId)) {
			adType = AdType.BANNER;
		} else if (AdType.POPUP.toString().equalsIgnoreCase(adTypeForId)) {
			adType = AdType.POPUP;
		} else if (AdType.ICON.toString().equalsIgnoreCase(adTypeForId)) {
			adType = AdType.ICON;
		} else if (AdType.FULLSCREEN.toString().equalsIgnoreCase(adTypeForId)) {
			adType = AdType.FULLSCREEN;
		}
		this.adType = adType;
		this.isDebugMode = attrs.getAttributeBooleanValue(namespace,
				"ad_debug", false);
		this.label = attrs.getAttributeValue(namespace, "label");
	}

	/**
	 * 检测用户的参数是否合法，依据adType参数判断，如果参数不合法返回false
	 * 
	 * @return 如果参数不合法返回false
	 */
	private boolean checkAndSetParams() {
		if (isDebugMode) {
			Logger.d(TAG, GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "广告位创建成功，解析布局信息", null);
		}
		// 如果广告布局类型非法则返回false
		if (adType == null
				|| (!(adType == AdType.BANNER || adType == AdType.POPUP
						|| adType == AdType.ICON || adType == AdType.FULLSCREEN))) {
			if (isDebugMode) {
				Logger.e(TAG, "The parameter 'ad_type' is null or illegal,exit.", null);
			}
			// Returning false leaves adController null, so the layout stays empty and the
			// forwarding methods do nothing.
			return false;
		}
		// A missing label falls back to a fixed default before it reaches the controller.
		if (label == null) {
			label = "Default_label";
		}
		// 对于banner广告布局设置背景色
		if (adType == AdType.BANNER) {
			// Only banner layouts get this background colour; the other types keep whatever the
			// layout already has.
			setBackgroundColor(0xBF22202F);
		}
		return true;
	}

	/**
	 * 根据广告类型生成广告控制器
	 * 
	 * @see BannerController
	 * @see IconController
	 * @see PopupController
	 */
	private void startController() {
		// Popup and fullscreen share PopupController, which keeps the exact type; debug and label
		// are set before start is called.
		switch (adType) {
		case BANNER:
			adController = new BannerController(this);
			break;
		case POPUP:
		case FULLSCREEN:
			adController = new PopupController(this, adType);
			break;
		case ICON:
			adController = new IconController(this);
			break;
		default:
			return;
		}
		adController.setDebug(isDebugMode);
		adController.setLabel(label);

		// 启动控制器
		adController.start();
	}

}
