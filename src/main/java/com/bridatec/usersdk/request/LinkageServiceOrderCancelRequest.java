/*
 * One request class drives three order actions chosen by ordertype: 1 cancels, 2 deletes and 3
 * confirms receipt. getApiMethodName, getTextParams and check all branch on that same value, so
 * the endpoint, the parameters sent and the fields required change together. The id is stored once
 * in order_id but is sent under the key "orders" for deletion and under "order_id" otherwise.
 * cancel_reason is sent and required only when cancelling. A reply with code "0" triggers a
 * success callback that carries no data; any other code goes to onRequestFailed.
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
 * 取消订单/删除订单/确认收货
 * 接口功能:orders/cancel_order, orders/delete_orders, orders/confirmReceipt_order
 */
public class LinkageServiceOrderCancelRequest extends BaseRequest implements
		BridaTecPostRequestListener {


	
	private onLinkageServiceOrderCancelRequestListener listener;
	private String order_id;
	private String user_token;
	private String cancel_reason;
	/**
	 * Any value other than 1, 2 or 3 falls through to the cancel_order URL, with only user_token
	 * sent and only user_token checked.
	 */
	private int ordertype;  //1取消订单，2删除，3确认收货
	
	public LinkageServiceOrderCancelRequest() {

	}

	/**
	 * The third argument, named orders here, is stored as order_id and sent under whichever key
	 * the chosen ordertype uses.
	 */
	public LinkageServiceOrderCancelRequest(String userToken,int ordertype,String orders,String cancel_reason) {
		this(userToken,ordertype,orders,cancel_reason,null);
	}

	


	public LinkageServiceOrderCancelRequest(String userToken,int ordertype,String order_id,String cancel_reason,onLinkageServiceOrderCancelRequestListener listener) {
		this.order_id = order_id;
		this.ordertype = ordertype;
		this.listener = listener;
		this.user_token = userToken;
		this.cancel_reason = cancel_reason;
	}
	

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getCancel_reason() {
		return cancel_reason;
	}

	public void setCancel_reason(String cancel_reason) {
		this.cancel_reason = cancel_reason;
	}

	/**
	 * Returns this so it can be chained after construction.
	 */
	public LinkageServiceOrderCancelRequest setListener(
			onLinkageServiceOrderCancelRequestListener listener) {
		this.listener = listener;
		return this;
	}


	@Override
	public String getApiMethodName() {
		// This default serves ordertype 1 and any unlisted value; for example, ordertype 2
		// replaces it with delete_orders.
		String url = VaneConstant.VMALL_BASE_URL + "orders/cancel_order";
		if(ordertype == 1){
			url = VaneConstant.VMALL_BASE_URL + "orders/cancel_order";
		}else if(ordertype == 2){
			url = VaneConstant.VMALL_BASE_URL + "orders/delete_orders";
		}else if(ordertype == 3){
			url = VaneConstant.VMALL_BASE_URL + "orders/confirmReceipt_order";
		}
		return url;
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		if(ordertype == 1){
			txtParams.put("order_id", order_id);
			txtParams.put("cancel_reason", cancel_reason);
		}else if(ordertype == 2){
			// Deletion sends the id under "orders", which is also the name check() reports when it
			// is empty.
			txtParams.put("orders", order_id);
		}else if(ordertype == 3){
			txtParams.put("order_id", order_id);
		}
		// requestParams is merged last, so its entries override same-named keys set above.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		// The requirements mirror the getTextParams branches, so each case checks exactly the keys
		// it sends.
		if(ordertype == 1){
			RequestCheckUtils.checkNotEmpty(order_id, "order_id");
			RequestCheckUtils.checkNotEmpty(cancel_reason, "cancel_reason");
		}else if(ordertype == 2){
			RequestCheckUtils.checkNotEmpty(order_id, "orders");
		}else if(ordertype == 3){
			RequestCheckUtils.checkNotEmpty(order_id, "order_id");
		}
	}
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener!=null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// Success carries no payload; the result part of the reply is not read.
				listener.onLinkageServiceOrderCancelSuccess();
			}else{
				listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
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
	 * 取消订单/删除订单/确认收货
	 * 回调：
	 * onLinkageServiceOrderCancelSuccess
	 */
	public interface onLinkageServiceOrderCancelRequestListener extends BridaTecBaseResponseListener{
		public void onLinkageServiceOrderCancelSuccess();
	}





}
