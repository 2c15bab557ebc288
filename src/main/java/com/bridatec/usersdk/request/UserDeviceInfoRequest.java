package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.domain.Apps;
import com.bridatec.usersdk.domain.BAppId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/**
 * Request for "query/get_all_info"; only user_token and level are required, and each other field
 * is sent only when non-empty.
 */
public class UserDeviceInfoRequest extends BaseRequest implements BridaTecBaseRequestListener {
	/**
	 * 用户登陆令牌
	 */
	private String userToken;
	/**
	 * app 描述信息 id
	 */
	private String access_id;
	/**
	 * epid
	 */
	private String ep_id;
	/**
	 * 用户查询等级
	 */
	private String level;
	/**
	 * 查询终端类型
	 */
	private String visible_device;
	/**
	 * 搜索类型
	 */
	private String search_type;

	private onUserDeviceInfoRequestListener listener;

	public UserDeviceInfoRequest() {
	}

	/**
	 * level 集团 1 ； 家 2 ； 房间 3 ； 模式 4 ； 否则 5
	 */
	public UserDeviceInfoRequest(String userToken, String level) {
		// The shorter constructors pass null for the optional fields, so those keys are omitted
		// and the server defaults apply.
		this(userToken, null, null, level, null, null, null);
	}

	/**
	 * level 集团 1 ； 家 2 ； 房间 3 ； 模式 4 ； 否则 5
	 **/
	public UserDeviceInfoRequest(String userToken, String access_id, String level) {
		this(userToken, access_id, null, level, null, null, null);
	}

	/**
	 * level 集团 1 ； 家 2 ； 房间 3 ； 模式 4 ； 否则 5
	 **/
	public UserDeviceInfoRequest(String userToken, String access_id, String ep_id, String level) {
		this(userToken, access_id, ep_id, level, null, null, null);
	}

	/**
	 * @param userToken
	 *            用户登陆令牌
	 * @param access_id
	 *            "access_id": app 描述信息 id
	 * @param ep_id
	 *            "ep_id": 控制中心终端id
	 * @param level
	 *            level 集团 1 ； 家 2 ； 房间 3 ； 模式 4 ； 否则 5
	 * @param visible_device
	 *            查询终端类型 默认为 all。 all = mobile + router + bridge ；
	 *            mobile = 手机 + pad； router = 错误终端 + 无效终端； bridge = 智能家庭控制中心。
	 * @param search_type
	 *            搜索类型。当前支持 3 中搜索方式，默认为 all(大小写不敏感)。all =
	 *            level(有限深度搜索)+shared(面板共享设备搜索)+subscribed(面板订阅设备搜索)；
	 *            level(有限深度搜索) = level 参数指定节点下的设备； shared(面板共享设备搜索) =
	 *            用户自己创建的面板中共享和订阅的设备，可能不包含 level 下的设备； subscribed(面板订阅设备搜索) =
	 *            订阅用户创建的面板中共享和订阅的设备，可能不包含 level 下的设备。
	 **/
	public UserDeviceInfoRequest(String userToken, String access_id, String ep_id, String level, String visible_device, String search_type, onUserDeviceInfoRequestListener listener) {
		this.userToken = userToken;
		this.access_id = access_id;
		this.ep_id = ep_id;
		this.level = level;
		this.visible_device = visible_device;
		this.search_type = search_type;
		this.listener = listener;
	}

	/**
	 * @param userToken
	 * @param access_id
	 * @param dporep
	 *            所要查询描述信息的深度
	 * @param listener
	 */
	public UserDeviceInfoRequest(String userToken, String access_id, String dporep, onUserDeviceInfoRequestListener listener) {
		// ep_id is passed as "" here, which behaves the same as null because empty values are not
		// sent.
		this(userToken, access_id, "", dporep, null, null, listener);
	}

	public UserDeviceInfoRequest(String userToken, String dporep, onUserDeviceInfoRequestListener listener) {
		// With this form visible_device and search_type are sent explicitly as "all" instead of
		// being left to the server.
		this(userToken, "", "", dporep, "all", "all", listener);
	}

	/**
	 * Parameter order differs from the seven-argument constructor: here dporep comes last among
	 * the strings, after visible_device and search_type.
	 */
	public UserDeviceInfoRequest(String userToken, String visible_device, String search_type, String dporep,
			onUserDeviceInfoRequestListener listener) {
		this(userToken, "", "", dporep, visible_device, search_type, listener);
	}

	public String getUserToken() {
		return userToken;
	}

	public UserDeviceInfoRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "query/get_all_info";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// level is always sent, even if null; check() is what rejects a missing level.
		txtParams.put("level", level);
		if (!TextUtils.isEmpty(access_id)) {
			txtParams.put("access_id", access_id);
		}
		if (!TextUtils.isEmpty(ep_id)) {
			txtParams.put("ep_id", ep_id);
		}
		if (!TextUtils.isEmpty(visible_device)) {
			txtParams.put("visible_device", visible_device);
		}
		if (!TextUtils.isEmpty(search_type)) {
			txtParams.put("search_type", search_type);
		}
		// requestParams are merged last, so they can override user_token or level.
		if (null != requestParams) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "user_token");
		RequestCheckUtils.checkNotEmpty(level, "level");
	}

	@Override
	public void onRequestSuccess(String content) {
		// A body that does not parse reaches the listener as a -1000 exception, as in BaseRequest.
		try {
			if (listener != null) {
				// Only the device_list part of the parsed Apps object is handed to the listener.
				listener.onUserDeviceInfoSuccess(FastJsonTools.createJsonBean(content, Apps.class).getDevice_list());
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onRequestException(new ApiException("-1000", "not well-formed json, json parse exception"));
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

	public interface onUserDeviceInfoRequestListener extends BridaTecBaseResponseListener {
		void onUserDeviceInfoSuccess(List<BAppId> deviceList);
	}
}
