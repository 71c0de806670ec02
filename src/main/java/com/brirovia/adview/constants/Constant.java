package com.brirovia.adview.constants;

/**
 * 常量类
 * 
 */
public class Constant {

	/** ad view 类型 */
	/** banner */
	public final static int typeBanner = 1;
	/** popup */
	public final static int typePopup = 2;
	/** icon */
	public final static int typeIcon = 3;

	/** Ad 类型*/
	/** icon*/
	public final static int BannerIcon = 1;
	/** 图片*/
	public final static int BannerPic = 2;
	/** 弹窗Pop */
	public final static int PopupPic = 3;
	/** 弹窗html5 */
	public final static int PopupHtml5 = 4;
	/** icon Html5*/
	public final static int Icon1Html5 = 5;
	/** icon Html5*/
	public final static int Icon2Html5 = 6;
	/** icon pic*/
	public final static int Icon1Pic = 7;
	/** icon pic1*/
	public final static int Icon2Pic = 8;

	
	
	
	/** Adlayout 日志Tag */
	public final static String AdlayoutTag = "AdlayoutSDK";

	/** BannerTag 定位Banner View 运行日志 */
	public final static String BannerTag = "menueBannerView";

	/** IconTag 定位Icon View 运行日志 */
	public final static String IconTag = "menueIconView";

	/** PopupTag 定位Popup 运行日志 */
	public final static String PopupTag = "menuePopupView";
	
	/** ManagerTag 定位自主平台Manager 运行日志 */
	public final static String ManagerTag = "MenueManager";

	/** sentSession SharedPreferences获取存储的session时的key */
	public final static String sentSession = "sessionId";
	
	/** sentAdinfo_ids SharedPreferences获取存储的adinfo_ids时的key */
	public final static String sentAdinfo_ids = "adinfo_ids";

	/** countAdId 统计 ad_id 的key */
	public final static String countAdId = "adId";

	/** countAdinfoId 统计adinfo_id 的 key */
	public final static String countAdinfoId = "adinfoId";

	/** countSdkCode 统计使用sdk版本号 的 key */
	public final static String countSdkCode = "sdkCode";

	/** countLabel 统计自定义标签 的key */
	public final static String countLabel = "label";

	/** countPlmKey 统计设备信息md5 的key */
	public final static String countPlmKey = "plmKey";

	/** countPlmId 统计设备信息 的key */
	public final static String countPlmId = "plmId";

	/** countRetCode 统计 错误码 的key */
	public final static String countRetCode = "retCode";

	/** countErrorText 统计错误信息 的 key */
	public final static String countErrorText = "errorText";

	/** countRequestTime 统计收到广告的 时间 的key */
	public final static String countRequestTime = "requestTime";

	/** countAdType 统计广告类型 的 key */
	public final static String countAdType = "adType";

	/** countRuntime 统计运行时长 的 key */
	public final static String countRuntime = "Runtime";

	/** SD卡图片存储路径 */
	public final static String SDImageUrl = "/menueImage";

	/**
	 * sessionValid 请求的session有效
	 */
	public final static int sessionValid = 0;

	/**
	 * sessionInvalid 请求的session失效
	 */
	public final static int sessionInvalid = 1;

	/**
	 * Text that marks an expired session, paired with sessionInvalid.
	 */
	public final static String sessionInvalidMessage = "sessionId_invalid";

	/**
	 * sessionOtherError 其他异常
	 */
	public final static int sessionOtherError = 2;

	/** handlerNOFill 没有广告 */
	public final static int handlerNOFill = -4;
	
	/** handlerIamgeFailed 图片请求失败 */
	public final static int handlerIamgeFailed = -3;
	
	/**
	 * handlerListCodeFailed 自主平台 list获取失败
	 */
	public final static int handlerListCodeFailed = -2;
	public final static String handlerListMessageFailed = "Network_Connection_Failed";

	/**
	 * handlerListCodeSucceed 自主平台 list获取成功
	 */
	public final static int handlerListCodeSucceed = -1;

	/**
	 * handlerRefreshBanner 刷新 banner 展示 广告
	 */
	public final static int handlerRefreshBanner = 0;


	/**
	 * handlerGetBannerPic 获取Banner 图片 Message.what的值
	 */
	public final static int handlerGetBannerPic = 1;

	

	/**
	 * handlerGetBannerIconPic 获取Banner icon 的图片 Message.what的值
	 */
	public final static int handlerGetBannerIconPic = 2;

	/**
	 * handlerGetIconPic 获取icon 的图片 Message.what的值
	 */
	public final static int handlerGetIconPic = 3;

	/**
	 * handlerGetIconPopPic 获取icon 点击弹窗的图片 Message.what的值
	 */
	public final static int handlerGetIconPopPic = 4;

	/**
	 * handlerGetPopupPic 获取popup 的图片 Message.what的值
	 */
	public final static int handlerGetPopupPic = 5;

	/**
	 * handlerPopOnclick popup 点击事件 Message.what的值
	 */
	public final static int handlerPopOnclick = 6;

	/**
	 * 自主平台保存点击的广告时长默认24小时 （以毫秒为单位）
	 */
	public final static int saveAdOutTime = 24 * 60 * 60 * 1000;

	/**
	 * httpFailedTime 自主平台 获取列表失败的请求次数
	 */
	public final static int httpFailedTime = 3;

	/**
	 * loadImageFailedTime 下载素材图片的重复次数
	 */
	public final static int loadImageFailedTime = 3;
}
