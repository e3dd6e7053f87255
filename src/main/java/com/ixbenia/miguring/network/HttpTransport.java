/*
 * Sends one encrypted POST request and returns the decrypted reply. send draws a fresh UUID as
 * seed, derives a key from it with KeyDeriver, encrypts the body with CipherUtils, posts it with
 * the seed in a "seed" header, and decrypts a 200 reply with the same key. Every failure leaves as
 * an UnknownErrorException with a numeric code. The last request stays in a field so cancel can
 * abort it from elsewhere.
 */
package com.ixbenia.miguring.network;

import com.ixbenia.miguring.error.SimpleException;
import com.ixbenia.miguring.error.UnknownErrorException;
import com.ixbenia.miguring.util.CipherUtils;
import com.ixbenia.miguring.util.KeyDeriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpTransport {
	/**
	 * 发送的http请求
	 */
	private HttpPost request;

	/**
	 * 根据指定的请求字符串向相应的url发出请求，并返回一个结果字符串.
	 */
	public final String send(String url, String requestBody) throws UnknownErrorException {
		try {
			request = new HttpPost(url);
			// A new seed per call gives each request its own key, and the reply is decrypted with
			// the key of this same call.
			String randomSeed = UUID.randomUUID().toString();
			String mKey = KeyDeriver.deriveKey("KEY_PLACEHOLDER", randomSeed);
			String encryptedSoapRequest = CipherUtils.encrypt(requestBody, mKey,
					"utf-8");
			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 60000 ms, so 60 seconds
			// each.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					60000);
			HttpConnectionParams
					.setSoTimeout(httpParameters, 60000);
			// The JVM's proxy setting (http.proxyHost/Port) applies, as it does to HttpURLConnection.
			if (System.getProperty("http.proxyHost") != null) {
				// If only http.proxyHost is set, the port falls back to 80. A non-numeric port
				// throws NumberFormatException, which ends in the last catch as code -20002.
				ConnRouteParams.setDefaultProxy(httpParameters, new HttpHost(System.getProperty("http.proxyHost"),
						Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
			}
			HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
			request.setHeader("seed", randomSeed);
			StringEntity strEntity = new StringEntity(encryptedSoapRequest);
			request.setEntity(strEntity);
			HttpResponse response = mHttpClient.execute(request);
			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream dos = new ByteArrayOutputStream();
				response.getEntity().writeTo(dos);
				String receive = new String(dos.toByteArray());
				String decryptedResult = CipherUtils.decrypt(receive.trim(),
						mKey, "utf-8");
				dos.close();
				return decryptedResult;
			} else {
				// Any status other than 200 gives code -20001 with the status line in the message,
				// and the body is not read.
				throw new UnknownErrorException(-20001,
						"无效的响应，响应码: " + status.toString());
			}
		} catch (UnknownErrorException e) {
			// The -20001 error is rethrown unchanged, ahead of the generic catches that would
			// otherwise wrap it again.
			throw e;
		} catch (UnsupportedEncodingException e) {
			throw new UnknownErrorException(-20002, "不支持的编码格式。",
					e);
		} catch (ClientProtocolException e) {
			throw new UnknownErrorException(-20002, "客户端协议异常。",
					e);
		} catch (ConnectTimeoutException e) {
			// UnsupportedEncodingException, ClientProtocolException and ConnectTimeoutException
			// all extend IOException, so their catches must stay above the IOException one. Only a
			// connect timeout gets its own code, -20004.
			throw new UnknownErrorException(-20004, "连接超时。",
					e);
		} catch (IOException e) {
			throw new UnknownErrorException(-20002, "联网错误," + "请检查网络状态。", e);
		} catch (SimpleException e) {
			throw new UnknownErrorException(-20002, "生成加密串出错。", e);
		} catch (Exception e) {
			throw new UnknownErrorException(-20002, "加解密xml出错。",
					e);
		}
	}

	/**
	 * 用于取消请求的方法.提供取消外部操作.
	 */
	public final void cancel() {
		// Aborts the request stored by the most recent send; before any send it does nothing.
		if (request != null)
			request.abort();
	}
}
