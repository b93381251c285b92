package com.sollera.accountkit.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class PIHTTPService {
	private static final int TIMEOUT = 10000;

	/**
	 * 带连接和读取超时的 HttpClient
	 */
	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
