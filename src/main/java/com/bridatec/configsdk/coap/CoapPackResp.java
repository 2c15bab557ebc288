/*
 * Holds the given array by reference; getBuf returns that same array, not a copy.
 */
package com.bridatec.configsdk.coap;

/**
 * A packed CoAP request, ready to be sent to a gateway in one UDP datagram.
 */
public class CoapPackResp {

	private byte[] buf;

	public CoapPackResp(byte[] buf) {
		this.buf = buf;
	}

	public byte[] getBuf() {
		return buf;
	}
}
