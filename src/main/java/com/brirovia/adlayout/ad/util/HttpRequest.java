/*
 * Base for HTTP clients. The constructor copies the retry count, the retry delay, the connect and
 * read timeouts and the debug flag from a RequestConfig into protected fields, which subclasses
 * use for their POST, GET, multipart and streaming calls. The values are copied primitives, so a
 * later change to GlobalConfiguration or to the config object doesn't reach an existing request.
 */
package com.brirovia.adlayout.ad.util;

import com.brirovia.adlayout.ad.config.GlobalConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * HTTP 请求基类，重试次数、间隔及超时取自RequestConfig
 */
public abstract class HttpRequest {

	protected int RETRY_COUNT;
	protected int RETRY_DELAY;
	protected int CONNECT_TIMEOUT;
	protected int READ_TIMEOUT;
	protected boolean debuggable;

	public HttpRequest() {
		// With no argument the request takes a fresh RequestConfig, that is, the current global
		// defaults.
		this(new RequestConfig());
	}

	public HttpRequest(RequestConfig config) {
		RETRY_COUNT = config.RETRY_COUNT;
		RETRY_DELAY = config.RETRY_DELAY;
		CONNECT_TIMEOUT = config.CONNECT_TIMEOUT;
		READ_TIMEOUT = config.READ_TIMEOUT;
		debuggable = config.debuggable;
	}

	public abstract String postRequest(String url, Map<String, String> requestBody) throws IOException;

	public abstract String postRequest(String url, String requestBody) throws IOException;

	public abstract String getRequest(String url, Map<String, String> paramsMap) throws IOException;

	public abstract String multiRequest(String url, Map<String, String> paramsMap, String multiName, File file)
			throws IOException;

	public abstract InputStream getStreamFromNetwork(String imageUri) throws IOException;

	/**
	 * 请求配置，默认值取自GlobalConfiguration.NetworkConfig
	 */
	public static class RequestConfig {
		/**
		 * Field initializers run for each new instance, so every RequestConfig reads the global
		 * values as they stand then. Callers may overwrite fields before passing it to the
		 * constructor.
		 */
		public int RETRY_COUNT = GlobalConfiguration.NetworkConfig.RETRY_COUNT;
		public int RETRY_DELAY = GlobalConfiguration.NetworkConfig.RETRY_DELAY;
		public int CONNECT_TIMEOUT = GlobalConfiguration.NetworkConfig.CONN_TIMEOUT;
		public int READ_TIMEOUT = GlobalConfiguration.NetworkConfig.READ_TIMEOUT;
		public boolean debuggable = GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG;
	}
}
