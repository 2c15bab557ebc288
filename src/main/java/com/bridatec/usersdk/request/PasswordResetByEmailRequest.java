/*
 * Asks the server, via "user/send_forgetPassword_email", to mail a password-reset message to an
 * address, with an optional language field sent alongside. check() requires only the email. The
 * request is its own post-request listener and tells the caller's listener of success without
 * reading the reply.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 重置密码请求 根据语言发送邮件
 *
 */

public class PasswordResetByEmailRequest extends BaseRequest implements BridaTecPostRequestListener {
    private String email;
    /**
     * Optional; only the three-argument constructor sets it, and there is no setter.
     */
    private String language;

    public interface onPasswordResetByEmailRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 重置成功
         */
        public void onPasswordResetSuccess();
    }

    private onPasswordResetByEmailRequestListener listener;

    public PasswordResetByEmailRequest() {

    }

    /**
     * Delegates to the two-argument (email, listener) constructor, the only two-argument one, so
     * language stays null.
     */
    public PasswordResetByEmailRequest(String email) {
        this(email, null);
    }

    public PasswordResetByEmailRequest(String email, String language, onPasswordResetByEmailRequestListener listener) {
        this.email = email;
        this.language = language;
        this.listener = listener;
    }

    /**
     * Sets no language, so none is sent.
     */
    public PasswordResetByEmailRequest(String email, onPasswordResetByEmailRequestListener listener) {
        this.email = email;
        this.listener = listener;
    }

    public String getEmail() {
        return email;
    }

    public PasswordResetByEmailRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public PasswordResetByEmailRequest setOnPasswordResetRequestListener(onPasswordResetByEmailRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/send_forgetPassword_email";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("user_email", email);
        // TextUtils.isEmpty is true for both null and "", so in either case the language key is
        // left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(language)) {
            txtParams.put("language", language);
        }
        // Merged last, so a requestParams entry can replace user_email or language.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // The label passed is the wire key user_email, not the field name email.
        RequestCheckUtils.checkNotEmpty(email, "user_email");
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
        // Reply content is not used; success carries no data.
        if (listener != null) {
            listener.onPasswordResetSuccess();
        }
    }

}
