/*
 * Describes an upload to datapoint/publish that sends a file as data for one data point of one
 * endpoint. Besides the text parameters built by getTextParams, it supplies the file through
 * getFileParams under the dp_data part, and for that it implements the upload listener rather than
 * the plain one. setUrl can replace the request URL per request. check requires the endpoint id,
 * data point id, access id, file and user token before sending.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneUploadRequestListener;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传数据点数据文件
 */
public class PublishDPDataRequest extends VaneDataSdkBaseRequest implements VaneUploadRequestListener<PublishDPDataResponse>{
    private String endPointId;
    private int dataPointId;
    private FileItem fileItem;
    /**
     * There is no setter for the token; only the five-argument constructor assigns it, and check
     * requires it.
     */
    private String token;

    private VaneHashMap udfParams;

    /**
     * Optional override for the target URL; null means the base class's URL is used.
     */
    private String url;

    public PublishDPDataRequest (String accessId, String endPointId, int dataPointId, FileItem fileItem) {
        super(accessId);
        this.endPointId = endPointId;
        this.dataPointId = dataPointId;
        this.fileItem = fileItem;
    }

    public PublishDPDataRequest (String token, String accessId, String endPointId, int dataPointId, FileItem fileItem) {
        super(accessId);
        this.token = token;
        this.endPointId = endPointId;
        this.dataPointId = dataPointId;
        this.fileItem = fileItem;
    }

    public PublishDPDataRequest () {}

    public String getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(String endPointId) {
        this.endPointId = endPointId;
    }

    public int getDataPointId() {
        return dataPointId;
    }

    public void setDataPointId(int dataPointId) {
        this.dataPointId = dataPointId;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public String getApiMethodName() {
        return "datapoint/publish";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("ep_id", endPointId);
        txtParams.put("dp_id", dataPointId);
        // The token is sent as user_token together with the identifiers; extras added afterwards
        // can override any of these keys.
        txtParams.put("user_token", token);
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
    public Class<PublishDPDataResponse> getResponseClass() {
        return PublishDPDataResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(endPointId,"ep_id");
        RequestCheckUtils.checkNotEmpty(dataPointId,"dp_id");
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
        RequestCheckUtils.checkNotEmpty(fileItem,"fileItem");
        RequestCheckUtils.checkNotEmpty(token,"token");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        Map<String,FileItem>params = new HashMap<>();
        // A new map is built on each call; with no file it comes back empty rather than null.
        if ( null != fileItem){
            params.put("dp_data" ,fileItem);
        }
        return params;
    }

    /**
     * Returns this so it can be chained onto the constructor, as in new
     * PublishDPDataRequest(...).setUrl(u).
     */
    public PublishDPDataRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String getRequestUrl() {
        return null == url ? super.getRequestUrl() : url;
    }
}
