/*
 * Sends HTTP POST requests through HttpURLConnection and returns either the response body decoded
 * as UTF-8 text or the raw input stream. postURL and postJsonURL differ only in content type: both
 * go through post, which turns failures into NetException codes. Every path builds its connection
 * in open, which writes the whole body before returning. The most recent connection is kept in a
 * field so cancel can disconnect it, and a newer request replaces that reference.
 */
package com.ixbenia.miguring.net;

import com.ixbenia.miguring.exception.NetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求帮助类。所有请求都经由这里以HttpURLConnection发出(POST)，返回响应文本。
 */
public class NetHelper {
	/** 连接与读取超时(毫秒) */
	private static final int TIMEOUT = 30000;
	/** 当前连接，供cancel断开 */
	private HttpURLConnection urlConnection;

	/**
	 * 以xml请求体POST到指定url，返回响应字符串。
	 * @throws NetException 超时为-20004，响应码非200为-20001，其他联网错误为-20002
	 */
	public String postURL(String url, String content) throws NetException {
		return post(url, content, "text/xml; charset=utf-8");
	}

	/**
	 * 以json请求体POST到指定url，返回响应字符串。
	 */
	public String postJsonURL(String url, String json) throws NetException {
		return post(url, json, "application/json; charset=utf-8");
	}

	/**
	 * 以表单参数POST到指定url，返回响应的输入流。
	 */
	public InputStream sendPOSTRequestForInputStream(String path, Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Builds key=value pairs joined by '&'. Only the values are URL-encoded, so {a: "x y"}
			// with UTF-8 gives "a=x+y"; keys are used as they are.
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding));
		}
		HttpURLConnection conn = open(path, "application/x-www-form-urlencoded", sb.toString().getBytes(encoding));
		// For error status codes, getInputStream itself throws an IOException. The connection is
		// left open because the caller still has to read the returned stream.
		return conn.getInputStream();
	}

	/**
	 * 取消网络连接
	 */
	public void cancel() {
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
	}

	private String post(String url, String content, String contentType) throws NetException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, contentType, content.getBytes("utf-8"));
			// getResponseCode sends the request and reads the status line. Any code other than
			// 200, including other 2xx codes, becomes INVALID_RESPONSE.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new NetException(NetException.INVALID_RESPONSE, "无效的响应，响应码: " + responseCode);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Copies the body in 1024-byte chunks until read returns -1, then decodes all the
			// bytes at once. This keeps multi-byte UTF-8 characters intact when they are split
			// across chunks.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return new String(out.toByteArray(), "utf-8");
		} catch (MalformedURLException e) {
			throw new NetException(NetException.URL_ERROR, "URL格式错误。", e);
		} catch (SocketTimeoutException e) {
			throw new NetException(NetException.CONNECT_TIMEOUT, "连接超时。", e);
		} catch (IOException e) {
			throw new NetException(NetException.NETWORK_ERROR, "联网错误,请检查网络状态。", e);
		} finally {
			// Disconnecting in finally releases the connection on success and on every error path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url, String contentType, byte[] body) throws IOException {
		// The connection is stored before any network work starts, so cancel can disconnect a
		// request that is still connecting or sending.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		urlConnection = conn;
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		// Fixed-length streaming sends the body with a Content-Length of exactly body.length
		// instead of buffering it first, so writing a different number of bytes fails.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		return conn;
	}
}
