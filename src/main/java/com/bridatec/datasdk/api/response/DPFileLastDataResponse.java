/*
 * Wraps the reply to a request for a data point's latest file data. parserRequest copies the
 * fields from the request. Unlike the by-name file reply, it reads them through getEpId and
 * getDpId rather than the endpoint and data point getters.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.DPFileLastDataRequest;

import org.json.JSONException;

/**
 * 
 * @ClassName: DPFileLastDataResponse 
 * @Description: 数据点-文件数据
 */
public class DPFileLastDataResponse extends VaneDataSdkBaseResponse{
	
	private DPFileLastDataRequest request;
	
	private String appId;
	
	private String epId;
	
	private int dpId;
	
	private String filePath;
	
	private String fileName;
	

	@Override
	public String getRespData() {
		// Success returns null, so only the failure path exposes the base response value, cast to
		// String.
		if(isSuccess()){
			return null;
		}
		return (String) super.getRespData();
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DPFileLastDataRequest getRequest() {
		return request;
	}

	/** 获取PaaS应用ID
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/** 获取端ID
	 * @return the epId
	 */
	public String getEpId() {
		return epId;
	}

	public int getDpId() {
		return dpId;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPFileLastDataRequest)req;
		appId = request.getAccessId();
		epId = request.getEpId();
		dpId = request.getDpId();
		fileName = request.getFileName();
		filePath = request.getFilePath();
	}

	/**
	 * The body text is ignored; every field keeps what parserRequest set.
	 */
	@Override
	protected void parser(String rsp) throws JSONException {
	}
	
}
