/*
 * Parses one endpoint's hardware and software versions, vendor, model and description and keeps
 * them on this response. It also passes an EPInfo copy to DeviceManager as a change for the app.
 * parserRequest supplies the app and endpoint ids used in that copy, so it must run before parser.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.EPInfoRequest;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: EPInfoResponse 
 * @Description: 设备端信息
 */
public class EPInfoResponse extends VaneDataSdkBaseResponse {
	private EPInfoRequest request;

	private String appId;

	private String epId;

	private String hwVersion;

	private String swVersion;

	private String vendor;

	private String model;

	private String description;

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the swVersion
	 */
	public String getSwVersion() {
		return swVersion;
	}

	/**
	 * @return the hwVersion
	 */
	public String getHwVersion() {
		return hwVersion;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public EPInfoRequest getRequest() {
		return request;
	}

	/** 获取
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/** 获取
	 * @return the epId
	 */
	public String getEpId() {
		return epId;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (EPInfoRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {

		JSONObject jsonObject = new JSONObject(rsp);
		// Versions and vendor are required and throw JSONException if missing. Model and
		// description use optString, so an absent key gives an empty string instead of an error.
		// For example, a reply with only ver_hw, ver_sw and vendor still parses and leaves model
		// and description empty.
		hwVersion = jsonObject.getString("ver_hw");
		swVersion = jsonObject.getString("ver_sw");
		vendor = jsonObject.getString("vendor");
		model = jsonObject.optString("model");
		description = jsonObject.optString("desc");
		
		// If a required key was missing, parser has already exited, so the cache never receives an
		// entry without versions and vendor.
		EPInfo epInfo = new EPInfo();
		epInfo.setAppId(appId);
		epInfo.setEpId(epId);
		epInfo.setHwVersion(hwVersion);
		epInfo.setSwVersion(swVersion);
		epInfo.setVendor(vendor);
		epInfo.setModel(model);
		epInfo.setDesc(description);
		//通知端信息发生变更
		DeviceManager.getInstance().epInfoChange(appId, epInfo);
	}

}
