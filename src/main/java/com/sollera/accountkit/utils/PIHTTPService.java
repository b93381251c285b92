/*
 * Factory that builds a new DefaultHttpClient on every call, with the connect timeout and the
 * socket-read timeout both set to TIMEOUT.
 */
package com.sollera.accountkit.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PIHTTPService {
	/**
	 * Milliseconds, so 10000 allows ten seconds to connect and ten seconds for each read wait.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 带连接和读取超时的 HttpClient。用 Android 自带的 HttpClient 接口：HttpClientBuilder 在 Android 上
	 * 会撞上系统里旧版的 org.apache.http 类（NoSuchFieldError: INSTANCE）
	 */
	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
