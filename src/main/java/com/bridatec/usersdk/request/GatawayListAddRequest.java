/*
 * Adds a list of gateways for a user by posting to "gw/add_gw". The gateway list and the optional
 * device list are serialized to JSON strings with FastJsonTools. The optional lan_bind, longitude
 * and latitude values are added only when set. A successful load only notifies the listener.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.BaseGataway;
import com.bridatec.usersdk.domain.DeviceSn;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

public class GatawayListAddRequest extends BaseRequest implements BridaTecPostRequestListener {

    private String userToken;
    /**
     * Serialized as a whole into the single "gw_list" parameter.
     */
    private List<BaseGataway> gataWayList;
    /**
     * Sent under the key "lan_bind". It is left out only when it equals the empty string.
     */
    private String unlan_bind;
    private List<DeviceSn> deviceSns;
    private onGataWayListAddRequestListener listener;
    private String longitude;
    private String latitude;

    public GatawayListAddRequest() {
        super();
    }

    /**
     * Passes "" for unlan_bind and null for deviceSns, so neither "lan_bind" nor "device_list" is
     * sent; longitude and latitude stay null and are skipped.
     */
    public GatawayListAddRequest(String userToken, List<BaseGataway> gataWayList) {
        this(userToken, gataWayList, "",null,null);
    }

    /**
     * Leaves longitude and latitude null, so those parameters are not sent.
     */
    public GatawayListAddRequest(String userToken, List<BaseGataway> gataWayList, String unlan_bind, List<DeviceSn> deviceSns, onGataWayListAddRequestListener listener) {
        this.userToken = userToken;
        this.gataWayList = gataWayList;
        this.unlan_bind = unlan_bind;
        this.deviceSns = deviceSns;
        this.listener = listener;
    }

    public GatawayListAddRequest(String userToken, List<BaseGataway> gataWayList, String unlan_bind, List<DeviceSn> deviceSns, String longitude, String latitude, onGataWayListAddRequestListener listener) {
        this.userToken = userToken;
        this.gataWayList = gataWayList;
        this.unlan_bind = unlan_bind;
        this.deviceSns = deviceSns;
        this.longitude = longitude;
        this.latitude = latitude;
        this.listener = listener;
    }

    public interface onGataWayListAddRequestListener extends BridaTecBaseResponseListener {
        void onGataWayListAddSuccess();
    }

    public String getUserToken() {
        return userToken;
    }

    public List<BaseGataway> getGataWayList() {
        return gataWayList;
    }

    public GatawayListAddRequest setGataWayList(List<BaseGataway> gataWayList) {
        this.gataWayList = gataWayList;
        return this;
    }

    public GatawayListAddRequest setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public String getUnlan_bind() {
        return unlan_bind;
    }

    public GatawayListAddRequest setUnlan_bind(String unlan_bind) {
        this.unlan_bind = unlan_bind;
        return this;
    }

    public List<DeviceSn> getDeviceSns() {
        return deviceSns;
    }

    public GatawayListAddRequest setDeviceSns(List<DeviceSn> deviceSns) {
        this.deviceSns = deviceSns;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public GatawayListAddRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getLatitude() {
        return latitude;
    }

    public GatawayListAddRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public GatawayListAddRequest setOnGataWayListAddRequestListener(onGataWayListAddRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "gw/add_gw";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("user_token", userToken);
        // The list is always serialized; check() requires it, together with the token, before
        // sending.
        txtParams.put("gw_list", FastJsonTools.createJsonString(gataWayList));

        // Only the exact empty string suppresses the key. A null value, as left by the no-argument
        // constructor, still reaches put, unlike longitude and latitude, which TextUtils.isEmpty
        // skips for both null and "".
        if (!"".equals(unlan_bind)) {
            txtParams.put("lan_bind", unlan_bind);
        }

        // A null list is omitted, but an empty list is still serialized and sent.
        if (deviceSns != null) {
            txtParams.put("device_list", FastJsonTools.createJsonString(deviceSns));
        }

        //设备经度
        if (!TextUtils.isEmpty(longitude)) {
            txtParams.put("longitude", longitude);
        }

        //设备纬度
        if (!TextUtils.isEmpty(latitude)) {
            txtParams.put("latitude", latitude);
        }
        // Extra parameters are merged last, after all the built-in keys.
        if (requestParams != null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(userToken, "userToken");
        // Only the token and the gateway list are validated; the other values are optional.
        RequestCheckUtils.checkNotEmpty(gataWayList, "gataWayList");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String data) {
        // The response body is not read; a successful load alone triggers the callback.
        if (listener != null)
            listener.onGataWayListAddSuccess();
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        // The request is also its own request listener, supplying the method name, parameters and
        // check for sdk.execute.
        return this;
    }
}
