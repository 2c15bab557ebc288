/*
 * Builds the endpoint/get_info call for one endpoint under a device. The endpoint id is stored in
 * epId but exposed through getEndPointId and setEndPointId. getTextParams sends it as ep_id next
 * to access_id and any extra keys, and check validates both identifiers before the SDK sends the
 * call and parses an EPInfoResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.EPInfoResponse;

import java.util.Map;

/**
 * 获取子设备信息
 */
public class EPInfoRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<EPInfoResponse>{
    private String epId;

    private VaneHashMap udfParams;

    public EPInfoRequest (String accessId, String epId) {
        super(accessId);
        this.epId = epId;
    }

    public EPInfoRequest () {}

    public String getEndPointId() {
        return epId;
    }

    public void setEndPointId(String epId) {
        this.epId = epId;
    }

    @Override
    public String getApiMethodName() {
        return "endpoint/get_info";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        // Extras merged on the next line can replace this ep_id or the access_id if they use the
        // same key.
        txtParams.put("ep_id", this.epId);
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
    public Class<EPInfoResponse> getResponseClass() {
        return EPInfoResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        // Here the endpoint id is checked before the access id, so when both are missing the ep_id
        // failure is the one thrown.
        RequestCheckUtils.checkNotEmpty(epId,"ep_id");
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
    }
}
