/*
 * Builds the datapoint/get_info call that fetches the description of one data point on one
 * endpoint. Identifiers come from the three-argument constructor, or from the setters after the
 * no-argument one. putOtherTextParam stores extra keys that getTextParams merges in last, and
 * check validates the access id, endpoint id and data point id before the SDK sends the request
 * and decodes a DPInfoResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DPInfoResponse;

import java.util.Map;

/**
 * 获取终端设备数据点信息
 */
public class DPInfoRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DPInfoResponse>{
    private String endPointId;
    private int dataPointId;

    /**
     * Extra parameters, allocated on the first putOtherTextParam call and left null otherwise.
     */
    private VaneHashMap udfParams;

    public DPInfoRequest (String accessId, String epId, int dpId) {
        super(accessId);
        this.endPointId = epId;
        this.dataPointId = dpId;
    }

    public DPInfoRequest () {}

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

    @Override
    public String getApiMethodName() {
        return "datapoint/get_info";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        txtParams.put("ep_id", endPointId);
        txtParams.put("dp_id", dataPointId);
        // Applied last, so an extra key equal to access_id, ep_id or dp_id overwrites the built-in
        // value.
        if (null != udfParams){
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }

    @Override
    public Class<DPInfoResponse> getResponseClass() {
        return DPInfoResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        // Checked in key order; the first failure throws ApiRuleException and stops the remaining
        // checks.
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
        RequestCheckUtils.checkNotEmpty(endPointId,"ep_id");
        RequestCheckUtils.checkNotEmpty(dataPointId,"dp_id");
    }
}
