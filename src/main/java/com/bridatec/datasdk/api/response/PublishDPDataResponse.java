/*
 * Records which access id, endpoint id and data point id a publish request targeted. The reply
 * body is not read, so these identifiers from parserRequest are all this response carries.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.PublishDPDataRequest;

import org.json.JSONException;

public class PublishDPDataResponse extends VaneDataSdkBaseResponse {

    private PublishDPDataRequest request;

    private String appId;

    private String epId;

    private int dpId;

    public PublishDPDataRequest getRequest() {
        return request;
    }

    public String getAppId() {
        return appId;
    }

    public String getEpId() {
        return epId;
    }

    public int getDpId() {
        return dpId;
    }

    @Override
    protected void parserRequest(VaneDataSdkBaseRequest req) {
        request = (PublishDPDataRequest) req;
        appId = request.getAccessId();
        epId = request.getEndPointId();
        dpId = request.getDataPointId();
    }

    /**
     * The body text is accepted and dropped; success or failure must be judged by the caller from
     * outside this class.
     */
    @Override
    protected void parser(String rsp) throws JSONException {
    }
}
