/*
 * Extends a request description with the target file name and path and a progress listener for the
 * download.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;

public interface VaneDownLoadRequestListener<T extends VaneDataSdkBaseResponse> extends VaneDataSdkBaseRequestListener<T> {
	public String getFileName();
	
	public String getFilePath();
	
	public VaneProgressRequestListener getProgressListener(); 
	
}
