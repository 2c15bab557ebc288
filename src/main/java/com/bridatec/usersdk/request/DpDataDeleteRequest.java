/*
 * Deletes data points by posting the dp_data string to "datapoint/del_data". The success body is
 * read with org.json for its code and msg. A code of "0" reaches onDPDeleteDataSuccess; anything
 * else reaches onRequestFailed with the same pair.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DpDataDeleteRequest extends BaseRequest implements BridaTecPostRequestListener {

    /**
     * Sent as given under the key "dp_data"; check() rejects it when empty.
     */
    private String dp_data;
    private onDpDataDeleteRequestListener listener;

    public DpDataDeleteRequest() {
        super();
    }

    public DpDataDeleteRequest(String dp_data) {
        this(dp_data,null);
    }

    public DpDataDeleteRequest(String dp_data, onDpDataDeleteRequestListener listener) {
        this.dp_data = dp_data;
        this.listener = listener;
    }

    public interface onDpDataDeleteRequestListener extends BridaTecBaseResponseListener {

        /**
         * Receives the code and msg read from the response.
         */
        void onDPDeleteDataSuccess(String code,String msg);
    }

    public String getDp_data() {
        return dp_data;
    }

    public DpDataDeleteRequest setDp_data(String dp_data) {
        this.dp_data = dp_data;
        return this;
    }

    public DpDataDeleteRequest setListener(onDpDataDeleteRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "datapoint/del_data";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("dp_data", dp_data);
        if(requestParams!=null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(dp_data, "dp_data");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String data) {

        // Prints the raw body to standard output on every successful load.
        System.out.println("------- > "+data);

        // Defaults that remain if parsing fails: a body that is not valid JSON ends up as
        // onRequestFailed("-1", default message).
        String code = "-1";
        String msg = "删除失败";
        try {
            JSONObject object = new JSONObject(data);
            code = object.getString("code");
            msg = object.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The else pairs with the inner if, so both outcomes are skipped when no listener is set.
        if(listener!=null)
            if ("0".equals(code))
                listener.onDPDeleteDataSuccess(code,msg);
            else
                listener.onRequestFailed(code,msg);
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
