/*
 * Performs the HTTP work behind the HttpRequest operations with HttpURLConnection: form-encoded
 * GET and POST, raw-string POST, multipart file upload and raw response streams. Every request
 * method runs a retry loop, its own or a private one, that makes up to RETRY_COUNT + 1 attempts,
 * sleeps RETRY_DELAY between failed ones and rethrows the last IOException. Each attempt opens its
 * connection through newConnection, so the inherited connect and read timeouts apply, writes any
 * body, and reads the response as a string via HttpUtil.readString. The stream path returns the
 * open response stream, wrapped for buffering and full skips, and leaves the caller to close it.
 */
package com.brirovia.adlayout.ad.util;

import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * HTTP 请求类
 * 
 */

public class URLConnectionRequest extends HttpRequest {

    private static final String TAG = "URLConnectionRequest";

    private static final int POST = 1;
    private static final int GET = 2;

    /**
     * Separates the multipart parts built by genMultiReqCommon and genMultiReqLast and is also
     * sent in the Content-Type header, so all three must use this same constant; it must not occur
     * inside any field value or file data.
     */
    private static final String BOUNDARY = "---------------------------7db1c523809b2";

    static {
        // Setting http.keepAlive to false turns off connection reuse for every HttpURLConnection
        // in the process on those platform versions, not just for this class.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public URLConnectionRequest() {
        super();
    }

    public URLConnectionRequest(RequestConfig config) {
        super(config);
    }

    @Override
    public String postRequest(String url, Map<String, String> requestBody)
            throws IOException {
        return request(POST, url, requestBody);
    }

    private String getFakeData() {
        return "{'status':0,'defaultPlatformId':'adlayout','list':[{'name':'imobile_task','runtime':60,'id':27,'plm_id':'imobile','skip_plm_id':'adlayout'},"
                + "{'name':'adlayout','runtime':60,'id':29,'plm_id':'imobile','skip_plm_id':'adlayout'}]}";
    }

    @Override
    public String postRequest(String url, String requestBody)
            throws IOException {
        return request(url, requestBody);
    }

    @Override
    public String getRequest(String url, Map<String, String> paramsMap)
            throws IOException {
        return request(GET, url, paramsMap);
    }

    @Override
    public String multiRequest(String url, Map<String, String> paramsMap,
            String multiName, File file) throws IOException {
        String content = null;
        // One first try plus RETRY_COUNT retries: with RETRY_COUNT 2 there are three attempts and
        // two sleeps, and the third failure's IOException reaches the caller; exceptions other
        // than IOException leave the loop at once.
        int retry = RETRY_COUNT + 1;
        for (int i = 0; i < retry; i++) {
            if (debuggable) {
                Logger.e(TAG, "Retry(" + url + ") count:" + i, null);
            }
            try {
                content = connect(url, paramsMap, multiName, file);
                break;
            } catch (IOException e) {
                Logger.e(TAG, "Get Request ERROR", e);
                if (i + 1 >= retry) {
                    throw e;
                } else {
                    SystemClock.sleep(RETRY_DELAY);
                }
            }
        }
        return content;
    }

    @Override
    public InputStream getStreamFromNetwork(String imageUri) throws IOException {
        return requestStream(imageUri);
    }

