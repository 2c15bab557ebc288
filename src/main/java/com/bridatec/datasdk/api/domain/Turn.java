/*
 * Holds one TURN host and port, with the port kept as text; both can only be set here.
 */
package com.bridatec.datasdk.api.domain;

/**
 * TURN server address of the server information.
 */
public class Turn {

	private String host;

	private String port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
