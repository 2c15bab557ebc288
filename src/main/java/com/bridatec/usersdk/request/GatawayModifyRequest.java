/*
 * Sends a batch update of gateways to "gw/update_gw". The token and a list of ModifyGataway
 * objects are held in fields, and check() requires both. getTextParams() sends the token as
 * user_token and the whole list serialized into one JSON string under gw_updatelist. No files are
 * sent, and onRequestSuccess reads nothing from the response; it only notifies the optional
 * listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.ModifyGataway;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/** 
 * GatawayModifyRequest 更新网关
 */
public class GatawayModifyRequest extends BaseRequest implements BridaTecPostRequestListener{
	
	private String userToken;
	
	/**
	 * The list is held by reference and serialized only when getTextParams runs, so elements
	 * changed after construction are sent in their current state.
	 */
	private List<ModifyGataway> gatawayList;
	
	private onGatawayModifyRequestListener listener;

	public GatawayModifyRequest() {}

	public GatawayModifyRequest(String userToken,List<ModifyGataway> gatawayList) {
		// Delegates with a null listener; success then goes unreported unless one is set later.
		this(userToken, gatawayList, null);
	}
	
	public GatawayModifyRequest(String userToken,List<ModifyGataway> gatawayList,onGatawayModifyRequestListener listener) {
		this.userToken = userToken;
		this.gatawayList = gatawayList;
		this.listener = listener;
	}

	public String getUserToken() {
		return userToken;
	}

	public List<ModifyGataway> getGatawayList() {
		return gatawayList;
	}
	
	public GatawayModifyRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public GatawayModifyRequest setGatawayList(List<ModifyGataway> gatawayList) {
		this.gatawayList = gatawayList;
		return this;
	}

	public GatawayModifyRequest setOnGatawayModifyRequestListener(onGatawayModifyRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "gw/update_gw";
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
		// The list is checked alongside the token, so both must satisfy RequestCheckUtils.
		RequestCheckUtils.checkNotEmpty(gatawayList,"gatawayList");
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// The list travels as a single text value: two ModifyGataway objects become one JSON array
		// string under gw_updatelist, not two parameters.
		txtParams.put("gw_updatelist",FastJsonTools.createJsonString(gatawayList));
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// Returning null means no file parameters accompany the text parameters.
		return null;
	}

	/**
	 * The response content is ignored; the callback itself is the signal of success.
	 */
	public void onRequestSuccess(String content) {
		if(listener != null)
			listener.onGatawayModifySuccess();
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
	 * Failure and exception callbacks come from BridaTecBaseResponseListener; only success is
	 * added here.
	 */
	public interface onGatawayModifyRequestListener extends BridaTecBaseResponseListener{
		void onGatawayModifySuccess();
	}
}
