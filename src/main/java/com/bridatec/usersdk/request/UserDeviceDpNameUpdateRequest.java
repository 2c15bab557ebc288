/*
 * Renames a data point of a device endpoint through datapoint/update_dp_info. The token, access
 * id, endpoint id, data point id and new name are required by check() and always sent, while
 * associate_type is optional and only sent when non-empty. The request handles its own response:
 * an empty or whitespace-only body counts as success, and any other body is reported to the
 * listener as a failure with code -1.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class UserDeviceDpNameUpdateRequest extends BaseRequest implements BridaTecPostRequestListener {

	/**
	 * 用户登陆令牌
	 */
	private String userToken;
	/**
	 * app 描述信息 id
	 */
	private String access_id;
	/**
	 * 终端ID{ep0、ep1...}
	 */
	private String ep_id;
	/**
	 * 数据中心ID
	 */
	private String dp_id;
	/**
	 * 数据中心名称
	 */
	private String dp_name;

	/**
	 * Not covered by check(); null or empty simply omits the field from the request.
	 */
	private String associate_type;

	private onDpDataNameRequestListener listener;

	public UserDeviceDpNameUpdateRequest() {
	}

	/**
	 * @param userToken
	 *            用户登陆令牌
	 * @param access_id
	 *            app 描述信息 id
	 * @param ep_id
	 *            终端ID{ep0、ep1...}
	 * @param dp_id
	 *            数据中心ID
	 * @param dp_name
	 *            数据中心名称
	 */
	public UserDeviceDpNameUpdateRequest(String userToken, String access_id, String ep_id, String dp_id, String dp_name, String associate_type, onDpDataNameRequestListener listener) {
		this.userToken = userToken;
		this.access_id = access_id;
		this.ep_id = ep_id;
		this.dp_id = dp_id;
		this.dp_name = dp_name;
		this.associate_type = associate_type;
		this.listener = listener;
	}

	public UserDeviceDpNameUpdateRequest setListener(onDpDataNameRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "datapoint/update_dp_info";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("access_id", access_id);
		txtParams.put("ep_id", ep_id);
		txtParams.put("dp_id", dp_id);
		txtParams.put("dp_name", dp_name);
		// TextUtils.isEmpty treats both null and "" as empty, so either case drops the key instead
		// of sending a blank value.
		if (!TextUtils.isEmpty(associate_type)) {
			txtParams.put("associate_type", associate_type);
		}
		if (null != requestParams) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "user_token");
		RequestCheckUtils.checkNotEmpty(access_id, "access_id");
		RequestCheckUtils.checkNotEmpty(ep_id, "ep_id");
		RequestCheckUtils.checkNotEmpty(dp_id, "dp_id");
		RequestCheckUtils.checkNotEmpty(dp_name, "dp_name");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		// With no listener the result is discarded without inspecting the body.
		if (null != listener) {
			// Example: a body of "  " trims to "" and calls onDPUpdeteDataSuccess, while a body
			// such as {"code":"1"} is non-empty and goes to onRequestFailed with "-1" and the
			// fixed rename-failed message, whatever the body holds.
			if (TextUtils.isEmpty(content.trim())) {
				listener.onDPUpdeteDataSuccess();
			} else {
				listener.onRequestFailed("-1", "名称更改失败");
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

	public interface onDpDataNameRequestListener extends BridaTecBaseResponseListener {
		void onDPUpdeteDataSuccess();
	}
}
