/*
 * Builds the datapoint/get_last call, which asks for the most recent value of one data point on
 * one endpoint. getTextParams turns the access id, endpoint id and data point id into access_id,
 * ep_id and dp_id, then layers any keys from putOtherTextParam on top. check must pass before
 * sending, and getResponseClass tells the SDK to parse the reply as a DPLastDataResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;

import java.util.Map;

/**
 * 获取数据点的最新数据
 */
public class DPLastDataRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DPLastDataResponse>{
    private String endPointId;
    /**
     * Primitive int, so after the no-argument constructor it reads 0 rather than null until
     * setDataPointId is called.
     */
    private int dataPointId;

    private VaneHashMap udfParams;

    public DPLastDataRequest (String accessId, String epId, int dpId) {
        super(accessId);
        this.endPointId = epId;
        this.dataPointId = dpId;
    }

    public DPLastDataRequest () {}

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
        return "datapoint/get_last";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        txtParams.put("ep_id", endPointId);
        txtParams.put("dp_id", dataPointId);
        if (null != udfParams){
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    /**
     * Keys and values added here are held until getTextParams runs; repeating a key keeps only the
     * last value.
     */
    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }
    @Override
    public Class<DPLastDataResponse> getResponseClass() {
        return DPLastDataResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        // All three identifiers are required; an ApiRuleException from any check aborts
        // validation.
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
        RequestCheckUtils.checkNotEmpty(endPointId,"ep_id");
        RequestCheckUtils.checkNotEmpty(dataPointId,"dp_id");
    }
}
