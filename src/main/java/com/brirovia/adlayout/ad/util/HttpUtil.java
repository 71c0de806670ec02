/*
 * Two static helpers for HTTP bodies: one drains a stream into UTF-8 text, the other form-encodes
 * a map into a query string.
 */
package com.brirovia.adlayout.ad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 工具：读取响应体，编码请求参数
 */
public class HttpUtil {

	/**
	 * 读取整个输入流为UTF-8文本
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// Reads in 4 KB chunks until the end of the stream and doesn't close it; closing it is
		// left to the caller.
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * 编码为 k=v&k=v 形式
	 */
	public static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The '&' goes only between pairs, so {a=1, b="x y"} gives "a=1&b=x+y". A null or
				// empty map gives "", a null value encodes as "k=", and the pair order follows the
				// map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
