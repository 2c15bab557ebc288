/*
 * Lazily builds one Apache HttpClient on the first request and gives the same instance to every
 * caller afterwards. The method is synchronized so that callers racing on first use still share a
 * single client, and the pooling connection manager lets their requests share its connections.
 */
package com.bridatec.vaneye2.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One shared HTTP client for the app's plain GET requests (the help pages are served over http).
 * Its connections are plain sockets only: Android's own copy of the old org.apache.http TLS
 * classes cannot stand beside this library's.
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Only the http scheme has a socket factory, so an https url finds none for its
			// scheme.
			Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(sockets)).build();
		}
		return httpClient;
	}
}
