/*
 * Requests the service rule attached to one bill, identified by the user token and billing_id,
 * from the linkage/query_rule endpoint. Values come from the constructor or the chained setters.
 * check() requires both, and getTextParams() sends them as user_token and billing_id. Since
 * getRequestListener() returns the request itself, onRequestSuccess receives the raw response.
 * Only when a listener is set does it parse the response into one LinkageServiceRule or report the
 * failure code and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRule;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 设备服务规则
 */
public class LinkageServiceQueryRuleRequest extends BaseRequest implements
		BridaTecPostRequestListener {
	/** 当前用户的token */
	private String user_token;
	/** 账单编号 */
	private String billing_id;

	/**
	 * LinkageServiceQueryRuleRequest的listener
	 */
	private onLinkageServiceQueryRuleRequestListener listener;

	/**
	 * 默认构造函数
	 */
	public LinkageServiceQueryRuleRequest() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param user_token
	 *            String 当前用户的token
	 * @param billing_id
	 *            String 账单编号
	 */
	public LinkageServiceQueryRuleRequest(String user_token, String billing_id) {
		// The two-argument form leaves the listener null, so setListener must be called before
		// sending for the result to reach anyone.
		this(user_token, billing_id, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param user_token
	 *            String 当前用户的token
	 * @param billing_id
	 *            String 账单编号
	 * @param listener
	 *            onLinkageServiceQueryRuleRequestListener 请求监听器
	 */
	public LinkageServiceQueryRuleRequest(String user_token, String billing_id,
			onLinkageServiceQueryRuleRequestListener listener) {
		super();
		this.user_token = user_token;
		this.billing_id = billing_id;
		this.listener = listener;
	}

	/**
	 * 当前用户的token
	 * 
	 * @return String
	 */
	public String getUser_token() {
		return user_token;
	}

	/**
	 * 当前用户的token
	 * 
	 * @param user_token
	 *            String
	 * @return LinkageServiceQueryRuleRequest
	 */
	public LinkageServiceQueryRuleRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	/**
	 * 账单编号
	 * 
	 * @return String
	 */
	public String getBilling_id() {
		return billing_id;
	}

	/**
	 * 账单编号
	 * 
	 * @param billing_id
	 *            String
	 * @return LinkageServiceQueryRuleRequest
	 */
	public LinkageServiceQueryRuleRequest setBilling_id(String billing_id) {
		this.billing_id = billing_id;
		return this;
	}

	/**
	 * 设置Request监听器
	 * 
	 * @param listener
	 *            onLinkageServiceQueryRuleRequestListener 请求监听器
	 * @return LinkageServiceQueryRuleRequest
	 */
	public LinkageServiceQueryRuleRequest setListener(
			onLinkageServiceQueryRuleRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "linkage/query_rule";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", this.user_token);
		txtParams.put("billing_id", this.billing_id);
		if (requestParams != null) {
			// Merged after the two fields, so an entry for user_token or billing_id in
			// requestParams replaces the field value.
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Both values go through RequestCheckUtils.checkNotEmpty in this order, and that is where
		// the declared ApiRuleException can come from.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// No file parts for this call; the method returns null rather than an empty map.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		// With no listener, the response is not parsed at all.
		if (listener != null) {
			String code = FastJsonTools.get_code_or_msg_or_result(result, 0);

			// Only the exact code "0" is success; anything else, null included, takes the failure
			// branch.
			if ("0".equals(code)) {
				// Index 2 holds the result, parsed as a single LinkageServiceRule object.
				LinkageServiceRule linkageServiceQueryRule = FastJsonTools
						.createJsonBean(
								FastJsonTools.get_code_or_msg_or_result(result,
										2), LinkageServiceRule.class);
				listener.onLinkageServiceQueryRuleSuccess(linkageServiceQueryRule);
			} else {
				// The message for onRequestFailed comes from index 1 of the response.
				listener.onRequestFailed(code, FastJsonTools
						.get_code_or_msg_or_result(result, 1));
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

	public interface onLinkageServiceQueryRuleRequestListener extends
			BridaTecBaseResponseListener {
		/**
		 * 请求成功后的回调方法
		 * 
		 * @param linkageServiceRule
		 *            LinkageServiceRule 响应对象
		 */
		void onLinkageServiceQueryRuleSuccess(
				LinkageServiceRule linkageServiceRule);
	}

}
