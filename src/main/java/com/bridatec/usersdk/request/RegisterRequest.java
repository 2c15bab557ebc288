/*
 * Registers a new user via "user/reg", by email or by mobile number plus verification code, and
 * attaches a JSON description of the app built from an Android Context. The constructor sorts the
 * account with StringUtils.isEmail, and getTextParams() and check() repeat that test, so the email
 * path sends no code while the phone path sends number and code. The request is its own
 * post-request listener and reports success to the caller's listener without reading the reply.
 */
package com.bridatec.usersdk.request;

import android.content.Context;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.APPInfoUtil;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.StringUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 用户注册请求
 *
 */

public class RegisterRequest extends BaseRequest implements BridaTecPostRequestListener {
    private String phoneNum;
    private String user_email;
    /**
     * Stored only on the phone path; for an email account it stays at the int default of 0 unless
     * setMsgAuthCode is called.
     */
    private int msgAuthCode;
    private String password;
    /**
     * Read only in getTextParams to build app_info; the default constructor leaves it null and no
     * setter exists.
     */
    private Context context;

    public interface onRegisterRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 注册成功
         */
        public void onRegisterSuccess();
    }

    private onRegisterRequestListener listener;

    public RegisterRequest() {

    }

    /**
     * The account may be a phone number or an email.
     */
    public RegisterRequest(Context context, String account, int msgAuthCode, String password) {
        this(context, account, msgAuthCode, password, null);
    }

    public RegisterRequest(Context context, String acount, int msgAuthCode, String password, onRegisterRequestListener listener) {
        // An account that isEmail accepts goes to user_email and the passed code is dropped; any
        // other value becomes phoneNum and keeps the code.
        if (StringUtils.isEmail(acount)) {
            this.user_email = acount;
        } else {
            this.phoneNum = acount;
            this.msgAuthCode = msgAuthCode;
        }
        this.password = password;
        this.listener = listener;
        this.context = context;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getEmail() {
        return user_email;
    }

    public String getPassword() {
        return password;
    }

    public int getMsgAuthCode() {
        return msgAuthCode;
    }

    public RegisterRequest setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    /**
     * Does not clear phoneNum; once this email passes isEmail, getTextParams sends it and drops
     * the phone fields.
     */
    public RegisterRequest setEmail(String email) {
        this.user_email = email;
        return this;
    }

    public RegisterRequest setMsgAuthCode(int msgAuthCode) {
        this.msgAuthCode = msgAuthCode;
        return this;
    }

    public RegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterRequest setOnRegisterRequestListener(onRegisterRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/reg";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Email registration sends no check number; only the phone branch adds
        // user_mobile_checknum.
        if (StringUtils.isEmail(user_email)) {
            txtParams.put("user_email", user_email);
        } else {
            txtParams.put("user_mobile_num", phoneNum);
            txtParams.put("user_mobile_checknum", msgAuthCode);
        }
        txtParams.put("user_passwd", password);
        // The app info is read from the context and serialized again on each getTextParams call,
        // not stored in advance.
        txtParams.put("app_info", FastJsonTools.createJsonString(APPInfoUtil.getAPPInfo(context)));
        // Merged last, so a requestParams entry with a key used above replaces that value.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Same branch as getTextParams, so the code is validated only when it will be sent.
        if (StringUtils.isEmail(user_email)) {
            RequestCheckUtils.checkNotEmpty(user_email, "user_email");
        } else {
            RequestCheckUtils.checkNotEmpty(phoneNum, "phoneNum");
            RequestCheckUtils.checkNotEmpty(msgAuthCode, "msgAuthCode");
        }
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
        // Reply content is not used; success carries no data.
        if (listener != null) {
            listener.onRegisterSuccess();
        }
    }

}
