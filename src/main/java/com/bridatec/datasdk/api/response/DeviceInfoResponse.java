/*
 * Reads a device's hardware and software versions, vendor, model and description. It exposes them
 * two ways: as a DeviceSummary on this response and as a DeviceInfo handed to DeviceManager.
 * parserRequest records only the app id, which both objects carry, so it must run before parser.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.domain.DeviceSummary;
import com.bridatec.datasdk.api.request.DeviceInfoRequest;
import com.bridatec.datasdk.bean.DeviceInfo;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DeviceInfoResponse 
 * @Description: 设备信息
 */
public class DeviceInfoResponse extends VaneDataSdkBaseResponse {
	
	private DeviceInfoRequest request;
	
	private String appId;
	
	private DeviceSummary deviceSummary;

	/** 获取
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/** 获取
	 * @return the deviceSummary
	 */
	public DeviceSummary getDeviceSummary() {
		return deviceSummary;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DeviceInfoRequest getRequest() {
		return request;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DeviceInfoRequest)req;
		appId = request.getAccessId();
	}

	@Override
	protected void parser(String rsp) throws JSONException{
		JSONObject jsonObject = new JSONObject(rsp);
		// Every field uses getString, so the reply must carry all five keys. A missing one throws
		// JSONException before either object is built, and the cache is left as it was.
		String hwVersion = jsonObject.getString("ver_hw");
		String swVersion = jsonObject.getString("ver_sw");
		String vendor = jsonObject.getString("vendor");
		String model = jsonObject.getString("model");
		String description = jsonObject.getString("desc");
		
		deviceSummary = new DeviceSummary();
		deviceSummary.setAppId(appId);
		deviceSummary.setDescription(description);
		deviceSummary.setHwVersion(hwVersion);
		deviceSummary.setSwVersion(swVersion);
		deviceSummary.setVendor(vendor);
		deviceSummary.setModel(model);
		
		// A separate DeviceInfo with the same values goes to the cache, so later changes to the
		// summary on this response do not reach the cached device.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAppId(appId);
		deviceInfo.setDescription(description);
		deviceInfo.setHwVersion(hwVersion);
		deviceInfo.setModel(model);
		deviceInfo.setSwVersion(swVersion);
		deviceInfo.setVendor(vendor);
		
		DeviceManager.getInstance().updateDevice(deviceInfo);
	}
	
}
