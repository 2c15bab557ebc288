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
 * 申请退款
 */
public class LinkageServiceRefundRequest extends BaseRequest implements BridaTecPostRequestListener {

	/** 订单ID */
	private String order_id;
	/** 订单号 */
	private String order_code;
	/** 订单明细编号 */
	private String order_detail_id;
	/** 退款类型, 0:退款，1:退货 */
	private int refund_type;
	/** 退款理由 */
	private String refund_reason;
	/** 退款原因编号  */
	private int reason_type;
	/** 申请退款金额 */
	private double refund_request_price;
	/** 申请退款数量 */
	private int refund_request_num;
	/** 申请退款积分数 */
	private int refund_request_bonus;
	/** 登录用户的token */
	private String userToken;
	
	/**
	 * LinkageServiceRefundRequest的listener
	 */
	private onLinkageServiceRefundRequestListener listener;
	

	/**
	 * 默认构造函数
	 */
	public LinkageServiceRefundRequest() {
		super();
	}

	/**
	 * 构造函数
	 * @param userToken 登录用户的token
	 * @param orderId 订单ID 
	 * @param orderCode 订单号 
	 * @param orderDetailId 订单明细编号
	 * @param refundType 退款类型, 0:退款，1:退货
	 * @param refundReason 退款理由
	 * @param reason_type 退款原因编号
	 * @param _refund_request_price 申请退款金额 
	 * @param refund_request_num 申请退款数量
	 */
	public LinkageServiceRefundRequest(String userToken, String orderId, String orderCode, String orderDetailId, int refundType,
			String refundReason, int reason_type, double _refund_request_price, int refund_request_num) {
		this(userToken,orderId, orderCode, orderDetailId, refundType, refundReason, reason_type, _refund_request_price, refund_request_num, null);
	}

	/**
	 * 构造函数
	 * @param userToken userToken 登录用户的token
	 * @param orderId 订单ID 
	 * @param orderCode 订单号 
	 * @param orderDetailId 订单明细编号
	 * @param refundType 退款类型, 0:退款，1:退货
	 * @param refundReason 退款理由
	 * @param reason_type 退款原因编号
	 * @param _refund_request_price 申请退款金额 
	 * @param refund_request_num 申请退款数量
	 * @param listener onLinkageServiceRefundRequestListener
	 */
	public LinkageServiceRefundRequest(String userToken, String orderId, String orderCode, String orderDetailId, int refundType,
			String refundReason, int reason_type, double _refund_request_price, int refund_request_num, onLinkageServiceRefundRequestListener listener) {
		super();
		this.order_id = orderId;
		this.order_code = orderCode;
		this.order_detail_id = orderDetailId;
		this.refund_type = refundType;
		this.refund_reason = refundReason;
		this.reason_type = reason_type;
		this.refund_request_price = _refund_request_price;
		this.refund_request_num = refund_request_num;
		this.listener = listener;
		this.userToken = userToken;
	}

	/**
	 * 登录用户的token
	 * @return String
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * 登录用户的token
	 * @param userToken String 
	 */
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
	/**
	 * 申请退款积分数
	 * @return int
	 */
	public int getRefund_request_bonus() {
		return refund_request_bonus;
	}

	/**
	 * 申请退款积分数
	 * @param refund_request_bonus int 
	 * @return LinkageServiceRefundRequest
	 */
	public LinkageServiceRefundRequest setRefund_request_bonus(int refund_request_bonus) {
		this.refund_request_bonus = refund_request_bonus;
		return this;
	}
	
	/**
	 * 设置Request监听器
	 * @param listener onLinkageServiceRefundRequestListener 请求监听器
	 * @return LinkageServiceRefundRequest
	 */
	public LinkageServiceRefundRequest setListener(onLinkageServiceRefundRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		// Submits a refund or return for one order detail line under the mall base URL.
		return VaneConstant.VMALL_BASE_URL + "orders/order_refund";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", this.userToken);
		txtParams.put("order_id", this.order_id);
		txtParams.put("order_code", this.order_code);
		txtParams.put("order_detail_id", this.order_detail_id);
		// Numeric fields go in as numbers; refund_type is 0 for refund and 1 for return.
		txtParams.put("refund_type", this.refund_type);
		txtParams.put("refund_reason", this.refund_reason);
		txtParams.put("reason_type", this.reason_type);
		// The price is a double, so its text form is whatever BridaTecHashMap produces for a
		// double value.
		txtParams.put("refund_request_price", this.refund_request_price);
		txtParams.put("refund_request_num", this.refund_request_num);
		// refund_request_bonus is sent even though no constructor sets it; unless
		// setRefund_request_bonus is called it stays 0.
		txtParams.put("refund_request_bonus", this.refund_request_bonus);
		if(requestParams != null){
			// requestParams are merged last and can override any of the fields above.
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(order_id, "order_id");
		RequestCheckUtils.checkNotEmpty(order_code, "order_code");
		RequestCheckUtils.checkNotEmpty(order_detail_id, "order_detail_id");
		// Primitive fields are passed here too; whether a value such as 0 counts as empty depends
		// on RequestCheckUtils.
		RequestCheckUtils.checkNotEmpty(refund_type, "refund_type");
		RequestCheckUtils.checkNotEmpty(refund_reason, "refund_reason");
		RequestCheckUtils.checkNotEmpty(reason_type, "reason_type");
		RequestCheckUtils.checkNotEmpty(refund_request_price, "refund_request_price");
		// refund_request_bonus is not validated, so an unset bonus of 0 is always accepted.
		RequestCheckUtils.checkNotEmpty(refund_request_num, "refund_request_num");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		if(listener != null){
			String code = FastJsonTools.get_code_or_msg_or_result(result, 0);
			
			if("0".equals(code)){
				// Success carries no data; only the code "0" matters.
				listener.onLinkageServiceRefundSuccess();
			} else {
				// Any other code is reported to the failure callback with the response message.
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
		return this;
	}
	
	public interface onLinkageServiceRefundRequestListener extends BridaTecBaseResponseListener{
		/**
		 * 请求成功后调用的方法
		 */
		void onLinkageServiceRefundSuccess();
	}

}
