/*
 * Asks the server, via "user/send_activation_code", to mail an activation code to one address. The
 * address is the only field besides any requestParams, and check() requires it to be non-empty.
 * The request is its own post-request listener and reports success to the caller's listener
 * without reading the reply.
 */
package com.bridatec.usersdk.request;

import android.content.Context;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 邮箱发送
 *
 */
public class SendEmailRequest extends BaseRequest implements BridaTecPostRequestListener {
    /**
     * The one value sent; settable through the constructors or setEmail.
     */
    private String user_email;
    private Context context;

    public interface onSendEmailRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 发送邮件成功
         */
        public void onSendEmailSuccess();
    }

    private onSendEmailRequestListener listener;

    public SendEmailRequest() {

    }

    /**
     * No listener; without a later setOnSendEmailRequestListener, success goes unreported.
     */
    public SendEmailRequest(Context context, String email) {
        this(context, email, null);
    }

    public SendEmailRequest(Context context, String email, onSendEmailRequestListener listener) {
        this.user_email = email;
        this.listener = listener;
        this.context = context;
    }

    public String getEmail() {
        return user_email;
    }

    public SendEmailRequest setEmail(String email) {
        this.user_email = email;
        return this;
    }

    public SendEmailRequest setOnSendEmailRequestListener(onSendEmailRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/send_activation_code";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("user_email", user_email);
        // Merged after user_email, so a requestParams entry with that key replaces the address.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // The label is the wire key user_email, matching the field name here.
        RequestCheckUtils.checkNotEmpty(user_email, "user_email");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    @Override
    public void onRequestSuccess(String content) {
        // Reply content is ignored; success carries no data.
        if (listener != null) {
            listener.onSendEmailSuccess();
        }
    }

}
