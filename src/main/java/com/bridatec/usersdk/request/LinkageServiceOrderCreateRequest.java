/*
 * Builds an order-creation call to goods/buy_goods from a user token, an optional address string,
 * an optional bonus deduction and a list of goods. getTextParams serializes the goods list as JSON
 * wrapped in an object under goods_list, then sends that JSON string as the goods_list form field.
 * check() requires only the token and the goods list; the address and bonus are added only when
 * they carry a value. A reply with code "0" is parsed into LinkageOrderCreateResponse and handed
 * to the listener; other codes go to onRequestFailed.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建订单 
 * 接口功能:goods/buy_goods
 */

public class LinkageServiceOrderCreateRequest extends BaseRequest implements
		BridaTecPostRequestListener {


	/**
	 * Serialized whole into one JSON form value rather than sent as separate fields.
	 */
	private List<LinkageServiceGoodsList> goods_list;
	private String user_address_info;
	private String bonus_deducted;
	private String userToken;
	
	private onLinkageServiceOrderCreateRequestListener listener;
	
	public LinkageServiceOrderCreateRequest() {

	}

	/**
	 * Passes an empty address, which getTextParams then leaves out of the request.
	 */
	public LinkageServiceOrderCreateRequest(String userToken,List<LinkageServiceGoodsList> goods_list,String sku_id) {
		this(userToken,"",goods_list,sku_id,null);
	}


	public LinkageServiceOrderCreateRequest(String userToken,String user_address_info,List<LinkageServiceGoodsList> goods_list,String sku_id) {
		this(userToken,user_address_info,goods_list,sku_id,null);
	}

	public LinkageServiceOrderCreateRequest(String userToken,List<LinkageServiceGoodsList> goods_list,String sku_id,
			onLinkageServiceOrderCreateRequestListener listener) {
		this(userToken,"",goods_list,sku_id,listener);
	}

	/**
	 * None of the constructors sets bonus_deducted; it stays null, and is therefore omitted, until
	 * setBonus_deducted is called.
	 */
	public LinkageServiceOrderCreateRequest(String userToken,String user_address_info,List<LinkageServiceGoodsList> goods_list,String sku_id,
			onLinkageServiceOrderCreateRequestListener listener) {
		this.goods_list = goods_list;
		this.listener = listener;
		this.userToken = userToken;
		this.user_address_info = user_address_info;
	}

	
	
	public List<LinkageServiceGoodsList> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<LinkageServiceGoodsList> goods_list) {
		this.goods_list = goods_list;
	}

	public String getUser_address_info() {
		return user_address_info;
	}

	public void setUser_address_info(String user_address_info) {
		this.user_address_info = user_address_info;
	}

	public String getBonus_deducted() {
		return bonus_deducted;
	}

	/**
	 * Returns this for chaining, unlike the void setters around it.
	 */
	public LinkageServiceOrderCreateRequest setBonus_deducted(
			String bonus_deducted) {
		this.bonus_deducted = bonus_deducted;
		return this;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public LinkageServiceOrderCreateRequest setListener(
			onLinkageServiceOrderCreateRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "goods/buy_goods";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		
		// A null or empty address is skipped rather than sent as an empty value.
		if(!TextUtils.isEmpty(user_address_info)){
			txtParams.put("user_address_info", user_address_info);
		}
		// A bonus of "0" counts as no deduction and is left out; for example, "5" is sent, while
		// "0" and "" are not.
		if(!TextUtils.isEmpty(bonus_deducted)&&!"0".equals(bonus_deducted)){
			txtParams.put("bonus_deducted", bonus_deducted);
		}
		
		// Wrapping the list yields a value shaped like {"goods_list":[...]}, so the key appears
		// both as the form field name and inside the JSON.
		Map<String,List<LinkageServiceGoodsList>> param = new HashMap<String, List<LinkageServiceGoodsList>>();
		param.put("goods_list", goods_list);
		
		txtParams.put("goods_list",FastJsonTools.createJsonString(param));
		// requestParams is merged last and can override any key above, including goods_list.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// The address and bonus are optional and are not checked here.
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(goods_list, "goods_list");
	}
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener!=null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// The result part is parsed directly into LinkageOrderCreateResponse.
				listener.onLinkageServiceOrderCreateSuccess(FastJsonTools.createJsonBean(FastJsonTools.get_code_or_msg_or_result(content, 2), LinkageOrderCreateResponse.class));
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
	 * 创建订单
	 * 返回值：
	 * LinkageOrderCreateResponse
	 */
	public interface onLinkageServiceOrderCreateRequestListener extends BridaTecBaseResponseListener{
		public void onLinkageServiceOrderCreateSuccess(LinkageOrderCreateResponse orderCreateResponse);
	}




}
