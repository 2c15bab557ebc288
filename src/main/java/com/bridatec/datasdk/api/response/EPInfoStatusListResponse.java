/*
 * Holds a list of endpoint info entries. The list starts empty and is replaced only through
 * setEpList. Both parsing hooks do nothing, so neither the request nor the reply body adds
 * entries.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.bean.EPInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * @ClassName: EPInfoStatusListResponse 
 * @Description: 设备端信息列表
 */
public class EPInfoStatusListResponse extends VaneDataSdkBaseResponse {
	
	private List<EPInfo> epList = new ArrayList<EPInfo>();

	/**
	 * @return the epList
	 */
	public List<EPInfo> getEpList() {
		return epList;
	}

	/**
	 * @param epList the epList to set
	 */
	public void setEpList(List<EPInfo> epList) {
		this.epList = epList;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
	}

	@Override
	protected void parser(String rsp) throws JSONException {
	}
}
