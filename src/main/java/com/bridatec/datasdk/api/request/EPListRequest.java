/*
 * Builds the device/list_ep call that lists the endpoints belonging to the device behind the
 * access id. Only access_id is sent, with optional extras from putOtherTextParam merged over it,
 * and the reply is parsed as an EPListResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.EPListResponse;

import java.util.Map;

/**
 * 获取所有子设备的信息
 */
public class EPListRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<EPListResponse>{

    private VaneHashMap udfParams;

    /**
     * With the no-argument constructor the access id comes only from the base class, so it must be
     * set there, since check requires it.
     */
    public EPListRequest (String accessId) {
        super(accessId);
    }

    public EPListRequest () {}

    @Override
    public String getApiMethodName() {
        return "device/list_ep";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        if (null != udfParams){
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    /**
     * Creates the extras map on first use; a repeated key overwrites the earlier value.
     */
    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }
    @Override
    public Class<EPListResponse> getResponseClass() {
        return EPListResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
    }
}
