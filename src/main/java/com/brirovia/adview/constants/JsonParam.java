package com.brirovia.adview.constants;

/**
 * 参数类
 * 
 */
public class JsonParam {

	/** resultMessage 请求结果详细信息 */
	public final static String resultMessage = "message";

	/** runTime 运行时长 */
	public final static String runTime = "runtime";

	/** status 请求结果 类型 */
	public final static String status = "status";

	/** isIdle */
	public final static String isIdle = "isIdle";

	/** 请求成功 */
	public final static int statu_ok = 0;

	/** session无效，需要重新请求 */
	public final static int statu_timeOUt = 1;

	/** 其他异常 */
	public final static int statu_other = 2;

	/**
	 * list 请求结果list数组
	 */
	public final static String list = "list";

	/** adinfo_id 类型 */
	public final static String adinfo_id = "adinfo_id";

	/** ad_id 类型 */
	public final static String ad_id = "ad_id";

	/** adType 类型 */
	public final static String adType = "adType";

	/** text 类型 */
	public final static String text = "text";

	/** link_url 类型 */
	public final static String link_url = "link_url";

	/** icon_url 类型 */
	public final static String icon_url = "icon_url";

	/** icon_url1 类型 */
	public final static String icon_url1 = "icon_url1";
}
