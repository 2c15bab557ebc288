/*
 * Callback that receives a finished response together with the per-request listener it belongs to.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;

public interface HttpLoadSuccessListener {
	
	public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse response);
	
}
