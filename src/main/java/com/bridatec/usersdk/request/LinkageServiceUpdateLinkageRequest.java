/*
 * Sends a change to a linkage rule, identified by user token, template id and billing id, together
 * with a line configuration string. check() requires all four values, getTextParams() places them
 * in the form map, and the request goes to the linkage/update_rule path on the shared base URL. No
 * result payload is parsed. onRequestSuccess only checks the code and hands the first two response
 * values to the listener, whether the call succeeded or not.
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
 * 修改联动规则
 *
 */
public class LinkageServiceUpdateLinkageRequest extends BaseRequest implements BridaTecPostRequestListener{

	/**
	 * The four request values are sent under keys spelled exactly like the field names.
	 */
	private String user_token;
	private String template_id;
	private String line_config;
	private String billing_id;
	
	/**
	 * A null listener means the reply is dropped without any output.
	 */
	private onLinkageServiceUpdateLinkageRequestListener listener;

	public LinkageServiceUpdateLinkageRequest() {
		super();
	}

	public LinkageServiceUpdateLinkageRequest(String user_token, String template_id,
			String line_config, String billing_id) {
		// Leaves the listener null; set one with setListener, or no result is delivered.
		this(user_token,template_id,line_config,billing_id,null);
	}

	public LinkageServiceUpdateLinkageRequest(String user_token, String template_id,
			String line_config, String billing_id,
			onLinkageServiceUpdateLinkageRequestListener listener) {
		super();
		this.user_token = user_token;
		this.template_id = template_id;
		this.line_config = line_config;
		this.billing_id = billing_id;
		this.listener = listener;
	}

	public String getUser_token() {
		return user_token;
	}

	public LinkageServiceUpdateLinkageRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public LinkageServiceUpdateLinkageRequest setTemplate_id(String template_id) {
		this.template_id = template_id;
		return this;
	}

	public String getLine_config() {
		return line_config;
	}

	public LinkageServiceUpdateLinkageRequest setLine_config(String line_config) {
		this.line_config = line_config;
		return this;
	}

	public String getBilling_id() {
		return billing_id;
	}

	public LinkageServiceUpdateLinkageRequest setBilling_id(String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	public LinkageServiceUpdateLinkageRequest setListener(
			onLinkageServiceUpdateLinkageRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("linkage/update_rule").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		// Each field is put into the map even when it is null, and requestParams is merged
		// afterwards.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		txtParams.put("template_id", template_id);
		txtParams.put("line_config", line_config);
		txtParams.put("billing_id", billing_id);
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// All four values must be non-empty before the request is accepted.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(template_id, "template_id");
		RequestCheckUtils.checkNotEmpty(line_config, "line_config");
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
	}
	
	@Override
	public Map<String, FileItem> getFileParams() {
		// Nothing is uploaded as a file; the method returns null instead of an empty map.
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener != null){
			String  code = FastJsonTools.get_code_or_msg_or_result(content, 0);
			// Code "0" means the rule was updated; any other value, or null, is treated as a
			// failure.
			if("0".equals(code)){
				// Success carries no data object: the listener receives the values at indexes 0
				// and 1, the same pair a failure would get, so only the callback that is called
				// tells the outcomes apart.
				listener.onLinkageServiceUpdateLinkageSuccess(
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
		// This object acts as its own request listener through onRequestSuccess.
		return this;
	}
	
	/**
	 * Success receives the code and the index-1 value as strings; onRequestFailed is inherited
	 * from the base interface.
	 */
	public interface onLinkageServiceUpdateLinkageRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceUpdateLinkageSuccess(String code,String message);
	}
	
}
