/*
 * Builds a request to data_statistics/get_dp_range that asks for one data point's values on one
 * endpoint of a device between a start time and an end time. Callers fill the fields through a
 * constructor or setters, check() rejects empty fields, and getTextParams() turns the fields into
 * form parameters. Because getRequestListener() returns the request itself, a successful reply
 * reaches onRequestSuccess, which passes the raw response text to the optional listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 根据上一次查询的时间段数据查询下一个相同时间段的数据
 * 
 */
public class VMotionTRankingRequest extends BaseRequest implements BridaTecBaseRequestListener
{
    /**
     * 用户登录后返回用户身份令牌
     */
    private String userToken;
    /**
     * 设备ID
     */
    private String appId;
    /**
     * 端点所属设备的编号
     */
    private String epId;

    /**
     * 数据点的序号
     */
    private int dpId;

    /**
     * 查询起始时间,样式为yyyy-MM-dd HH:mm:ss
     */
    private String beginTime;
    /**
     * 查询结束时间,样式为yyyy-MM-dd HH:mm:ss
     */
    private String endTime;
    /**
     * Optional: the no-argument and six-argument constructors leave it null, and then a successful
     * response is dropped.
     */
    private onVMotionRankingRequestListener listener;
    
    public static final String YEAR = "year";    
    public static final String MONTH = "month";    
    public static final String DAY = "day"; 
    public static final String HOUR = "hour";


    public VMotionTRankingRequest() {};
    
    
    public VMotionTRankingRequest(String userToken, String appId, String epId, int dpId, String beginTime, String endTime)
    {
        // Delegates with a null listener, which can be attached later with
        // setOnVMotionRankingRequestListener.
        this(userToken, appId, epId, dpId, beginTime, endTime, null);
    }

    public VMotionTRankingRequest(String userToken, String appId, String epId, int dpId, String beginTime, String endTime,
            onVMotionRankingRequestListener listener)
    {
        this.userToken = userToken;
        this.appId = appId;
        this.epId = epId;
        this.dpId = dpId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.listener = listener;
    }

    public String getUserToken()
    {
        return userToken;
    }

    public VMotionTRankingRequest setUserToken(String userToken)
    {
        this.userToken = userToken;
        return this;
    }

    @Override
    public String getApiMethodName()
    {
        return "data_statistics/get_dp_range";
    }
    
    @Override
    public Map<String, String> getTextParams()
    {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Form keys differ from field names: appId is sent as device_id, beginTime as begin_date
        // and endTime as end_time.
        txtParams.put("user_token", userToken);
        txtParams.put("device_id", appId);
        txtParams.put("ep_id", epId);
        // dpId is an int, so it goes through a BridaTecHashMap put overload that takes a
        // non-String value.
        txtParams.put("dp_id", dpId);
        txtParams.put("begin_date", beginTime);
        txtParams.put("end_time", endTime);
        // Extra parameters from BaseRequest's requestParams are merged last, so an entry there
        // with one of the keys above replaces the value set here.
        if (requestParams != null)
        {
            txtParams.putAll(requestParams);
        }
        
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // The second argument only names the field in the error. Each call may throw
        // ApiRuleException, so the first failing check in this order ends the method.
        RequestCheckUtils.checkNotEmpty(userToken, "userToken");
        RequestCheckUtils.checkNotEmpty(appId, "device_id");
        RequestCheckUtils.checkNotEmpty(epId, "ep_id");
        RequestCheckUtils.checkNotEmpty(dpId, "dp_id");
        RequestCheckUtils.checkNotEmpty(beginTime, "begin_date");
        RequestCheckUtils.checkNotEmpty(endTime, "end_date");
    }

    @Override
    public void onRequestSuccess(String content) 
    {
        if (listener != null)
        {
            // The listener gets the response body as the same string that arrived, with no
            // parsing.
            listener.onVMotionRankingSuccess(content);
        }
    }
    
    @Override
    public BridaTecBaseResponseListener getListener()
    {
        // Returns null when no listener was set.
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener()
    {
        return this;
    }
    
    public VMotionTRankingRequest setOnVMotionRankingRequestListener(onVMotionRankingRequestListener listener)
    {
        this.listener = listener;
        return this;
    }
    
    public interface onVMotionRankingRequestListener extends BridaTecBaseResponseListener
    {

        public void onVMotionRankingSuccess(String rankingInfoRule);
    }

}
