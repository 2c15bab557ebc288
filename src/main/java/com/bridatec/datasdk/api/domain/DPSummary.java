/*
 * Holds one DP record as plain strings and turns its stored data text into a map when asked. The
 * accessors only store and return references. getRespData parses data again on every call, so
 * setData must run first and receive the text of a JSON object.
 */
package com.bridatec.datasdk.api.domain;

import com.bridatec.datasdk.utils.JsonHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dp相关内容的JavaBean
 */
public class DPSummary {

    private String dpName;
    private String timeStamp;
    /**
     * Raw data text, kept exactly as given; there is no getter for it, only the parsed view
     * returned by getRespData.
     */
    private String data;
    private String remain_times;
    private String expire;

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Object getRespData() {
        Map<String,Object> map = null;
        try
        {
            // new String(data) throws NullPointerException when setData was never called or was
            // given null; only JSONException is caught below, so that exception reaches the
            // caller.
            JSONObject result = new JSONObject(new String(data));
            map = JsonHelper.json2Map(result);
        }
        catch (JSONException e)
        {
            // Malformed text, or text that is not a JSON object such as "[1]", ends up here, and
            // the method then returns the still-null map rather than throwing.
            e.printStackTrace();
        }
        return map;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRemain_times() {
        return remain_times;
    }

    public void setRemain_times(String remain_times) {
        this.remain_times = remain_times;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    @Override
    public String toString() {
        // Prints the raw data text, not the parsed map.
        return "DPSummary [dpName=" + dpName + ", timeStamp=" + timeStamp
                + ", data=" + data + ", remain_times=" + remain_times
                + ", expire=" + expire + "]";
    }
}
