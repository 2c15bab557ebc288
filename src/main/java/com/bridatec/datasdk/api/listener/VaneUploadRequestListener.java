/*
 * Adds file parts to a request description, as a map from a string key to a FileItem.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;

import java.util.Map;

public interface VaneUploadRequestListener<T extends VaneDataSdkBaseResponse> extends VaneDataSdkBaseRequestListener<T> {
	public Map<String, FileItem> getFileParams();
}
