/*
 * Requests the linkage services a user created, filtered by status and goods id, from
 * billingGoodsInfo/groupByStatus. check() requires all three values, which are sent as given, with
 * any requestParams merged on top. Unlike the other requests here, the result part of a "0" reply
 * is parsed as a JSON array into a List of LinkageServiceOwnBill. Other codes reach
 * onRequestFailed with the code and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOwnBill;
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
 * 获取用户创建的联动服务
 * 接口功能:billingGoodsInfo/groupByStatus
 */
public class LinkageServiceOwnBillsRequest extends BaseRequest implements
BridaTecPostRequestListener {


	/**
	 * While this is null, replies are dropped without any callback.
	 */
	private onLinkageServiceOwnBillsRequestListener listener;
	private String user_token;
	private String status;
	private String goods_id;
	
	public LinkageServiceOwnBillsRequest() {

	}

	/**
	 * Builds the request without a listener; attach one with
	 * setOnLinkageServiceOwnBillsRequestListener for the result to be delivered.
	 */
	public LinkageServiceOwnBillsRequest(String user_token,String status,String goods_id) {
		this(user_token,status,goods_id,null);
	}


	public LinkageServiceOwnBillsRequest(String user_token,String status,String goods_id,
			onLinkageServiceOwnBillsRequestListener listener) {
		this.user_token = user_token;
		this.status = status;
		this.goods_id = goods_id;
		this.listener = listener;
	}

	

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The field setters here return void; only the listener setter returns this.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * Returns this so the listener can be attached in a chain after construction.
	 */
	public LinkageServiceOwnBillsRequest setOnLinkageServiceOwnBillsRequestListener(
			onLinkageServiceOwnBillsRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "billingGoodsInfo/groupByStatus";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		txtParams.put("status", status);
		txtParams.put("goods_id", goods_id);
		// requestParams is merged last, so its entries override status, goods_id or user_token.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// All three filters are mandatory; an empty status or goods_id fails before anything is
		// sent.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(status, "status");
		RequestCheckUtils.checkNotEmpty(goods_id, "goods_id");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener!=null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// createJsonToListBean expects the result part to be a JSON array, with each
				// element becoming one LinkageServiceOwnBill.
				listener.onLinkageServiceOwnBillsSuccess(FastJsonTools.createJsonToListBean(FastJsonTools.get_code_or_msg_or_result(content, 2), LinkageServiceOwnBill.class));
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
		// Returning this routes the raw reply back into onRequestSuccess above.
		return this;
	}

	
	/**
	 * 获取用户创建的联动服务
	 * 返回值
	 * List<LinkageServiceOwnBill>
	 */
	public interface onLinkageServiceOwnBillsRequestListener extends BridaTecBaseResponseListener{
		public void onLinkageServiceOwnBillsSuccess(List<LinkageServiceOwnBill> linkageServiceOwnBillList);
	}



}
