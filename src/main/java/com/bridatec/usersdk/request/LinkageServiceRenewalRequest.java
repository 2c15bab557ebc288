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
 * 续费操作
 */
public class LinkageServiceRenewalRequest extends BaseRequest implements BridaTecPostRequestListener {
	/** 续费编号 */
	private String billingId;
	
	/** 续费编号(组合套餐) */
	private String billingIds;
	
	/** 订单id */
	private String orderId;
	
	/** 当前用户的token */
	private String user_token;
	
	/**
	 * LinkageServiceRenewalRequest的listener
	 */
	private onLinkageServiceRenewalRequestListener listener;
	
	/**
	 * 默认构造函数
	 */
	public LinkageServiceRenewalRequest() {
		super();
	}
	
	/**
	 * 构造函数
	 * @param billingId String 续费编号
	 * @param billingIds String 续费编号(组合套餐,多个billing_id英文逗号分隔)
	 * @param orderId String 订单id
	 * @param user_token String 当前用户的token
	 */
	public LinkageServiceRenewalRequest(String billingId, String billingIds, String orderId, String user_token) {
		this(billingId, billingIds, orderId, user_token, null);
	}
	
	/**
	 * 构造函数
	 * @param billingId String 续费编号
	 * @param billingIds String 续费编号(组合套餐,多个billing_id英文逗号分隔)
	 * @param orderId String 订单id
	 * @param user_token String 当前用户的token
	 * @param listener onLinkageServiceRenewalRequestListener 请求监听器
	 */
	public LinkageServiceRenewalRequest(String billingId, String billingIds, String orderId, String user_token, onLinkageServiceRenewalRequestListener listener) {
		super();
		this.billingId = billingId;
		this.billingIds = billingIds;
		this.orderId = orderId;
		this.user_token = user_token;
		this.listener = listener;
	}

	/**
	 * 续费编号(billing_id)
	 * @return String
	 */
	public String getBillingId() {
		return billingId;
	}

	/**
	 * 续费编号(billing_id)
	 * @param billingId String 续费编号
	 * @return LinkageServiceRenewalRequest
	 */
	public LinkageServiceRenewalRequest setBillingId(String billingId) {
		this.billingId = billingId;
		return this;
	}

	/**
	 * 续费编号(billing_id)(组合套餐)
	 * @return String
	 */
	public String getBillingIds() {
		return billingIds;
	}

	/**
	 * 续费编号(billing_id)(组合套餐)
	 * @param billingIds String
	 * @return LinkageServiceRenewalRequest
	 */
	public LinkageServiceRenewalRequest setBillingIds(String billingIds) {
		this.billingIds = billingIds;
		return this;
	}

	/**
	 * 订单id
	 * @return String
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 订单id
	 * @param orderId String 
	 * @return LinkageServiceRenewalRequest
	 */
	public LinkageServiceRenewalRequest setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	/**
	 * 当前用户的token
	 * @return String
	 */
	public String getUser_token() {
		return user_token;
	}

	/**
	 * 当前用户的token
	 * @param user_token String 
	 * @return LinkageServiceRenewalRequest
	 */
	public LinkageServiceRenewalRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	/**
	 * 设置Request监听器
	 * @param listener onLinkageServiceRenewalRequestListener 请求监听器
	 * @return LinkageServiceRenewalRequest
	 */
	public LinkageServiceRenewalRequest setListener(
			onLinkageServiceRenewalRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		// Submits a renewal payment under the mall base URL.
		return VaneConstant.VMALL_BASE_URL + "pays/renew";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		// Keys here are camelCase except user_token, so the server names differ from the other
		// requests in this group.
		txtParams.put("billingId", this.billingId);
		// billingIds holds several billing ids joined by English commas for combined packages; it
		// is sent even when null.
		txtParams.put("billingIds", this.billingIds);
		txtParams.put("orderId", this.orderId);
		txtParams.put("user_token", this.user_token);
		if(requestParams != null){
			// requestParams are merged last and override any field above with the same key.
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Only billingId and user_token are required; billingIds and orderId may be left empty.
		RequestCheckUtils.checkNotEmpty(this.billingId, "billingId");
		RequestCheckUtils.checkNotEmpty(this.user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		// Every raw response is printed to standard output before the listener check.
		System.out.println("------- > "+result);
		if(listener != null){
			String code = FastJsonTools.get_code_or_msg_or_result(result, 0);
			
			if("0".equals(code)){
				// Success passes on the code and message rather than a parsed result; the result
				// part (index 2) is not read.
				listener.onLinkageServiceRenewalSuccess(FastJsonTools.get_code_or_msg_or_result(result, 0), FastJsonTools.get_code_or_msg_or_result(result, 1));
			} else {
				// Codes other than "0" go to the failure callback with the message from index 1.
				listener.onRequestFailed(code, FastJsonTools.get_code_or_msg_or_result(result, 1));
			}
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// The request handles its own raw response through onRequestSuccess.
		return this;
	}
	
	public interface onLinkageServiceRenewalRequestListener extends BridaTecBaseResponseListener{
		/**
		 * 续费成功后调用的方法
		 * @param code String 响应码
		 * @param msg String 响应信息
		 */
		void onLinkageServiceRenewalSuccess(String code, String msg);
	}

}
