/*
 * Builds the device/get_status call that asks for the current state of the device named by the
 * access id. The only built-in parameter is access_id, and getTextParams merges keys from
 * putOtherTextParam over it. check rejects an empty access id, and the reply maps to
 * DeviceStateResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;

import java.util.Map;

/**
 * 获取终端设备状态
 */
public class DeviceStateRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DeviceStateResponse>{

    private VaneHashMap udfParams;

    /**
     * Hands the access id to the base request, and getTextParams reads it back through
     * getAccessId.
     */
    public DeviceStateRequest (String accessId) {
        super(accessId);
    }

    public DeviceStateRequest () {}

    @Override
    public String getApiMethodName() {
        return "device/get_status";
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
     * Creates the extra-parameter map lazily, so requests without extras carry none.
     */
    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }
    @Override
    public Class<DeviceStateResponse> getResponseClass() {
        return DeviceStateResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"accessId");
    }
}
