/*
 * Parses a JSON array of endpoint summaries into EPSummary objects and hands the list to the
 * DeviceManager singleton. The list is filed under the app id from the request. appId is set only
 * in parserRequest, so parserRequest has to run before parser, or the update goes out with a null
 * app id.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.request.EPListRequest;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.cache.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPListResponse extends VaneDataSdkBaseResponse {

    private EPListRequest request;

    private String appId;

    private List<EPSummary> epList;

    public List<EPSummary> getEpList() {
        return epList;
    }

    public EPListRequest getRequest() {
        return request;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    protected void parserRequest(VaneDataSdkBaseRequest req) {
        request = (EPListRequest) req;
        appId = request.getAccessId();
    }

    @Override
    protected void parser(String rsp) throws JSONException {
        JSONArray array = new JSONArray(rsp);
        // A fresh list is built on every call, so parsing again replaces the previous list instead
        // of adding to it.
        epList = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            EPSummary ep = new EPSummary();
            ep.setEpId(o.optString("ep_id"));
            ep.setEpType(o.optInt("ep_type"));
            // getJSONObject throws JSONException when ep_status is missing, which ends the parse
            // before DeviceManager is told anything. The other keys use opt reads that fall back
            // to zero, false or an empty string.
            JSONObject so = o.getJSONObject("ep_status");
            ep.setEpStatus(new EPStatus(so.optInt("battery"), so.optInt("signal"), so.optBoolean("online"), so.optString("alias"), so.optInt("ability")));
            epList.add(ep);
        }
        // Called once, after the whole array is parsed, with the same list instance that getEpList
        // returns.
        DeviceManager.getInstance().epListChange(appId, epList);
    }

}
