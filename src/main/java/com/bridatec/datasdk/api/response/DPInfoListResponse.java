/*
 * Holds a list of data point info objects. The list starts empty and is swapped only through
 * setDpInfoList. Neither parsing hook reads the request or the body, so all of its content comes
 * from whoever calls the setter.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * @ClassName: DPInfoListResponse 
 * @Description: 数据点信息列表
 */
public class DPInfoListResponse extends VaneDataSdkBaseResponse {
	
	private List<DPInfo> dpInfoList = new ArrayList<DPInfo>();

	
	/**
	 * @return the dpInfoList
	 */
	public List<DPInfo> getDpInfoList() {
		return dpInfoList;
	}

	/**
	 * @param dpInfoList the dpInfoList to set
	 */
	public void setDpInfoList(List<DPInfo> dpInfoList) {
		this.dpInfoList = dpInfoList;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		
	}
}
