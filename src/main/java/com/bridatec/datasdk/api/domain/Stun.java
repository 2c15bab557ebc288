package com.bridatec.datasdk.api.domain;

/**
 * STUN server address of the server information.
 */
public class Stun {

	private String host;

	private String port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
