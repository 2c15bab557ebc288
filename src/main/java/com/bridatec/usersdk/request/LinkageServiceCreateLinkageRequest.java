/*
 * Builds the call that creates a linkage rule for a user token from a template id, a line
 * configuration and a billing id. Constructors or chained setters store the four values,
 * getTextParams sends them as text parameters, and check requires each to be non-empty;
 * getFileParams supplies no files. The object is its own response listener: onRequestSuccess reads
 * the JSON body and reports either a code and description or an error code and message to the
 * stored listener.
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
 * 创建云联
 */
public class LinkageServiceCreateLinkageRequest extends BaseRequest
        implements
            BridaTecPostRequestListener {
    private String user_token;
    private String template_id;
    private String line_config;
    private String billing_id;

    private onLinkageServiceCreateLinkageRequestListener listener;

    public LinkageServiceCreateLinkageRequest() {
    }

    /**
     * Takes line_config before billing_id but passes them in the five-argument constructor's own
     * order, which lists billing_id first. The listener stays null until setListener is called.
     */
    public LinkageServiceCreateLinkageRequest(String user_token,
            String template_id, String line_config, String billing_id) {
        this(user_token, template_id, billing_id, line_config, null);
    }

    public LinkageServiceCreateLinkageRequest(String user_token,
            String template_id, String billing_id, String line_config,
            onLinkageServiceCreateLinkageRequestListener listener) {
        this.user_token = user_token;
        this.template_id = template_id;
        this.line_config = line_config;
        this.billing_id = billing_id;
        this.listener = listener;
    }

    public String getUser_token() {
        return user_token;
    }

    public LinkageServiceCreateLinkageRequest setUser_token(String user_token) {
        this.user_token = user_token;
        return this;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public LinkageServiceCreateLinkageRequest setTemplate_id(String template_id) {
        this.template_id = template_id;
        return this;
    }

    public String getLine_config() {
        return line_config;
    }

    public LinkageServiceCreateLinkageRequest setLine_config(String line_config) {
        this.line_config = line_config;
        return this;
    }

    public String getBilling_id() {
        return billing_id;
    }

    public LinkageServiceCreateLinkageRequest setBilling_id(String billing_id) {
        this.billing_id = billing_id;
        return this;
    }

    public LinkageServiceCreateLinkageRequest setListener(
            onLinkageServiceCreateLinkageRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "linkage/build_rule";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // All four fields are put here whatever their value; check is what enforces them as
        // non-empty. Entries from requestParams are merged after them.
        txtParams.put("user_token", user_token);
        txtParams.put("template_id", template_id);
        txtParams.put("line_config", line_config);
        txtParams.put("billing_id", billing_id);

        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Each required field goes to RequestCheckUtils.checkNotEmpty with its wire name, and that
        // call can throw ApiRuleException. All four fields must be set.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(template_id, "template_id");
        RequestCheckUtils.checkNotEmpty(line_config, "line_config");
        RequestCheckUtils.checkNotEmpty(billing_id, "billing_id");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String content) {
        // Without a listener the response is not parsed at all.
        if (listener != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                // The path is chosen by a substring search of the raw text, not by a key lookup.
                // Any body containing error_code is read as error_code and error and sent to
                // onRequestFailed.
                if (content.contains("error_code")) {
                    String code = jsonObject.getString("error_code");
                    String msg = jsonObject.getString("error");
                    listener.onRequestFailed(code, msg);
                } else {
                    // Otherwise both code and description must be present. org.json getString
                    // throws JSONException for a missing key, which leads to the catch below.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("description");
                    listener.onLinkageServiceCreateLinkageSuccess(code, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON or a missing key is reported as a failure with a null code and
                // the exception message.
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

    /**
     * Success carries the server's code and description strings rather than a parsed bean.
     */
    public interface onLinkageServiceCreateLinkageRequestListener extends BridaTecBaseResponseListener {
        void onLinkageServiceCreateLinkageSuccess(String code, String description);
    }
}
