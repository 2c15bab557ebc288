/*
 * Activates an exchange code by posting user_token and coupon_key to the coupon endpoint under
 * VaneConstant.VMALL_BASE_URL; check requires both to be non-empty. The object is its own response
 * listener. onRequestSuccess parses the JSON body and either signals success with no payload or
 * passes an error code and message to onRequestFailed.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码激活
 */
public class LinkageServiceExchangeCodeRequest extends BaseRequest
        implements
            BridaTecPostRequestListener {
    private String user_token;
    private String coupon_key;

    private onLinkageServiceExchangeCodeRequestListener listener;

    public LinkageServiceExchangeCodeRequest() {
    }

    /**
     * The second argument is stored as coupon_key, and the listener stays null.
     */
    public LinkageServiceExchangeCodeRequest(String user_token,
            String template_id, String line_config, String billing_id) {
        this(user_token, template_id ,null);
    }

    public LinkageServiceExchangeCodeRequest(String user_token,
            String coupon_key ,
            onLinkageServiceExchangeCodeRequestListener listener) {
        this.user_token = user_token;
        this.coupon_key = coupon_key;
        this.listener = listener;
    }

    public String getUser_token() {
        return user_token;
    }

    public LinkageServiceExchangeCodeRequest setUser_token(String user_token) {
        this.user_token = user_token;
        return this;
    }

    public String getCoupon_key() {
        return coupon_key;
    }

    public LinkageServiceExchangeCodeRequest setCoupon_key(String coupon_key) {
        this.coupon_key = coupon_key;
        return this;
    }

    public LinkageServiceExchangeCodeRequest setListener(
            onLinkageServiceExchangeCodeRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "/coupon/active";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Both fields are put first, then entries from requestParams are merged after them.
        txtParams.put("user_token", user_token);
        txtParams.put("coupon_key", coupon_key);

        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Both values must be non-empty; otherwise RequestCheckUtils.checkNotEmpty may throw
        // ApiRuleException.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(coupon_key, "coupon_key");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String content) {
        // Without a listener the body is not parsed.
        if (listener != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                // The path is chosen by a raw substring search. Any body containing error_code
                // takes the error path and must also carry error, or the catch reports the missing
                // key.
                if (content.contains("error_code")) {
                    String code = jsonObject.getString("error_code");
                    String msg = jsonObject.getString("error");
                    listener.onRequestFailed(code, msg);
                } else {
                    // both fields must be present for the response to count as success
                    jsonObject.getString("code");
                    jsonObject.getString("description");
                    // The listener learns only that activation succeeded; the code and description
                    // are not passed on.
                    listener.onLinkageServiceExchangeCodeSuccess();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Invalid JSON or a missing key becomes a failure with a null code and the
                // exception message.
                listener.onRequestFailed(null, e.getMessage());
            }
        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    public interface onLinkageServiceExchangeCodeRequestListener
            extends
                BridaTecBaseResponseListener {
        void onLinkageServiceExchangeCodeSuccess();
    }
}
