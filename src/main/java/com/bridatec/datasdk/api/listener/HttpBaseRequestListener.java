package com.bridatec.datasdk.api.listener;

/**
 * VaneDataSdk service request listener interface
 *
 */
public interface HttpBaseRequestListener {

	/**
	 * Shared callbacks for the start and the failure of a request, extended by each
	 * success-specific listener.
	 */
	public void onRequestStart();
	public void onRequestFailed(String code,String errorMessage);

}
