/*
 * Each of the four hooks receives a VaneDataSdkBaseResponse, so the start, error and exception
 * paths are also handed a response object.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;

/**
 * 
 * <请求加载过程的回调：开始、完成、错误、异常>
 * 
 */
public interface VaneHttpClientListener {
	public void onLoadStart(VaneDataSdkBaseResponse response);

	public void onLoadDone(VaneDataSdkBaseResponse response);

	public void onLoadError(VaneDataSdkBaseResponse response);

	public void onLoadException(VaneDataSdkBaseResponse response);

}
