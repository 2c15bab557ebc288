/*
 * Builds the query for a linkage template tied to a SKU and a user token, and delivers the parsed
 * LinkageServiceTemplate to a listener. Both values are set through the constructors or the
 * chained setters, and both must be non-empty for check() to pass. onRequestSuccess reads the
 * response code and unwraps the template from the mallLinkageTemplate key of the result object. It
 * then reports either success or failure on the listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询联动模板
 * 
 * @see LinkageServiceTemplate
 * 
 */
public class LinkageServiceTemplateRequest extends BaseRequest implements BridaTecPostRequestListener {

	private String sku_id;
	private String user_token;

	/**
	 * May be null, in which case replies are only printed to standard output.
	 */
	private onLinkageServiceTemplateRequestListener listener;

	public LinkageServiceTemplateRequest() {
		super();
	}

	public LinkageServiceTemplateRequest(String sku_id, String user_token) {
		this(sku_id, user_token, null);
	}

	public LinkageServiceTemplateRequest(String sku_id, String user_token,
			onLinkageServiceTemplateRequestListener listener) {
		super();
		this.sku_id = sku_id;
		this.user_token = user_token;
		this.listener = listener;
	}

	public String getSku_id() {
		return sku_id;
	}

	public LinkageServiceTemplateRequest setSku_id(String sku_id) {
		this.sku_id = sku_id;
		return this;
	}

	public String getUser_token() {
		return user_token;
	}

	public LinkageServiceTemplateRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public LinkageServiceTemplateRequest setListener(onLinkageServiceTemplateRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		// The template/query_template path is appended to the shared base URL.
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("template/query_template").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		// requestParams from BaseRequest is merged after sku_id and user_token.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("sku_id", sku_id);
		txtParams.put("user_token", user_token);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// check() requires both fields, unlike the list request, which needs only page.
		RequestCheckUtils.checkNotEmpty(sku_id, "sku_id");
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		// This line prints before the listener null check, so every reply reaches standard output
		// even when no listener is set.
		System.out.println("------- > "+content);
		if (listener != null) {
			String code = FastJsonTools.get_code_or_msg_or_result(content, 0);
			// Only the exact code "0" counts as success.
			if ("0".equals(code)) {
				try {
					// The index-2 result must itself be a JSON object that holds the template
					// under the mallLinkageTemplate key; a missing key or malformed text raises
					// JSONException.
					JSONObject jsonObject = new JSONObject(
							FastJsonTools.get_code_or_msg_or_result(content, 2));

					listener.onLinkageServiceTemplateSuccess(FastJsonTools
							.createJsonBean(
									jsonObject.getString("mallLinkageTemplate"),
									LinkageServiceTemplate.class));
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures are reported with an empty code and a fixed message instead
					// of the server's values.
					listener.onRequestFailed("", "返回参数缺失");
				}
			} else {
				// A server-side failure forwards the values at indexes 0 and 1 as given.
				listener.onRequestFailed(
						FastJsonTools.get_code_or_msg_or_result(content, 0),
						FastJsonTools.get_code_or_msg_or_result(content, 1));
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
	 * Success delivers only the template; failures use onRequestFailed from the base interface.
	 */
	public interface onLinkageServiceTemplateRequestListener extends
			BridaTecBaseResponseListener {
		void onLinkageServiceTemplateSuccess(LinkageServiceTemplate template);
	}

}
