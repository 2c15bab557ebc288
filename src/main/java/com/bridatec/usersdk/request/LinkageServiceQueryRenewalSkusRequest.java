/*
 * Requests the list of renewal packages offered for a service, identified by the user token,
 * sku_id, service_type and goods_id. The four values come from the constructor or the chained
 * setters. check() requires all four, and getTextParams() sends them under their field names to
 * the skus/list_renew_skus endpoint. Because getRequestListener() returns the request itself, the
 * raw response lands in onRequestSuccess. That method parses the result part into one
 * LinkageServiceRenewalSku and hands it, or the failure code and message, to the listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRenewalSku;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 续费政策(套餐列表)
 */
public class LinkageServiceQueryRenewalSkusRequest extends BaseRequest implements BridaTecPostRequestListener {

	/** 当前用户的token */
	private String user_token;
	/** 服务编号 */
	private String sku_id;
	/** 设备类型（标识） */
	private String service_type;
	/** 设备型号（标识） */
	private String goods_id;

	/**
	 * LinkageServiceQueryRenewalSkusRequest的listener
	 */
	private onLinkageServiceQueryRenewalSkusRequestListener listener;

	/**
	 * 默认构造函数
	 */
	public LinkageServiceQueryRenewalSkusRequest() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param user_token
	 *            String 当前用户的token
	 * @param sku_id
	 *            String 服务编号
	 * @param service_type
	 *            String 设备类型（标识）
	 * @param goods_id
	 *            String 设备型号（标识）
	 */
	public LinkageServiceQueryRenewalSkusRequest(String user_token,
			String sku_id, String service_type, String goods_id) {
		// Passes a null listener; set one with setListener before sending, or the parsed result
		// reaches no one.
		this(user_token, sku_id, service_type, goods_id, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param user_token
	 *            String 当前用户的token
	 * @param sku_id
	 *            String 服务编号
	 * @param service_type
	 *            String 设备类型（标识）
	 * @param goods_id
	 *            String 设备型号（标识）
	 * @param listener
	 *            onLinkageServiceQueryRenewalSkusRequestListener 请求监听器
	 */
	public LinkageServiceQueryRenewalSkusRequest(String user_token,
			String sku_id, String service_type, String goods_id,
			onLinkageServiceQueryRenewalSkusRequestListener listener) {
		super();
		this.user_token = user_token;
		this.sku_id = sku_id;
		this.service_type = service_type;
		this.goods_id = goods_id;
		this.listener = listener;
	}

	/**
	 * 服务编号
	 * 
	 * @return String
	 */
	public String getSku_id() {
		return sku_id;
	}

	/**
	 * 服务编号
	 * 
	 * @param sku_id
	 *            String
	 * @return LinkageServiceQueryRenewalSkusRequest
	 */
	public LinkageServiceQueryRenewalSkusRequest setSku_id(String sku_id) {
		this.sku_id = sku_id;
		return this;
	}

	/**
	 * 设备类型（标识）
	 * 
	 * @return String
	 */
	public String getService_type() {
		return service_type;
	}

	/**
	 * 设备类型（标识）
	 * 
	 * @param service_type
	 *            String
	 * @return LinkageServiceQueryRenewalSkusRequest
	 */
	public LinkageServiceQueryRenewalSkusRequest setService_type(
			String service_type) {
		this.service_type = service_type;
		return this;
	}

	/**
	 * 设备型号（标识）
	 * 
	 * @return String
	 */
	public String getGoods_id() {
		return goods_id;
	}

	/**
	 * 设备型号（标识）
	 * 
	 * @param goods_id
	 *            String
	 * @return LinkageServiceQueryRenewalSkusRequest
	 */
	public LinkageServiceQueryRenewalSkusRequest setGoods_id(String goods_id) {
		this.goods_id = goods_id;
		return this;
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
	 * @return LinkageServiceQueryRenewalSkusRequest
	 */
	public LinkageServiceQueryRenewalSkusRequest setUser_token(
			String user_token) {
		this.user_token = user_token;
		return this;
	}

	/**
	 * 设置Request监听器
	 * 
	 * @param listener
	 *            onLinkageServiceQueryRenewalSkusRequestListener 请求监听器
	 * @return LinkageServiceQueryRenewalSkusRequest
	 */
	public LinkageServiceQueryRenewalSkusRequest setListener(
			onLinkageServiceQueryRenewalSkusRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "skus/list_renew_skus";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", this.user_token);
		txtParams.put("sku_id", this.sku_id);
		txtParams.put("service_type", this.service_type);
		txtParams.put("goods_id", this.goods_id);
		// requestParams from BaseRequest are merged after these four values, so a duplicate key
		// such as sku_id there overrides the field value.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// All four values go through RequestCheckUtils.checkNotEmpty in this order, and that is
		// where the declared ApiRuleException can come from.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(sku_id, "sku_id");
		RequestCheckUtils.checkNotEmpty(service_type, "service_type");
		RequestCheckUtils.checkNotEmpty(goods_id, "goods_id");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// This endpoint takes no files; null is returned rather than an empty map.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		// The raw response is printed before the listener check, so it appears even when no
		// listener is set.
		System.out.println("------- > " + result);
		if (listener != null) {
			// Index 0 holds the status code; the string "0" is the only success value, and a null
			// code falls to the failure branch.
			String code = FastJsonTools.get_code_or_msg_or_result(result, 0);

			if ("0".equals(code)) {
				// Index 2 is parsed as a single JSON object, not a list, into
				// LinkageServiceRenewalSku.
				LinkageServiceRenewalSku linkageServiceQueryRenewalSkus = FastJsonTools
						.createJsonBean(
								FastJsonTools.get_code_or_msg_or_result(result,
										2), LinkageServiceRenewalSku.class);
				listener.onLinkageServiceQueryRenewalSkuSuccess(linkageServiceQueryRenewalSkus);
			} else {
				// On failure the code is passed through unchanged, together with the message taken
				// from index 1.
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
		// Returning this routes the raw response to onRequestSuccess above, which then calls the
		// typed listener that getListener() exposes.
		return this;
	}

	/**
	 * Callback type for this request; onRequestFailed comes from BridaTecBaseResponseListener and
	 * is called for every code other than "0".
	 */
	public interface onLinkageServiceQueryRenewalSkusRequestListener extends
			BridaTecBaseResponseListener {
		/**
		 * 请求成功后的回调方法
		 * 
		 * @param linkageServiceQueryRenewalSkus
		 *            LinkageServiceRenewalSku 响应对象
		 */
		void onLinkageServiceQueryRenewalSkuSuccess(
				LinkageServiceRenewalSku
						linkageServiceQueryRenewalSkus);
	}

}
