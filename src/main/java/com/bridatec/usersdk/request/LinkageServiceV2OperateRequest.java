/*
 * Sends a control command, given as the operation string, for the linkage service tied to a
 * billing id, on behalf of a user token. check() requires all three values to be non-empty, and
 * getTextParams() sends them with any extra requestParams. The call goes to
 * linkage/operation_service on the shared base URL. The reply is printed, and then only its code
 * is inspected: the first two response values go to the success callback or the failure callback,
 * and no result object is parsed.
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

/**
 * 控制联动服务（V2）
 *
 */
public class LinkageServiceV2OperateRequest extends BaseRequest implements BridaTecPostRequestListener{

	private String billing_id;
	private String user_token;
	private String operation;
	
	/**
	 * When this is null the reply is printed and otherwise ignored.
	 */
	private onLinkageServiceOperateRequestListener listener;
	
	public LinkageServiceV2OperateRequest() {
		super();
	}
	
	public LinkageServiceV2OperateRequest(String billing_id, String user_token,
			String operation) {
		// No listener is attached; set one with setListener to receive the outcome.
		this(billing_id,user_token,operation,null);
	}
	
	public LinkageServiceV2OperateRequest(String billing_id, String user_token,
			String operation, onLinkageServiceOperateRequestListener listener) {
		super();
		this.billing_id = billing_id;
		this.user_token = user_token;
		this.operation = operation;
		this.listener = listener;
	}

	public String getBilling_id() {
		return billing_id;
	}

	public LinkageServiceV2OperateRequest setBilling_id(String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	public String getUser_token() {
		return user_token;
	}

	public LinkageServiceV2OperateRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public String getOperation() {
		return operation;
	}

	public LinkageServiceV2OperateRequest setOperation(String operation) {
		this.operation = operation;
		return this;
	}

	public LinkageServiceV2OperateRequest setListener(
			onLinkageServiceOperateRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("linkage/operation_service").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		// The keys match the field names, and requestParams is merged last.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("billing_id", billing_id);
		txtParams.put("user_token", user_token);
		txtParams.put("operation", operation);
		if(requestParams!= null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Every field is mandatory for this call.
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(operation, "operation");
	}
	
	@Override
	public Map<String, FileItem> getFileParams() {
		// No files are sent; the method returns null rather than an empty map.
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		// This line prints unconditionally, before the listener null check.
		System.out.println("------- > "+content);
		if(listener != null){
			String  code = FastJsonTools.get_code_or_msg_or_result(content, 0);
			// Code "0" means the command was accepted; any other value, or null, goes to
			// onRequestFailed.
			if("0".equals(code)){
				// The success and failure callbacks receive the same pair of values, those at
				// indexes 0 and 1.
				listener.onLinkageServiceOperateSuccess(
						FastJsonTools.get_code_or_msg_or_result(content,0),
						FastJsonTools.get_code_or_msg_or_result(content,1));		
			}else{
				listener.onRequestFailed(
						FastJsonTools.get_code_or_msg_or_result(content,0), 
						FastJsonTools.get_code_or_msg_or_result(content,1));
			}
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
	
	/**
	 * Success receives the code and the index-1 value; onRequestFailed comes from the base
	 * interface.
	 */
	public interface onLinkageServiceOperateRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceOperateSuccess(String code, String message);
	}
	
}
