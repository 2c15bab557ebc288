// Stand-in for xUtils (com.lidroid.xutils): the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils' HttpException.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
