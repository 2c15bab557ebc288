/*
 * Holds two NAT probe host and port pairs, with both ports kept as text rather than numbers; this
 * code only sets them and never reads them.
 */
package com.bridatec.datasdk.api.domain;

/**
 * The two NAT probe addresses of the server information.
 */
public class NatProber {

	private String host1;

	private String host2;

	private String port1;

	private String port2;

	public void setHost1(String host1) {
		this.host1 = host1;
	}

	public void setHost2(String host2) {
		this.host2 = host2;
	}

	public void setPort1(String port1) {
		this.port1 = port1;
	}

	public void setPort2(String port2) {
		this.port2 = port2;
	}
}
