/*
 * Ends a user session by posting user_token to the relative path user/logout. Unlike the other
 * requests, it implements only BridaTecBaseRequestListener and has no file-parameter method. Its
 * reply handler ignores the content and only notifies the listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class LogoutRequest extends BaseRequest implements BridaTecBaseRequestListener{
	private String userToken;
	private onLogoutRequestListener listener;
	
	public LogoutRequest() {
	}
	
	/**
	 * Leaves the listener null; set one with setOnLogoutRequestListener to be told of success.
	 */
	public LogoutRequest(String userToken){
		this(userToken, null);
	}
	
	public LogoutRequest(String userToken, onLogoutRequestListener listener){
		this.userToken = userToken;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}

	public LogoutRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public LogoutRequest setOnLogoutRequestListener(onLogoutRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "user/logout";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", this.userToken);
        if (this.requestParams != null) {
        	txtParams.putAll(this.requestParams);
        }
        return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// userToken is the only required value.
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public void onRequestSuccess(String content) {
		// Any reply that reaches this method counts as success; the body is not checked for a
		// status code.
		if (this.listener != null) {
			this.listener.onLogoutSuccess();
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return this.listener;
	}
	
	public interface onLogoutRequestListener extends BridaTecBaseResponseListener{
		void onLogoutSuccess();
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// Returns itself so that onRequestSuccess handles the reply.
		return this;
	}
}
