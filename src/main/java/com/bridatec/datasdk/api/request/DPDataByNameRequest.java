/*
 * Describes the datapoint/get_data query, which is addressed by endpoint id, datapoint id and
 * datapoint name, and has the reply parsed as DPDataByNameResponse. The caller fills the fields
 * through the constructor or setters and may add extra text parameters. check then validates the
 * required fields, and getTextParams builds the parameter map sent with the call.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DPDataByNameResponse;

import java.util.Map;

/**
 * Get device named datapoint's data request interface
 *
 */
public class DPDataByNameRequest extends VaneDataSdkBaseRequest
implements VaneDataSdkBaseRequestListener<DPDataByNameResponse>
{
	private String endPointId;
	private int dataPointId;
	private String dataPointName;
	private VaneHashMap udfParams;
	
	/**
	 * accessId goes to the base class and is read back through getAccessId.
	 */
	public DPDataByNameRequest(String accessId, String endPointId, int dataPointId, String dataPointName){
		super(accessId);
		this.endPointId = endPointId;
		this.dataPointId = dataPointId;
		this.dataPointName = dataPointName;
	}
	
	/**
	 * Leaves the strings null and dataPointId 0 until the setters run.
	 */
	public DPDataByNameRequest(){
		
	}
	
	public String getEndPointId() {
		return endPointId;
	}

	public void setEndPointId(String endPointId) {
		this.endPointId = endPointId;
	}

	public int getDataPointId() {
		return dataPointId;
	}

	public void setDataPointId(int dataPointId) {
		this.dataPointId = dataPointId;
	}

	public String getDataPointName() {
		return dataPointName;
	}

	public void setDataPointName(String dataPointName) {
		this.dataPointName = dataPointName;
	}

	@Override
	public String getApiMethodName() {
		return "datapoint/get_data";
	}
	
	@Override
	public Map<String, String> getTextParams() {
		// Builds a new map on each call, so setter changes show up the next time it is called.
		// Extra parameters are merged last, so under the Map contract a key such as ep_id given
		// there replaces the fixed value.
		VaneHashMap txtParams = new VaneHashMap();
		txtParams.put("access_id", this.getAccessId());
		txtParams.put("ep_id", this.endPointId);
		txtParams.put("dp_id", Integer.valueOf(this.dataPointId));
		txtParams.put("dp_name", this.dataPointName);
		if (udfParams != null) {
			txtParams.putAll(this.udfParams);
		}
		return txtParams;
	}
	
	/**
	 * Creates the extra-parameter map on first use, so getTextParams skips the merge when none
	 * were added. A repeated key keeps its last value.
	 */
	public void putOtherTextParam(String key, String value) {
		if (this.udfParams == null) {
			this.udfParams = new VaneHashMap();
		}
		this.udfParams.put(key, value);
	}

	@Override
	public Class<DPDataByNameResponse> getResponseClass() {
		return DPDataByNameResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(getAccessId(), "access_id");		
		RequestCheckUtils.checkNotEmpty(this.endPointId, "ep_id");
		RequestCheckUtils.checkNotEmpty(this.dataPointId, "dp_id");
		RequestCheckUtils.checkNotEmpty(this.dataPointName, "dp_name");
	}

}
