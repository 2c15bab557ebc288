/*
 * Builds the device/get_info call for the device identified by the access id alone. getTextParams
 * sends only access_id plus any keys added through putOtherTextParam, check requires a non-empty
 * access id, and the reply is parsed as a DeviceInfoResponse.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DeviceInfoResponse;

import java.util.Map;

/**
 * 获取终端设备信息
 */
public class DeviceInfoRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DeviceInfoResponse>{

    /**
     * Null until putOtherTextParam first runs; getTextParams skips the merge while it is null.
     */
    private VaneHashMap udfParams;

    public DeviceInfoRequest (String accessId) {
        super(accessId);
    }

    public DeviceInfoRequest () {}

    @Override
    public String getApiMethodName() {
        return "device/get_info";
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

    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }
    @Override
    public Class<DeviceInfoResponse> getResponseClass() {
        return DeviceInfoResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        // The label here is "accessId" while the parameter key is "access_id"; only the access id
        // is validated because it is the only built-in parameter sent.
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"accessId");
    }
}
