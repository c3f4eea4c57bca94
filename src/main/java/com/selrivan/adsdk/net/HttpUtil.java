/*
 * Blocking HTTP helpers with 10-second connect and read timeouts. A JSON POST and a text GET retry
 * on any exception and return null once every attempt has failed; a third helper fires a GET on
 * its own thread and ignores the outcome. Both reading paths go through read, which treats any
 * status other than 200 as a failure and always disconnects.
 */
package com.selrivan.adsdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	public static final int TIMEOUT = 10000;

	/**
	 * 向广告服务器 POST 请求 json，返回应答内容
	 * @param retry 失败后重试的次数
	 * @return 应答内容，失败时为 null
	 */
	public static String getReturnFromDsp(int retry, String url, String json) {
		// Runs retry + 1 attempts: retry 0 tries once, retry 2 up to three times.
		for (int i = 0; i <= retry; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
				return read(conn, "UTF-8");
			} catch (Exception e) {
				// A failed attempt drops its connection before the next try; the exception is
				// discarded, so callers only see null.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * GET 一个地址，返回文本
	 * @param retry 失败后重试的次数
	 * @param charset 应答的编码，null 时为 UTF-8
	 * @return 应答内容，失败时为 null
	 */
	public static String getReturnStrFromUrl(int retry, String url, String charset) {
		for (int i = 0; i <= retry; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				return read(conn, charset == null ? "UTF-8" : charset);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 在子线程里 GET 一个地址（监测地址），不关心应答
	 */
	public static void doGetSubThread(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Reading the status code sends the request; the body is never read.
					conn.getResponseCode();
				} catch (Exception e) {
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	// 读取应答内容，非 200 时抛出异常
	private static String read(HttpURLConnection conn, String charset) throws Exception {
		try {
			// Any status but 200 throws, so the callers' loops count it as a failed attempt and
			// try again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			in.close();
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two 1024-byte reads still decodes correctly.
			return buf.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
