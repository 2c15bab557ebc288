// Stand-in for xUtils (com.lidroid.xutils): the callbacks of an HttpUtils request, each called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks the onCancelled callback that xUtils' RequestCallBack has.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total is the length the server announced; current the bytes read so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
