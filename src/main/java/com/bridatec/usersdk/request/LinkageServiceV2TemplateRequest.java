/*
 * Fetches the linkage template for one SKU from template/query_template_mutil_epType and delivers
 * it as a LinkageServiceTemplate with its condition and action groups filled in by hand. check()
 * confirms that sku_id and user_token are non-empty, and the request then sends both as text
 * parameters. The request's own onRequestSuccess handles the reply. On status "0" it deserializes
 * the mallLinkageTemplate object once as a bean, then walks it again with org.json to build the
 * group maps, because each group is keyed by a name known only at run time.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageServiceV2TemplateRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String sku_id;
	private String user_token;
	private onLinkageServiceTemplateRequestListener listener;

	public LinkageServiceV2TemplateRequest(){}

	public LinkageServiceV2TemplateRequest(String sku_id, String user_token) {
		this(sku_id, user_token, null);
	}

	/**
	 * sku_id comes first in the argument list, user_token second.
	 */
	public LinkageServiceV2TemplateRequest(String sku_id, String user_token, onLinkageServiceTemplateRequestListener listener) {
		this.sku_id = sku_id;
		this.user_token = user_token;
		this.listener = listener;
	}

	public String getSku_id() {
		return sku_id;
	}

	public LinkageServiceV2TemplateRequest setSku_id(String sku_id) {
		this.sku_id = sku_id;
		return this;
	}

	public String getUser_token() {
		return user_token;
	}

	public LinkageServiceV2TemplateRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public LinkageServiceV2TemplateRequest setListener(onLinkageServiceTemplateRequestListener listener){
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("template/query_template_mutil_epType").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("sku_id", this.sku_id);
		txtParams.put("user_token", this.user_token);
		if (this.requestParams != null) {
			txtParams.putAll(this.requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(sku_id, "sku_id");
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	/**
	 * The "condition" and "actions" arrays of mallLinkageTemplate hold objects
	 * that map a group name to a list of conditions or actions.
	 */
	@Override
	public void onRequestSuccess(String content) {
		System.out.println("------- > " + content);
		if(this.listener != null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				try {
					// Part 2 of the reply must be a JSON object holding mallLinkageTemplate; if
					// that key is missing, getString throws JSONException, which the catch below
					// turns into a failure callback.
					JSONObject jsonObject = new JSONObject(FastJsonTools.get_code_or_msg_or_result(content, 2));
					String json = jsonObject.getString("mallLinkageTemplate");
					// The bean receives the plain fields; the grouped collections are set
					// afterwards from the maps built below.
					LinkageServiceTemplate linkageServiceTemplate = FastJsonTools.createJsonBean(json, LinkageServiceTemplate.class);

					Map<String, List<LinkageServiceAction>> group_actions = new HashMap<String, List<LinkageServiceAction>>();
					Map<String, List<LinkageServiceCondition>> group_conditions = new HashMap<String, List<LinkageServiceCondition>>();
					JSONObject mallLinkageTemplate = new JSONObject(json);
					// The condition value is read as a string and re-parsed as an array, e.g.
					// [{"A":[c1,c2]},{"B":[c3]}] yields A mapped to [c1,c2] and B to [c3].
					JSONArray conditions = new JSONArray(mallLinkageTemplate.getString("condition"));
					int i = 0;
					for(i=0; i<conditions.length(); i++){
						JSONObject groups = (JSONObject) conditions.opt(i);
						String key;
						// Each key of an element is a group name; if the same name appears in two
						// elements, the later list replaces the earlier one in the map.
						for(Iterator<?> iterator = groups.keys();iterator.hasNext();){
							key = (String)iterator.next();
							String value = groups.getString(key);
							List<LinkageServiceCondition> linkageServiceConditions = FastJsonTools.createJsonToListBean(value, LinkageServiceCondition.class);
							group_conditions.put(key, linkageServiceConditions);
						}
					}
					linkageServiceTemplate.setGroup_conditions(group_conditions);

					// The loop index is reused; actions follow the same array-of-named-groups
					// shape as conditions.
					JSONArray actions = new JSONArray(mallLinkageTemplate.getString("actions"));
					for(i=0; i<actions.length(); i++){
						JSONObject groups = (JSONObject) actions.opt(i);
						String key;
						for(Iterator<?> iterator = groups.keys();iterator.hasNext();){
							key = (String)iterator.next();
							String value = groups.getString(key);
							List<LinkageServiceAction> linkageServiceActions = FastJsonTools.createJsonToListBean(value, LinkageServiceAction.class);
							group_actions.put(key, linkageServiceActions);
						}
					}

					// Both maps are set even when the arrays are empty, so such a template carries
					// empty maps rather than null.
					linkageServiceTemplate.setGroup_actions(group_actions);

					this.listener.onLinkageServiceTemplateSuccess(linkageServiceTemplate);

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures report an empty string as the code plus a fixed message,
					// instead of values from the server.
					this.listener.onRequestFailed("", "返回参数缺失");
				}

			}else{
				this.listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}
		}

	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	public interface onLinkageServiceTemplateRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceTemplateSuccess(LinkageServiceTemplate linkageServiceTemplate);
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
}
