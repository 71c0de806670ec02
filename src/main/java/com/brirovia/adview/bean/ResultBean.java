/*
 * Plain holder for the result of a house-ad list request: a status, a run time, an idle flag, a
 * message and the list of ViewBean items. It is filled through setters and read through getters
 * with no checks, and list stays null until it is set.
 */
package com.brirovia.adview.bean;

import java.util.List;

/**
 * 自主广告列表请求的结果
 */
public class ResultBean {

	private int status;

	private int runTime;

	private int isIdle;

	private String message;

	private List<ViewBean> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRunTime() {
		return runTime;
	}

	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}

	public int getIsIdle() {
		return isIdle;
	}

	public void setIsIdle(int isIdle) {
		this.isIdle = isIdle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ViewBean> getList() {
		return list;
	}

	public void setList(List<ViewBean> list) {
		this.list = list;
	}
}
