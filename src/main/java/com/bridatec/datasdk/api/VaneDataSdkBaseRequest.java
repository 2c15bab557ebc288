/*
 * Holds only per-request state; the target address is shared static state.
 */
package com.bridatec.datasdk.api;

/**
 * Base of every data request: the PaaS access id and the address the request is sent to. The
 * full address is getRequestUrl() followed by the request's API method name.
 */
public abstract class VaneDataSdkBaseRequest {

	private String accessId;

	public VaneDataSdkBaseRequest() {
	}

	public VaneDataSdkBaseRequest(String accessId) {
		this.accessId = accessId;
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getRequestUrl() {
		// Read on every call, so it is null until sdkInit runs and follows any later sdkInit.
		return VaneHttpClient.baseUrl;
	}

	public String getSessionId() {
		// A request carries no session unless a subclass overrides this.
		return null;
	}
}
