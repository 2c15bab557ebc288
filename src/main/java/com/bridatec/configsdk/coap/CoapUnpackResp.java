/*
 * A read-only pair set once in the constructor, with the payload array returned as stored.
 * Shifting a code right by five gives its class, e.g. 0x44 gives 2.
 */
package com.bridatec.configsdk.coap;

/**
 * An unpacked CoAP answer: its response code (class << 5 | detail, e.g. 0x44 for 2.04 Changed)
 * and its payload.
 */
public class CoapUnpackResp {

	private int res_code;

	private byte[] payload;

	public CoapUnpackResp(int res_code, byte[] payload) {
		this.res_code = res_code;
		this.payload = payload;
	}

	public int getRes_code() {
		return res_code;
	}

	public byte[] getPayload() {
		return payload;
	}
}