    /**
     * Keeps skip going until n bytes are skipped or the end is reached, because the wrapped
     * stream's skip may return 0 before the end.
     */
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero skip does not tell whether the end was reached, so one byte is read: -1
                // means end of stream, otherwise that byte counts as skipped. For n = 10, where
                // skip returns 4 and then 0, the read byte brings the total to 5 and the loop
                // continues.
                if (bytesSkipped == 0L) {
                    int by = read();
                    if (by < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Returns the open response body without closing or disconnecting the connection, so the
     * caller owns the stream and must close it; only opening the connection and getting its input
     * stream are retried.
     */
    private InputStream requestStream(String url) throws IOException {
        InputStream in = null;
        int retry = RETRY_COUNT + 1;
        for (int i = 0; i < retry; i++) {
            if (debuggable) {
                Logger.e(TAG, "Retry(" + url + ") count:" + i, null);
            }
            HttpURLConnection conn;
            try {
                conn = newConnection(url);
                in = new FlushedInputStream(new BufferedInputStream(
                        conn.getInputStream(), 8192));
                break;
            } catch (IOException e) {
                Logger.e(TAG, "Get Request ERROR", e);
                if (i + 1 >= retry) {
                    throw e;
                } else {
                    SystemClock.sleep(RETRY_DELAY);
                }
            }
        }

        return in;
    }

    /**
     * Same retry scheme as the map-based request, but posts the string body unchanged and logs
     * nothing.
     */
    private String request(String url, String params) throws IOException {
        String content = null;
        int retry = RETRY_COUNT + 1;
        for (int i = 0; i < retry; i++) {
            try {
                content = connect(POST, url, params);
                break;
            } catch (IOException e) {
                if (i + 1 >= retry) {
                    throw e;
                } else {
                    SystemClock.sleep(RETRY_DELAY);
                }
            }
        }
        return content;
    }

    private String request(int method, String url, Map<String, String> paramsMap)
            throws IOException {
        String content = null;
        int retry = RETRY_COUNT + 1;
        for (int i = 0; i < retry; i++) {
            if (debuggable) {
                Logger.e(TAG, "Retry(" + url + ") count:" + i, null);
            }
            try {
                // Encoded again on every attempt. GET puts the parameters in the query string, so
                // url "a" with params "x=1" requests "a?x=1", while POST sends them as the body; a
                // method code other than GET or POST makes no request and returns null.
                String params = HttpUtil.encodeParams(paramsMap);
                if (method == GET) {
                    content = connect(GET, (url + "?" + params), null);
                } else if (method == POST) {
                    content = connect(POST, url, params);
                }
                break;
            } catch (IOException e) {
                Logger.e(TAG, "Request ERROR", e);
                if (i + 1 >= retry) {
                    throw e;
                } else {
                    SystemClock.sleep(RETRY_DELAY);
                }
            }
        }
        return content;
    }

    /**
     * Builds everything that comes before the file bytes: one form-data part per parameter, in key
     * order from a sorted TreeMap copy, then the file part header, which uses multiName as both
     * field name and filename and declares image/jpeg. The trailing blank line ends those headers,
     * so the file content follows directly; an empty map yields only the file part header.
     */
    private static String genMultiReqCommon(Map<String, String> paramsMap,
            String multiName) {
        String BREAK_LINE = "\r\n";
        // 让参数按照字母序排序
        TreeMap<String, String> copy = new TreeMap<String, String>(paramsMap);
        StringBuilder sb = new StringBuilder();
        if (copy != null && copy.size() > 0) {
            Set<String> keySet = copy.keySet();
			for (String key : keySet) {
				sb.append("--" + BOUNDARY + BREAK_LINE);
				sb.append("Content-Disposition: form-data; name=\"" + key
				        + "\"" + BREAK_LINE);
				sb.append(BREAK_LINE);
				sb.append(copy.get(key) + BREAK_LINE);
			}
        }
        // 组装文件信息
        sb.append("--" + BOUNDARY + BREAK_LINE);
        sb.append("Content-Disposition: form-data; name=\"" + multiName
                + "\"" + "; filename=\"" + multiName + "\"" + BREAK_LINE);
        sb.append("Content-Type: image/jpeg" + BREAK_LINE);
        sb.append(BREAK_LINE);
        return sb.toString();
    }

    /**
     * The leading CRLF ends the file content, and the boundary with a trailing "--" closes the
     * whole multipart body.
     */
    private String genMultiReqLast() {
        String BREAK_LINE = "\r\n";
        return BREAK_LINE + "--" + BOUNDARY + "--" + BREAK_LINE;
    }

    private String connect(String url, Map<String, String> paramsMap,
            String multiName, File file) throws MalformedURLException,
            IOException {
        HttpURLConnection conn = null;
        OutputStream output = null;
        FileInputStream fis = null;
        InputStream is = null;
        try {
            conn = newConnection(url);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            conn.setDoOutput(true);
            String common = genMultiReqCommon(paramsMap, multiName);
            byte[] before = common.getBytes("UTF-8");
            String last = genMultiReqLast();
            byte[] after = last.getBytes("UTF-8");
            // Content-Length must equal the bytes written below: a 200-byte prefix, a 5000-byte
            // file and a 50-byte suffix give 5250. It is taken from file.length() before reading,
            // so the file must not change size during the upload.
            long length = before.length + file.length() + after.length;
            conn.setRequestProperty("Content-Length", String.valueOf(length));

            // All headers and the method are set before this point, because HttpURLConnection
            // rejects header changes once it has connected.
            output = conn.getOutputStream();
            fis = new FileInputStream(file);
            output.write(before);
            byte buf[] = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1)
                output.write(buf, 0, len);
            output.write(after);

            int responseCode = conn.getResponseCode();
            if (debuggable) {
                Logger.d(TAG, "Request(" + url + ").response Code:"
                        + responseCode, null);
            }
            // Any status other than 200 becomes an IOException, which multiRequest counts as a
            // failed attempt and retries.
            if (responseCode != 200) {
                String responseMessage = conn.getResponseMessage();
                Logger.e(TAG, "Get request Exception  responseCode"
                        + conn.getResponseCode() + " responseMessage:"
                        + responseMessage, null);
                throw new IOException("Server error,response code:"
                        + responseCode);
            }

            is = conn.getInputStream();
            String content = HttpUtil.readString(is);
            return content;
        } finally {
            // Each close is wrapped on its own and its exception swallowed, so a stream that is
            // still null or fails to close does not stop the others or replace an exception
            // already thrown.
            try {
                fis.close();
            } catch (Exception e) {
            }
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Every connection in this class is opened here, so the inherited CONNECT_TIMEOUT and
     * READ_TIMEOUT apply to all requests.
     */
    private HttpURLConnection newConnection(String url)
            throws MalformedURLException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * Makes one GET or POST and returns the body as a string; there is no status check here,
     * because getInputStream throws an IOException for statuses of 400 and up, and the callers'
     * retry loops handle it.
     */
    private String connect(int method, String url, String reqBody)
            throws IOException {
        OutputStream output = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            conn = newConnection(url);
            if (method == GET) {
                conn.setRequestMethod("GET");
            } else if (method == POST) {
                // setDoOutput has to come before the output stream is requested; the body is then
                // sent as UTF-8 bytes.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                byte[] bodyBytes = reqBody.getBytes("UTF-8");
                output = conn.getOutputStream();
                if (debuggable) {
                    Logger.d(TAG, "Request url: " + url
                            + " ; Request body: " + reqBody, null);
                }
                output.write(bodyBytes);
            }

            int responseCode = conn.getResponseCode();
            if (debuggable) {
                Logger.d(TAG, "Request(" + url + ")." + "\nresponse Code:"
                        + responseCode + " ;" + "\nresponse message:"
                        + conn.getResponseMessage(), null);
            }
            is = conn.getInputStream();
            String content = HttpUtil.readString(is);
            if (debuggable) {
                Logger.d(TAG, "Request response body:\n" + content, null);
            }
            return content;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

}
