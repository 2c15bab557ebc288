/*
 * Builds the endpoint/get_status call for the state of one endpoint. It holds the endpoint id next
 * to the base access id and sends both as ep_id and access_id, merging extras from
 * putOtherTextParam last. check requires both identifiers, and the reply is parsed as an
 * EPStateResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.EPStateResponse;

import java.util.Map;

/**
 * 获取子设备状态
 */
public class EPStateRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<EPStateResponse>{
    /**
     * Set by the two-argument constructor or setEndPointId; null after the no-argument constructor
     * until set.
     */
    private String endPointId;

    private VaneHashMap udfParams;

    public EPStateRequest (String accessId, String epId) {
        super(accessId);
        this.endPointId = epId;
    }

    public EPStateRequest () {}

    public String getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(String endPointId) {
        this.endPointId = endPointId;
    }

    @Override
    public String getApiMethodName() {
        return "endpoint/get_status";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        txtParams.put("ep_id", endPointId);
        // Extras go in after the fixed keys, so a same-named extra replaces ep_id or access_id.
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
    public Class<EPStateResponse> getResponseClass() {
        return EPStateResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        // Access id first, then endpoint id; the first failing check throws and ends validation.
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"accessId");
        RequestCheckUtils.checkNotEmpty(endPointId,"ep_id");
    }
}
