/*
 * Retrieves the summaries of a user's scene modes without their full content. It sends only
 * user_token to "mode/mode_list", the same endpoint ModeDetailListRequest starts from. The
 * response is parsed as a list of ModeSummary for onModeListSuccess. Failures reach the caller
 * through the base response listener that onModeListRequestListener extends.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

public class ModeListRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/** 用户Token */
	private String userToken;
	
	private onModeListRequestListener listener;
	
	/**
	 * This constructor leaves userToken null; set it before sending, since check tests it with
	 * checkNotEmpty.
	 */
	public ModeListRequest(){
		
	}
	public ModeListRequest(String userToken) {
		this(userToken,null);
	}
	public ModeListRequest(String userToken,onModeListRequestListener listener) {
		this.userToken = userToken;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public ModeListRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeListRequest setOnModeListRequestListener(
			onModeListRequestListener listener) {
		this.listener = listener;
		return this;
	}
	@Override
	public String getApiMethodName() {
		return "mode/mode_list";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// Inherited extra parameters are merged in after user_token.
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public void onRequestSuccess(String content) {
		// The body is parsed into a list of ModeSummary beans only when a listener is set.
		if(listener!=null)
			listener.onModeListSuccess(FastJsonTools.createJsonToListBean(content,ModeSummary.class));
	}

	public interface onModeListRequestListener extends BridaTecBaseResponseListener{
		void onModeListSuccess(List<ModeSummary> modeSummaryList);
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
