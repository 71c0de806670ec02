/*
 * Builds every backend endpoint by appending a fixed path to one shared base address, so changing
 * BASE_URL moves all of them together.
 */
package com.brirovia.adlayout.constants;

public class APIUrl {
  /**
   * Must end with a slash, since each path below is appended without one.
   */
  private static final String BASE_URL = "http://ads-backend.example/AdlayoutBossWeb/";
  public static final String SESSION_URL = BASE_URL
          + "user/createUserSession.do";
  public static final String SDKLIST_URL = BASE_URL
          + "platform/getPlatform.do";
  public static final String REQUEST_STATICS_URL = BASE_URL
          + "log/PlatformRequest.do";
  /**
   * These four log endpoints are the same strings as countShowAddress, countThirdShowAddress,
   * countOnClickedAddress and countThirdOnClickedAddress further down, so a changed path must be
   * updated under both names.
   */
  public static final String SHOW_HOST_AD_STATICS_URL = BASE_URL
          + "log/ShowHost.do";
  public static final String SHOW_POLYMERIZE_AD_STATICS_URL = BASE_URL
          + "log/ShowPolymerize.do";
  public static final String CLICK_POLYMERIZE_AD_STATICS_URL = BASE_URL
          + "log/ClickPolymerize.do";
  public static final String CLICK_HOST_AD_STATICS_URL = BASE_URL
          + "log/ClickHost.do";
  /**
   * Banner拉取地址
   */
  public static final String bannerAddress = BASE_URL
          + "advertising/getAdvertsingsBanner.do";

  /**
   * popup/fullscreen拉取地址
   */
  public static final String popupAddress = BASE_URL
          + "advertising/getAdvertsingsPopup.do";

  /**
   * icon拉取地址
   */
  public static final String iconAddress = BASE_URL
          + "advertising/getAdvertsingsIcon.do";

  /**
   * host广告被展现上报
   */
  public static final String countShowAddress = BASE_URL
		  + "log/ShowHost.do";

  /**
   * 中介广告被展现上报
   */
  public static final String countThirdShowAddress = BASE_URL
		  + "log/ShowPolymerize.do";

  /**
   * host广告被点击上报
   */
  public static final String countOnClickedAddress = BASE_URL
		  + "log/ClickHost.do";

  /** 
   * 中介广告被点击上报
   * */
  public static final String countThirdOnClickedAddress = BASE_URL
		  + "log/ClickPolymerize.do";
}
