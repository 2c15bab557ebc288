/*
 * Builds the version/version_update call that asks whether an update exists for a device,
 * identified by a serial passed in as the endpoint id. Unlike the other requests here it sends no
 * access_id. getTextParams sends fixed channel_tag, version_type and current_version values plus
 * device_sn, and check validates only the endpoint id.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DeviceVersionResponse;

import java.util.Map;

/**
 * 查询终端设备的版本更新
 */
public class DeviceVersionRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DeviceVersionResponse>{
    /**
     * Own copy of the access id. The overridden getAccessId and setAccessId read and write this
     * field, so code calling getAccessId sees it, while the base class keeps whatever the
     * constructor passed to super.
     */
    private String accessId;
    private String endPointId;
    private VaneHashMap udfParams;

    public DeviceVersionRequest (String accessId, String endId) {
        super(accessId);
        this.accessId = accessId;
        this.endPointId = endId;
    }

    public DeviceVersionRequest () {}

    @Override
    public String getAccessId() {
        return accessId;
    }

    @Override
    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(String endPointId) {
        this.endPointId = endPointId;
    }

    @Override
    public String getApiMethodName() {
        return "version/version_update";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        // Every call sends the same channel tag, version type 1 and current version 0; only
        // device_sn changes between requests, unless extras override these keys.
        txtParams.put("channel_tag", "DCJRVGHC");
        txtParams.put("version_type", 1);
        txtParams.put("current_version", 0);
        txtParams.put("device_sn", endPointId);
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
    public Class<DeviceVersionResponse> getResponseClass() {
        return DeviceVersionResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(endPointId,"device_sn");
    }
}
