/*
 * Plain holder for one ad entry: its two ids, its type, text, click link and two icon URLs, each
 * read and written through a getter and setter pair with no checks. AdViewDB copies adinfo_id and
 * ad_id from it into saved rows and compares adinfo_id when deciding whether to show an ad again.
 */
package com.brirovia.adview.bean;

/**
 * 显示对象的实体类
 */
public class ViewBean {

	private String adinfo_id;

	private String ad_id;

	private int adType;

	private String text;

	/** 点击跳转链接 */
	private String link_url;

	private String icon_url;

	private String icon_url1;

	public String getIcon_url1() {
		return icon_url1;
	}

	public void setIcon_url1(String icon_url1) {
		this.icon_url1 = icon_url1;
	}

	public String getAdinfo_id() {
		return adinfo_id;
	}

	public void setAdinfo_id(String adinfo_id) {
		this.adinfo_id = adinfo_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

}
