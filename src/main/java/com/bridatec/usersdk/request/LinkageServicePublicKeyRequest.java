/*
 * Builds the request that fetches the platform's payment public keys for one or more pay types.
 * The caller sets the token and the type list through a constructor or the chained setters.
 * check() validates both through RequestCheckUtils, and getTextParams() turns them into the POST
 * parameters for the pays/get_public_key endpoint. getRequestListener() returns the request
 * itself, so the raw response comes back to onRequestSuccess. That method parses it and forwards a
 * list of PublicKey, or the failure code and message, to the listener set here.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.PublicKey;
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
 * 获取平台支付公钥
 */
public class LinkageServicePublicKeyRequest extends BaseRequest implements BridaTecPostRequestListener {
	/**支付宝的公钥*/
	public static final int ALIPAY_KEY = 1;
	/**微信支付的公钥*/
	public static final int WEIXIN_KEY = 2;
	/** 0:eqplus渠道支付 1：支付宝 2：微信支付*/
	private List<Integer> pay_type;
	
	/**
	 * Sent as the user_token parameter; check() passes it to RequestCheckUtils.checkNotEmpty.
	 */
	private String userToken;
	
	/**
	 *  LinkageServicePublicKeyRequest的listener
	 */
	private onLinkageServicePublicKeyRequestListener listener;
	
	/**
	 * 默认构造函数
	 */
	public LinkageServicePublicKeyRequest() {
		super();
	}
	
	/**
	 * 构造函数
	 * @param userToken 当前登录用户的token
	 * @param pay_type 0:eqplus渠道支付 1：支付宝 2：微信支付
	 */
	public LinkageServicePublicKeyRequest(String userToken, List<Integer> pay_type) {
		// Leaves the listener null; without one, onRequestSuccess ignores the response, so set it
		// with setOnLinkageServicePublicKeyRequestListener before sending.
		this(userToken, pay_type, null);
	}
	
	/**
	 * 构造函数
	 * @param userToken 当前登录用户的token
	 * @param pay_type 0:eqplus渠道支付 1：支付宝 2：微信支付
	 * @param listener onLinkageServicePublicKeyRequestListener
	 */
	public LinkageServicePublicKeyRequest(String userToken, List<Integer> pay_type, onLinkageServicePublicKeyRequestListener listener) {
		super();
		this.pay_type = pay_type;
		this.userToken = userToken;
		this.listener = listener;
	}

	/**
	 * 0:eqplus渠道支付 1：支付宝 2：微信支付
	 * @return List<Integer>
	 */
	public List<Integer> getPayType() {
		return pay_type;
	}

	/**
	 * 0:eqplus渠道支付 1：支付宝 2：微信支付
	 * @param pay_type List<Integer>
	 * @return LinkageServicePublicKeyRequest
	 */
	public LinkageServicePublicKeyRequest setPayType(List<Integer> pay_type) {
		this.pay_type = pay_type;
		return this;
	}

	/**
	 * 当前登录用户的token
	 * @return String
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * 当前登录用户的token
	 * @param userToken String 
	 * @return LinkageServicePublicKeyRequest
	 */
	public LinkageServicePublicKeyRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	/**
	 * 设置Request监听器
	 * @param listener onLinkageServicePublicKeyRequestListener 请求监听器
	 * @return LinkageServicePublicKeyRequest
	 */
	public LinkageServicePublicKeyRequest setOnLinkageServicePublicKeyRequestListener(
			onLinkageServicePublicKeyRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "pays/get_public_key";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		// Stays empty when pay_type is null or empty, so the parameter is then sent as an empty
		// string.
		String payType = "";
		
		// 多个支付类型以英文逗号拼接
		if(pay_type != null && pay_type.size() != 0){
			for (Integer integer : pay_type) {
				// The first value goes in without a separator and each later one gets a leading
				// comma; for [1, 2] the result is "1,2".
				if(TextUtils.isEmpty(payType)){
					payType = payType + integer;
				} else {
					payType = payType + "," + integer;
				}
			}
		}
		txtParams.put("pay_type", payType);
		txtParams.put("user_token", this.userToken);
		// Extra parameters from BaseRequest are merged last, so a key there such as pay_type
		// replaces the value built above.
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(pay_type, "pay_type");
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// This request sends no files; callers receive null, not an empty map.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		if(listener != null){
			// Index 0 of the response is the status code; only the string "0" counts as success.
			String code = FastJsonTools.get_code_or_msg_or_result(result, 0);
			
			if("0".equals(code)){
				// On success, index 2 is parsed as a JSON list of PublicKey.
				List<PublicKey> publicKeyList = FastJsonTools.createJsonToListBean(FastJsonTools.get_code_or_msg_or_result(result, 2), PublicKey.class);
				listener.onLinkageServiceServicePublicKeyRSuccess(publicKeyList);
			} else {
				// Any other code, including null, goes to onRequestFailed with the message taken
				// from index 1.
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
		// The request itself receives the raw response, which is how onRequestSuccess gets called.
		return this;
	}
	
	public interface onLinkageServicePublicKeyRequestListener extends BridaTecBaseResponseListener{
		/**
		 * 请求成功后调用的方法
		 * @param publicKeyList List<PublicKey> 获取平台公钥请求返回的列表
		 */
		void onLinkageServiceServicePublicKeyRSuccess(List<PublicKey> publicKeyList);
	}
	
}
