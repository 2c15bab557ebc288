/*
 * Fetches the detail of a goods entry together with its linkage template, and rebuilds the
 * template's grouped conditions and actions from nested JSON. check() requires goods_id, while
 * query_type is sent but optional. onRequestSuccess first maps the result object into a
 * LinkageServiceDetail. When a template key is present, it parses the template a second time with
 * org.json to fill maps keyed by group name, then attaches the template to the detail. Any
 * JSONException in this chain stops delivery and reports a generic failure instead.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceDetail;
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

/**
 * 查询联动服务详情（V2）
 * 
 * @see LinkageServiceDetail
 * 
 */
public class LinkageServiceV2DetailRequest extends BaseRequest implements BridaTecPostRequestListener {

	private String goods_id;
	private String query_type;
	/**
	 * When this is null the reply is only printed to standard output.
	 */
	private onLinkageServiceDetailRequestListener listener;

	public LinkageServiceV2DetailRequest() {
		super();
	}

	public LinkageServiceV2DetailRequest(String goods_id, String query_type) {
		this(goods_id, query_type, null);
	}

	public LinkageServiceV2DetailRequest(String goods_id, String query_type,
			onLinkageServiceDetailRequestListener listener) {
		super();
		this.goods_id = goods_id;
		this.query_type = query_type;
		this.listener = listener;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public LinkageServiceV2DetailRequest setGoods_id(String goods_id) {
		this.goods_id = goods_id;
		return this;
	}

	public String getQuery_type() {
		return query_type;
	}

	public LinkageServiceV2DetailRequest setQuery_type(String query_type) {
		this.query_type = query_type;
		return this;
	}

	public LinkageServiceV2DetailRequest setListener(onLinkageServiceDetailRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		// The goods/get_goods_mutil_epType path, spelled as written, is appended to the shared
		// base URL.
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("goods/get_goods_mutil_epType").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("goods_id", goods_id);
		txtParams.put("query_type", query_type);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Only goods_id is checked; query_type may be null or empty.
		RequestCheckUtils.checkNotEmpty(goods_id, "goods_id");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		System.out.println("------- > " + content);
		if (listener != null) {
			String code = FastJsonTools.get_code_or_msg_or_result(content, 0);
			// Only the exact code "0" leads into parsing.
			if ("0".equals(code)) {
				try {

					String detail = FastJsonTools.get_code_or_msg_or_result(
							content, 2);
					// Bean mapping fills the detail first; the manual pass below fills the
					// template's group maps.
					LinkageServiceDetail linkageServiceDetail = FastJsonTools
							.createJsonBean(detail,
									LinkageServiceDetail.class);

					// 设置模板
					JSONObject jsonObject = new JSONObject(detail);
					// Without a template key the detail is delivered as mapped, and no template is
					// set on it here.
					if (jsonObject.has("template")) {
						// 解析模板
						String json = jsonObject.getString("template");
						LinkageServiceTemplate template = FastJsonTools
								.createJsonBean(json,
										LinkageServiceTemplate.class);

						Map<String, List<LinkageServiceAction>> group_actions = new HashMap<String, List<LinkageServiceAction>>();
						Map<String, List<LinkageServiceCondition>> group_conditions = new HashMap<String, List<LinkageServiceCondition>>();

						// 解析逻辑配置
						JSONObject mallLinkageTemplate = new JSONObject(json);

						// The template's condition entry must be a string holding a JSON array; a
						// missing key throws JSONException, and then onLinkageServiceDetailSuccess
						// is never called.
						JSONArray conditions = new JSONArray(
								mallLinkageTemplate.getString("condition"));
						JSONObject groups = null;
						Iterator<?> iterator = null;
						String key = null;
						String value = null;

						// Each array element is an object whose keys name groups and whose values
						// list conditions. For example, [{"a":[c1]},{"b":[c2,c3]}] yields {a:[c1],
						// b:[c2,c3]}. A key repeated in a later element replaces the earlier list.
						for (int i = 0; i < conditions.length(); i++) {
							// Each element is cast to JSONObject, so every element must be a JSON
							// object.
							groups = (JSONObject) conditions.opt(i);
							iterator = groups.keys();
							while (iterator.hasNext()) {
								key = (String) iterator.next();
								value = groups.getString(key);

								List<LinkageServiceCondition> linkageServiceConditions = FastJsonTools
										.createJsonToListBean(value,
												LinkageServiceCondition.class);
								group_conditions.put(key,
										linkageServiceConditions);
							}
						}
						// The conditions are stored on the template before the actions are parsed;
						// if the actions fail, the template is discarded together with the detail.
						template.setGroup_conditions(group_conditions);

						// The actions entry goes through the same pass. Its key is actions, while
						// the conditions key is condition.
						JSONArray actions = new JSONArray(
								mallLinkageTemplate.getString("actions"));
						for (int i = 0; i < actions.length(); i++) {
							groups = (JSONObject) actions.opt(i);
							iterator = groups.keys();
							while (iterator.hasNext()) {
								key = (String) iterator.next();
								value = groups.getString(key);

								List<LinkageServiceAction> linkageServiceActions = FastJsonTools
										.createJsonToListBean(value,
												LinkageServiceAction.class);
								group_actions.put(key, linkageServiceActions);
							}
						}
						template.setGroup_actions(group_actions);

						// 设置模板给详情
						linkageServiceDetail.setTemplate(template);
					}

					// This line is reached only when every parse step succeeded, and the detail is
					// sent with or without a template.
					listener.onLinkageServiceDetailSuccess(linkageServiceDetail);
				} catch (JSONException e) {
					e.printStackTrace();
					// Any parse error becomes an empty code and a fixed message.
					listener.onRequestFailed("", "返回参数缺失");
				}
			} else {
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
	 * The success callback is declared here; failures use onRequestFailed from the base interface.
	 */
	public interface onLinkageServiceDetailRequestListener extends
			BridaTecBaseResponseListener {
		void onLinkageServiceDetailSuccess(LinkageServiceDetail linkageServiceDetail);
	}

}
