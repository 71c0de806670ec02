/*
 * Immutable pair of an ErrorCode and a message that explains why an ad request failed, and
 * toString prints both for logs.
 */
package com.brirovia.adlayout.ad.bean;

/**
 * 广告请求失败的原因：错误代码及说明
 */
public class WrappedError {
	private final ErrorCode errorCode;
	private final String errorMsg;

	public WrappedError(ErrorCode errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		return "WrappedError [errorCode=" + errorCode + ", errorMsg=" + errorMsg + "]";
	}
}
