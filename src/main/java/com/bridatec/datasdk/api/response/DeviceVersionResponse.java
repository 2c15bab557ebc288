package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.DeviceVersionRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DeviceVersionResponse 
 * @Description: 设备版本信息
 */
public class DeviceVersionResponse extends VaneDataSdkBaseResponse {
	
	private DeviceVersionRequest request;
	
	private String appId;
	
	private String epId;
	
	private String ver_url;
	
	private String ver_code;
	
	private String ver_desc;
	
	/**
	 * Only ver_type is optional.
	 */
	private String ver_type;
	 
	
	/**
	 * @return the ver_type
	 */
	public String getVer_type() {
		return ver_type;
	}

	/**
	 * @param ver_type the ver_type to set
	 */
	public void setVer_type(String ver_type) {
		this.ver_type = ver_type;
	}
	

	/**
	 * @return the ver_url
	 */
	public String getVer_url() {
		return ver_url;
	}

	/**
	 * @param ver_url the ver_url to set
	 */
	public void setVer_url(String ver_url) {
		this.ver_url = ver_url;
	}

	/**
	 * @return the ver_code
	 */
	public String getVer_code() {
		return ver_code;
	}

	/**
	 * @param ver_code the ver_code to set
	 */
	public void setVer_code(String ver_code) {
		this.ver_code = ver_code;
	}

	/**
	 * @return the ver_desc
	 */
	public String getVer_desc() {
		return ver_desc;
	}

	/**
	 * @param ver_desc the ver_desc to set
	 */
	public void setVer_desc(String ver_desc) {
		this.ver_desc = ver_desc;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(DeviceVersionRequest request) {
		this.request = request;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @param epId the epId to set
	 */
	public void setEpId(String epId) {
		this.epId = epId;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DeviceVersionRequest getRequest() {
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
		// The request type must match; the setters can replace these values afterward.
		request = (DeviceVersionRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		JSONObject jsonObject = new JSONObject(rsp);
		// ver_url, ver_code and ver_desc are required and throw when missing. ver_type falls back
		// to an empty string through optString.
		ver_url = jsonObject.getString("ver_url");
		ver_code = jsonObject.getString("ver_code");
		ver_desc = jsonObject.getString("ver_desc");
		ver_type = jsonObject.optString("ver_type");
	}
}
