/*
 * Sets a new password for a mobile account via "user/reset_user_passwd", proving ownership with
 * the verification code texted to that number. The number, code and new password are sent as text
 * fields after check() has run over each of them. The request is its own post-request listener and
 * reports success to the caller's listener without reading the reply.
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

/**
 * 重置密码请求 根据手机号码和验证码
 *
 */
public class PasswordResetRequest extends BaseRequest implements BridaTecPostRequestListener {
    private String phoneNum;
    /**
     * Kept as an int, so any leading zeros in a code as the user typed it are not kept.
     */
    private int msgAuthCode;
    private String password;

    public interface onPasswordResetRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 重置成功
         */
        public void onPasswordResetSuccess();
    }

    private onPasswordResetRequestListener listener;

    public PasswordResetRequest() {

    }

    /**
     * No listener; set one later with setOnPasswordResetRequestListener or success goes
     * unreported.
     */
    public PasswordResetRequest(String phoneNum, int msgAuthCode, String password) {
        this(phoneNum, msgAuthCode, password, null);
    }

    public PasswordResetRequest(String phoneNum, int msgAuthCode, String password, onPasswordResetRequestListener listener) {
        this.phoneNum = phoneNum;
        this.msgAuthCode = msgAuthCode;
        this.password = password;
        this.listener = listener;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPassword() {
        return password;
    }

    public int getMsgAuthCode() {
        return msgAuthCode;
    }

    public PasswordResetRequest setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    public PasswordResetRequest setMsgAuthCode(int msgAuthCode) {
        this.msgAuthCode = msgAuthCode;
        return this;
    }

    public PasswordResetRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public PasswordResetRequest setOnPasswordResetRequestListener(onPasswordResetRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/reset_user_passwd";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Field keys are the server's names; the new password goes under user_new_passwd.
        txtParams.put("user_mobile_num", phoneNum);
        // BridaTecHashMap accepts the int directly and turns it into the string value.
        txtParams.put("user_mobile_checknum", msgAuthCode);
        txtParams.put("user_new_passwd", password);
        // requestParams is added last and may replace any of the three fields above that share its
        // keys.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(phoneNum, "phoneNum");
        RequestCheckUtils.checkNotEmpty(msgAuthCode, "msgAuthCode");
        RequestCheckUtils.checkNotEmpty(password, "password");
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
            listener.onPasswordResetSuccess();
        }
    }

}
