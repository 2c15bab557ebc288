/*
 * Sends a reset for one billing record to billingsInfo/reset and reports the outcome as a code and
 * message. check() requires billing_id and user_token, and both are sent together with any extra
 * requestParams. The request handles its own reply: onRequestSuccess calls
 * onLinkageServiceResetSuccess when the status is "0" and onRequestFailed otherwise.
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

public class LinkageServiceV2ResetRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String billing_id;
	private String user_token;
	
	private onLinkageServiceReSetRequestListener listener;

	public String getBilling_id() {
		return billing_id;
	}

	public LinkageServiceV2ResetRequest setBilling_id(String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	public String getUser_token() {
		return user_token;
	}

	public LinkageServiceV2ResetRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public LinkageServiceV2ResetRequest(){}

	public LinkageServiceV2ResetRequest(String billing_id, String user_token){
		// Argument order here is billing_id first, then user_token, the reverse of the renewal-SKU
		// request.
		this(billing_id, user_token, null);
	}

	public LinkageServiceV2ResetRequest(String billing_id, String user_token, onLinkageServiceReSetRequestListener listener){
		this.billing_id = billing_id;
		this.user_token = user_token;
		this.listener = listener;
	}

	public LinkageServiceV2ResetRequest setListener(onLinkageServiceReSetRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("billingsInfo/reset").toString();
	}
	
	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("billing_id", this.billing_id);
        txtParams.put("user_token", this.user_token);
        // requestParams are merged last, so matching keys there replace the named fields.
        if (this.requestParams != null) {
        	txtParams.putAll(this.requestParams);
        }
        return txtParams;
	}
	
	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}
	
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		// The raw reply is printed whether or not a listener is set.
		System.out.println("------- > " + content);
		if(this.listener != null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// No payload is parsed on success; status and message are passed straight through,
				// so the code argument is "0" here.
				this.listener.onLinkageServiceResetSuccess(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}else{
				// Any other status, including a missing one, reaches onRequestFailed with the
				// reply's own code and message.
				this.listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}
		}
		
	}
	
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	/**
	 * Success callback for a reset; failures arrive through the inherited onRequestFailed.
	 */
	public interface onLinkageServiceReSetRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceResetSuccess(String code, String msg);
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

}
