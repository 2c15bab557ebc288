/*
 * Describes one API call: the method name, text parameters, target URL, response class and session
 * id, plus a validation step that can throw ApiRuleException. T sets the response type the reply
 * is parsed into.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;

import java.util.Map;

public interface VaneDataSdkBaseRequestListener<T extends VaneDataSdkBaseResponse> {
	public String getApiMethodName();
	
	public Map<String,String> getTextParams();
	
	public String getRequestUrl();
	
	public Class<T> getResponseClass();
	
	public String getSessionId();
	
	public void check() throws ApiRuleException;
	
}
