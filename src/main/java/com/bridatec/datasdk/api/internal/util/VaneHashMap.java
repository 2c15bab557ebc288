/*
 * Request parameter map that stores each value as its String.valueOf text and keeps a null value
 * as null.
 */
package com.bridatec.datasdk.api.internal.util;

import java.util.HashMap;

/**
 * Parameter map of a request: any value is kept as its text, and a null value stays null (it is
 * left out when the request is sent).
 */
public class VaneHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public String put(String key, Object value) {
		return super.put(key, value == null ? null : String.valueOf(value));
	}
}
