/*
 * Loads the full content of one scene mode. getTextParams sends user_token and the integer mode_id
 * to "mode/query_mode", and onRequestSuccess parses the body as a Mode for onModeDetailSuccess.
 * ModeDetailListRequest creates one of these per listed mode and counts their outcome callbacks to
 * know when all of them have finished.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class ModeDetailRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/** 用户Token */
	private String userToken;
	/** 情景模式ID */
	private int modeId;
	
	private onModeDetailRequestListener listener;
	
	/**
	 * With this constructor modeId stays 0 and userToken stays null until the setters are called.
	 */
	public ModeDetailRequest(){
		
	}
	public ModeDetailRequest(String userToken,int modeId) {
		this(userToken,modeId,null);
	}
	public ModeDetailRequest(String userToken,int modeId,onModeDetailRequestListener listener) {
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
	
	public ModeDetailRequest setModeId(int modeId) {
		this.modeId = modeId;
		return this;
	}
	public ModeDetailRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeDetailRequest setOnModeDetailRequestListener(
			onModeDetailRequestListener listener) {
		this.listener = listener;
		return this;
	}
	@Override
	public String getApiMethodName() {
		return "mode/query_mode";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// The id travels as an int through the map's int overload.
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
		// Without a listener the response body is left unparsed.
		if(listener!=null)
			listener.onModeDetailSuccess(FastJsonTools.createJsonBean(content,Mode.class));
	}

	public interface onModeDetailRequestListener extends BridaTecBaseResponseListener{
		void onModeDetailSuccess(Mode mode);
	}
	
	/**
	 * The typed listener is also the base response listener, so the same object receives the
	 * start, failure and exception callbacks.
	 */
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
}
