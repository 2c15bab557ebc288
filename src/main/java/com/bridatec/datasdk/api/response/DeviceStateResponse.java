/*
 * Reads a device's battery, signal, online flag, alias and ability into a DeviceStatus. It stores
 * the status in DeviceManager under the app id that parserRequest took from the request.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.DeviceStateRequest;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DeviceStateResponse 
 * @Description: 设备状态信息
 */
public class DeviceStateResponse extends VaneDataSdkBaseResponse {
	
	private DeviceStateRequest request;
	
	private DeviceStatus status;
	
	private String appId;

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DeviceStateRequest getRequest() {
		return request;
	}

	/** 获取
	 * @return the status
	 */
	public DeviceStatus getStatus() {
		return status;
	}

	/** 获取
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	
	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DeviceStateRequest)req;
		appId = request.getAccessId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		JSONObject jsonObject = new JSONObject(rsp);
		// The opt getters do not throw on missing keys. An absent number becomes 0, an absent flag
		// false and an absent alias an empty string, so a sparse reply still yields a status and
		// updates the cache.
		status = new DeviceStatus(jsonObject.optInt("battery"), jsonObject.optInt("signal"),
				jsonObject.optBoolean("online"), jsonObject.optString("alias"),
				jsonObject.optInt("ability"));
		DeviceManager.getInstance().updateDeviceStatus(appId, status);
	}
}
