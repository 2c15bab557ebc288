/*
 * Carries a device summary, its status and the app id together. All three are set only through the
 * public setters; both parsing hooks are empty, so neither the request nor the body fills anything
 * in. The getters return null until the matching setter is called.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.domain.DeviceSummary;
import com.bridatec.datasdk.bean.DeviceStatus;

import org.json.JSONException;

/**
 * 
 * @ClassName: DeviceInfoStateResponse 
 * @Description: 设备概要信息 + 状态信息
 */
public class DeviceInfoStateResponse extends VaneDataSdkBaseResponse{
	
	private DeviceSummary deviceSummary;
	
	private DeviceStatus status;
	
	private String appId;
	
	public void setDeviceSummary(DeviceSummary deviceSummary) {
		this.deviceSummary = deviceSummary;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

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

	/** 获取
	 * @return the status
	 */
	public DeviceStatus getStatus() {
		return status;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
	}

	@Override
	protected void parser(String rsp) throws JSONException {
	}
	
}
