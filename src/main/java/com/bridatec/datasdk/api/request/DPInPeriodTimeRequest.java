/*
 * Describes one call to the datapoint/list_data endpoint, which fetches a series of values for one
 * data point of one endpoint over a time range, optionally paged, sampled, filtered and sorted.
 * The caller fills the identifiers through a constructor or the setters and may add extra keys
 * with putOtherTextParam. The SDK then calls check, getApiMethodName, getTextParams and
 * getResponseClass to validate, address, build and decode the call. Extra keys are kept apart in
 * udfParams and merged into the parameter map only when getTextParams runs.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.DPInPeriodTimeResponse;

import java.util.Map;

/**
 * 时间段和采样方式获取数据点的一系列数据点
 */
public class DPInPeriodTimeRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<DPInPeriodTimeResponse>{
    private String endPointId;
    private int dataPointId;
    private String startTime;
    private String endTime;

    /**
     * The six query options below have no setters; only the eleven-argument constructor assigns
     * them, so with the other constructors they stay null when getTextParams puts them in the map.
     */
    private String page;
    private String method;
    private String methodParam;
    private String fields;
    private String sort;
    private String filter;

    /**
     * Caller-added parameters, created lazily by putOtherTextParam; null until the first such
     * call.
     */
    private VaneHashMap udfParams;

    public DPInPeriodTimeRequest (String accessId, String epId, int dpId, String sTime, String eTime) {
        super(accessId);
        this.endPointId = epId;
        this.dataPointId = dpId;
        this.startTime = sTime;
        this.endTime = eTime;
    }

    public DPInPeriodTimeRequest (String accessId, String epId, int dpId,
            String sTime, String eTime,
            String page, String method, String methodParam,
            String fields, String sort, String filter) {
        super(accessId);
        this.endPointId = epId;
        this.dataPointId = dpId;
        this.startTime = sTime;
        this.endTime = eTime;
        this.page = page;
        this.method = method;
        this.methodParam = methodParam;
        this.fields = fields;
        this.sort = sort;
        this.filter = filter;
    }

    public DPInPeriodTimeRequest () {}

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getApiMethodName() {
        return "datapoint/list_data";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("access_id", super.getAccessId());
        txtParams.put("ep_id", endPointId);
        txtParams.put("dp_id", dataPointId);
        txtParams.put("start", startTime);
        txtParams.put("end", endTime);
        txtParams.put("page", page);
        txtParams.put("method", method);
        txtParams.put("methodParam", methodParam);
        txtParams.put("fields", fields);
        txtParams.put("sort", sort);
        txtParams.put("filter", filter);
        // Merged after the fixed keys, so under the Map contract an extra key such as "page"
        // replaces the value set above.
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
    public Class<DPInPeriodTimeResponse> getResponseClass() {
        return DPInPeriodTimeResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(super.getAccessId(),"access_id");
        RequestCheckUtils.checkNotEmpty(endPointId,"ep_id");
        RequestCheckUtils.checkNotEmpty(dataPointId,"dp_id");
        // The time bounds go through checkIsData rather than checkNotEmpty; each check throws
        // ApiRuleException, so the first failing field in this order is the one reported.
        RequestCheckUtils.checkIsData(startTime,"start");
        RequestCheckUtils.checkIsData(endTime,"end");
    }
}
