/*
 * Parses one endpoint's status object into an EPStatus and pushes it to DeviceManager. The app id
 * and endpoint id it uses come from the request captured in parserRequest, which must therefore
 * run before parser.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.EPStateRequest;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EPStateResponse extends VaneDataSdkBaseResponse {

    private EPStateRequest request;

    private String appId;

    private String epId;

    private EPStatus status;

    public EPStateRequest getRequest() {
        return request;
    }

    public String getAppId() {
        return appId;
    }

    public String getEpId() {
        return epId;
    }

    public EPStatus getStatus() {
        return status;
    }

    @Override
    protected void parserRequest(VaneDataSdkBaseRequest req) {
        request = (EPStateRequest) req;
        appId = request.getAccessId();
        epId = request.getEndPointId();
    }

    @Override
    protected void parser(String rsp) throws JSONException {
        JSONObject o = new JSONObject(rsp);
        // The presence of natType selects the constructor. For example, {"battery":80,"natType":2}
        // gives the six-argument form with battery 80, natType 2 and signal 0. Without the key,
        // the five-argument form leaves natType at whatever Status sets by default.
        if (o.has("natType")) {
            status = new EPStatus(o.optInt("battery"), o.optInt("signal"), o.optBoolean("online"), o.optString("alias"), o.optInt("ability"), o.optInt("natType"));
        } else {
            status = new EPStatus(o.optInt("battery"), o.optInt("signal"), o.optBoolean("online"), o.optString("alias"), o.optInt("ability"));
        }

        DeviceManager.getInstance().epStatusChange(appId, epId, status);
    }
}
