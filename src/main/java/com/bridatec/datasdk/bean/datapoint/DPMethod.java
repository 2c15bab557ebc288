/*
 * Serializable wrapper that holds one schema method as unparsed text, with a plain getter and
 * setter.
 */
package com.bridatec.datasdk.bean.datapoint;

import java.io.Serializable;

/**
 * A method of a data point schema, kept as its raw text.
 */
public class DPMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private String method;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
