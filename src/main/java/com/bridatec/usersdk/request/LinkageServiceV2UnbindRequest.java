/*
 * Asks the server to release a linkage binding, identified by line_config and billing_id for the
 * user behind user_token, through linkage/ep_release_bind. check() requires all three fields to be
 * non-empty, and getTextParams() sends them with any extra requestParams. The request acts as its
 * own response handler. Status "0" is reported as success with the reply's code and message, and
 * any other status as a failure.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class LinkageServiceV2UnbindRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String user_token;
	private String line_config;
	private String billing_id;
	/**
	 * Optional; with no listener the reply is dropped without output.
	 */
	private onLinkageServiceUnbindRequestListener listener;
	
	public LinkageServiceV2UnbindRequest(){}

	/**
	 * Leaves the listener null; attach one with setListener before the request completes.
	 */
	public LinkageServiceV2UnbindRequest(String user_token,
			String line_config, String billing_id) {
		this(user_token, line_config, billing_id, null);
	}

	public LinkageServiceV2UnbindRequest(String user_token,
			String line_config, String billing_id, onLinkageServiceUnbindRequestListener listener) {
		this.user_token = user_token;
		this.line_config = line_config;
		this.billing_id = billing_id;
		this.listener = listener;
	}

	public String getUser_token() {
		return user_token;
	}
	public LinkageServiceV2UnbindRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}
	public String getLine_config() {
		return line_config;
	}
	public LinkageServiceV2UnbindRequest setLine_config(String line_config) {
		this.line_config = line_config;
		return this;
	}
	public String getBilling_id() {
		return billing_id;
	}
	public LinkageServiceV2UnbindRequest setBilling_id(String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	public LinkageServiceV2UnbindRequest setListener(onLinkageServiceUnbindRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("linkage/ep_release_bind").toString();
	}
	
	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("user_token", this.user_token);
        txtParams.put("line_config", this.line_config);
        txtParams.put("billing_id", this.billing_id);
        // Extra requestParams are added after the three named fields, so a clashing key overrides
        // them.
        if (this.requestParams != null) {
        	txtParams.putAll(this.requestParams);
        }
        return txtParams;
	}
	
	@Override
	public void check() throws ApiRuleException {
		// All three fields are required and checked in the order token, line config, billing id.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(line_config, "line_config");
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
	}
	
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(this.listener != null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// Success passes code and message straight through; the code is "0" by the test
				// above.
				this.listener.onLinkageServiceUnbindSuccess(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}else{
				this.listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}
		}
	}
	
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	/**
	 * The success callback carries only status text; no result object is returned for an unbind.
	 */
	public interface onLinkageServiceUnbindRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceUnbindSuccess(String code, String msg);
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
	
}
