// Stand-in for xUtils (com.lidroid.xutils): what a successful request hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Holds only the result; xUtils' ResponseInfo also carries the status code.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
