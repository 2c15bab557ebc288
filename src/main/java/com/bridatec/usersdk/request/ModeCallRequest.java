/*
 * Triggers a stored scene mode by id for the user identified by the token. getTextParams sends
 * user_token and mode_id to "mode/mode_call". A successful response is not parsed:
 * onRequestSuccess only notifies onModeCallSuccess. Errors reach the caller through the base
 * response listener methods that onModeCallRequestListener inherits.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class ModeCallRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/** 用户Token */
	private String userToken;
	/** 情景模式ID */
	private int modeId;
	
	private onModeCallRequestListener listener;
	
	/**
	 * The no-argument constructor leaves modeId at 0 and userToken null; fill both with the
	 * setters before sending.
	 */
	public ModeCallRequest(){
		
	}
	public ModeCallRequest(String userToken,int modeId) {
		this(userToken,modeId,null);
	}
	public ModeCallRequest(String userToken,int modeId,onModeCallRequestListener listener) {
		this.userToken = userToken;
		this.modeId = modeId;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public int getModeId() {
		return modeId;
	}
	
	public ModeCallRequest setModeId(int modeId) {
		this.modeId = modeId;
		return this;
	}
	public ModeCallRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeCallRequest setOnModeCallRequestListener(
			onModeCallRequestListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "mode/mode_call";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// mode_id is passed as an int, which the map accepts through its put overload alongside
		// the string values.
		txtParams.put("mode_id", modeId);
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(modeId, "modeId");
	}

	@Override
	public void onRequestSuccess(String content) {
		// The response body is ignored because success carries no data.
		if(listener!=null)
			listener.onModeCallSuccess();
	}

	public interface onModeCallRequestListener extends BridaTecBaseResponseListener{
		void onModeCallSuccess();
	}
	
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
}
