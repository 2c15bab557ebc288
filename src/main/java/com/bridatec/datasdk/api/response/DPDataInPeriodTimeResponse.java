/*
 * Holds a list of historical data point records for a time range. The list starts empty and is
 * replaced only through the setter. Neither parserRequest nor parser reads the request or the
 * body, so nothing is filled in while parsing.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * @ClassName: DPDataInPeriodTimeResponse 
 * @Description: 根据时间段获取数据点信息
 */
public class DPDataInPeriodTimeResponse extends VaneDataSdkBaseResponse {

	private List<DPHistroyData> DPHistroyDataList = new ArrayList<DPHistroyData>();
	

	public List<DPHistroyData> getDPHistroyDataList() {
		return DPHistroyDataList;
	}

	public void setDPHistroyDataList(List<DPHistroyData> dPHistroyDataList) {
		DPHistroyDataList = dPHistroyDataList;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		
	}

}
