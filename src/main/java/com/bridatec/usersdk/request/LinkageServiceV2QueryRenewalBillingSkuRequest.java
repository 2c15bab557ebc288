/*
 * Requests the renewal billing SKUs for one billing record and turns the reply into a list for a
 * callback. check() requires user_token and billing_id to be non-empty. getTextParams() sends
 * both, plus any extra requestParams, to boughtBillingSku/listRenewSkus under
 * VaneConstant.VMALL_BASE_URL. getRequestListener() returns the request itself, so
 * onRequestSuccess parses the raw reply and gives the listener either the list or the failure code
 * and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceV2RenewalBillingSku;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

public class LinkageServiceV2QueryRenewalBillingSkuRequest extends BaseRequest implements BridaTecPostRequestListener {
	
	private String user_token;
	private String billing_id;
	/**
	 * Optional callback; when null, the reply is printed but neither parsed nor reported.
	 */
	private onLinkageServiceV2QueryRenewalBillingSkuRequestListener listener;
	
	
	public String getBilling_id() {
		return billing_id;
	}

	public LinkageServiceV2QueryRenewalBillingSkuRequest setBilling_id(
			String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	public LinkageServiceV2QueryRenewalBillingSkuRequest(){
		
	}
	
	public LinkageServiceV2QueryRenewalBillingSkuRequest(String user_token, String billing_id){
		// Leaves the listener null, so results reach a caller only if setListener is called before
		// the reply arrives.
		this(user_token, billing_id, null);
	}
	
	public LinkageServiceV2QueryRenewalBillingSkuRequest(String user_token, String billing_id, onLinkageServiceV2QueryRenewalBillingSkuRequestListener listener){
		this.user_token = user_token;
		this.billing_id = billing_id;
		this.listener = listener;
	}

	public String getUser_token() {
		return user_token;
	}
	
	public LinkageServiceV2QueryRenewalBillingSkuRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}
	
	public LinkageServiceV2QueryRenewalBillingSkuRequest setListener(
			onLinkageServiceV2QueryRenewalBillingSkuRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("boughtBillingSku/listRenewSkus").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("user_token", this.user_token);
        txtParams.put("billing_id", this.billing_id);
        // Extra parameters from BaseRequest are put after the two named fields, so an entry keyed
        // user_token or billing_id there replaces the value set here.
        if (this.requestParams != null) {
        	txtParams.putAll(this.requestParams);
        }
        return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Both fields are required; user_token is checked first.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// Null: this request defines no file parameters.
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		System.out.println("------- > " + content);
		if(this.listener != null){
			// Part 0 of the reply is the status; only the exact string "0" counts as success, so
			// any other value, including null, goes to onRequestFailed.
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// Part 2 is converted into a list of LinkageServiceV2RenewalBillingSku beans.
				this.listener.onLinkageServiceV2QueryRenewalBillingSkuSuccess(FastJsonTools.createJsonToListBean(FastJsonTools.get_code_or_msg_or_result(content, 2), LinkageServiceV2RenewalBillingSku.class));
			}else{
				// Parts 0 and 1 are handed on unchanged as code and message.
				this.listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}
		}

	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	
	public interface onLinkageServiceV2QueryRenewalBillingSkuRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceV2QueryRenewalBillingSkuSuccess(List<LinkageServiceV2RenewalBillingSku> lvbs);
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// Returning the request itself routes the raw response into onRequestSuccess above.
		return this;
	}

}
