package com.bridatec.vaneye2.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * One shared HTTP client for the app's plain GET requests.
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClients.createDefault();
		}
		return httpClient;
	}
}
