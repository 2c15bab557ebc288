/*
 * Describes the endpoint/list_dp query for one endpoint. It sends access_id, ep_id and any extra
 * parameters, and expects a DPIDListResponse. check validates the access id and endPointId, while
 * getTextParams builds a new map on each call without any validation.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;

import java.util.Map;

/**
 * Have configed datapoint id list of EndPoint request interface
 *
 */
public class DPIDListRequest extends VaneDataSdkBaseRequest
implements VaneDataSdkBaseRequestListener<DPIDListResponse>
{
	private String endPointId;
	private VaneHashMap udfParams;
	
	public DPIDListRequest(String accessId, String endPointId){
		super(accessId);
		this.endPointId = endPointId;
	}
	
	/**
	 * Leaves endPointId null until setEndPointId runs.
	 */
	public DPIDListRequest(){
		
	}

	public String getEndPointId() {
		return endPointId;
	}

	public void setEndPointId(String endPointId) {
		this.endPointId = endPointId;
	}

	@Override
	public String getApiMethodName() {
		return "endpoint/list_dp";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Extra entries are merged after ep_id, so under the Map contract an extra entry named
		// ep_id replaces it.
		VaneHashMap txtParams = new VaneHashMap();
		txtParams.put("access_id", this.getAccessId());
		txtParams.put("ep_id", this.endPointId);
		if (udfParams != null) {
			txtParams.putAll(this.udfParams);
		}
		return txtParams;
	}
	
	/**
	 * The map is created on first use; until then getTextParams skips the merge.
	 */
	public void putOtherTextParam(String key, String value) {
		if (this.udfParams == null) {
			this.udfParams = new VaneHashMap();
		}
		this.udfParams.put(key, value);
	}

	@Override
	public Class<DPIDListResponse> getResponseClass() {
		return DPIDListResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(getAccessId(), "accessId");		
		RequestCheckUtils.checkNotEmpty(this.endPointId, "ep_id");
	}

}
