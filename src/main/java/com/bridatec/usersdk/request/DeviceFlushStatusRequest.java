/*
 * Posts "user_token" and "accessIds" to "device/flush_status". Success is signalled to the
 * listener without reading the body. The token and id setters return void, so only setListener can
 * be chained.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class DeviceFlushStatusRequest extends BaseRequest implements BridaTecPostRequestListener {

    private onDeviceFlushStatusRequestListener listener;
    private String userToken;
    /**
     * Sent exactly as given, as one string under the key "accessIds".
     */
    private String accessIds;

    public DeviceFlushStatusRequest() {
        super();
    }

    public DeviceFlushStatusRequest(String userToken, String accessIds) {
        this(userToken, accessIds, null);
    }

    public DeviceFlushStatusRequest(String userToken, String accessIds, onDeviceFlushStatusRequestListener listener) {
        this.accessIds = accessIds;
        this.listener = listener;
        this.userToken=userToken;
    }

    public interface onDeviceFlushStatusRequestListener extends BridaTecBaseResponseListener {
        void onDeviceFlushStatusSuccess();
    }

    public String getAccessIds() {
        return accessIds;
    }

    public void setAccessIds(String accessIds) {
        this.accessIds = accessIds;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public DeviceFlushStatusRequest setListener(onDeviceFlushStatusRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "device/flush_status";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Both values are put before the extra parameters, so an extra parameter with the same key
        // is merged after them.
        txtParams.put("user_token", userToken);
        txtParams.put("accessIds", accessIds);
        if(requestParams!=null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Both the token and the ids must be non-empty.
        RequestCheckUtils.checkNotEmpty(userToken, "userToken");
        RequestCheckUtils.checkNotEmpty(accessIds, "accessIds");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String data) {
        // Any successful load counts as success; the body is not checked.
        if (listener != null)
            listener.onDeviceFlushStatusSuccess();
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

}
