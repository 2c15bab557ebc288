/*
 * The exception message joins the code and the text with a colon; for example "-1" and "x" give
 * "-1:x". Both parts are also kept in fields.
 */
package com.bridatec.datasdk.api;

/**
 * Thrown by a request's check() when a required parameter is missing or malformed.
 */
public class ApiRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errCode;

	private String errMsg;

	public ApiRuleException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
}
