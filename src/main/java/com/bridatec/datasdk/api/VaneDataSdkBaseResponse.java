/*
 * The setters are package-private, so only classes in this package, such as VaneHttpClient, fill a
 * response, and other callers only read it.
 */
package com.bridatec.datasdk.api;

import java.util.Map;

import org.json.JSONException;

/**
 * Base of every data response. VaneHttpClient fills in the request parameters, the outcome and
 * the raw body (text, or bytes for data point data), then lets the subclass parse it.
 */
public abstract class VaneDataSdkBaseResponse {

	private boolean success;

	private String errorCode;

	private String msg;

	/**
	 * Holds the raw answer: text, bytes for data point answers, the path of a downloaded file, or
	 * the error body.
	 */
	private Object respData;

	private Map<String, String> params;

	private String apiMethodName;

	public boolean isSuccess() {
		return success;
	}

	void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	void setError(String errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	public Object getRespData() {
		return respData;
	}

	void setRespData(Object respData) {
		this.respData = respData;
	}

	public Map<String, String> getParams() {
		return params;
	}

	void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getApiMethodName() {
		return apiMethodName;
	}

	void setApiMethodName(String apiMethodName) {
		this.apiMethodName = apiMethodName;
	}

	/**
	 * Called once in execute, before the request is queued, so a subclass can copy what it needs
	 * from the request.
	 */
	protected abstract void parserRequest(VaneDataSdkBaseRequest req);

	/**
	 * Called only for text answers with status 200; a JSONException it throws turns the outcome
	 * into error -1008.
	 */
	protected abstract void parser(String rsp) throws JSONException;
}
