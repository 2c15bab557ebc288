/*
 * Changes a user's password via "user/update_passwd", identifying the account either by email or
 * by mobile number. The constructor sorts the given account into one of two fields with
 * StringUtils.isEmail, and both getTextParams() and check() repeat that test, so one account field
 * is sent and validated alongside the old and new passwords. The request is its own post-request
 * listener: onRequestSuccess() parses the reply as a LoginResult and passes its token and expiry
 * to the caller's listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.LoginResult;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.StringUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * <p>
 * 修改密码请求
 */

public class PasswordModifyRequest extends BaseRequest implements BridaTecPostRequestListener {
    private String phoneNum;
    private String oldPassword;
    private String newPassword;

    /**
     * Filled only when the constructor's account passes isEmail; otherwise the account lands in
     * phoneNum and this stays null.
     */
    private String user_email;

    public interface onPasswordModifyRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 修改成功后返回新userToken
         */
        public void onPasswordModifySuccess(String newToken, long token_expired);
    }

    private onPasswordModifyRequestListener listener;

    public PasswordModifyRequest() {

    }

    public PasswordModifyRequest(String acount, String oldPassword, String newPassword) {
        this(acount, oldPassword, newPassword, null);
    }

    /**
     * An account that isEmail accepts is stored as user_email and leaves phoneNum null, while any
     * other value, such as a plain digit string, becomes phoneNum.
     */
    public PasswordModifyRequest(String acount, String oldPassword, String newPassword, onPasswordModifyRequestListener listener) {
        if (StringUtils.isEmail(acount)) {
            this.user_email = acount;
        } else {
            this.phoneNum = acount;
        }
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.listener = listener;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public PasswordModifyRequest setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    public PasswordModifyRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    /**
     * Leaves user_email untouched, so if an email that passes isEmail is already stored,
     * getTextParams keeps sending the email and not this number.
     */
    public PasswordModifyRequest setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    public PasswordModifyRequest setOnPasswordModifyRequestListener(onPasswordModifyRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/update_passwd";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Same test as the constructor, so only one of user_email or user_mobile_num is put in the
        // map.
        if (StringUtils.isEmail(user_email)) {
            txtParams.put("user_email", user_email);
        } else {
            txtParams.put("user_mobile_num", phoneNum);
        }
        txtParams.put("user_old_passwd", oldPassword);
        txtParams.put("user_new_passwd", newPassword);
        // Added after the password fields, so a requestParams entry with the same key replaces
        // them.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Validation follows the same branch as getTextParams, so only the account field that will
        // actually be sent is checked.
        if (StringUtils.isEmail(user_email)) {
            RequestCheckUtils.checkNotEmpty(user_email, "user_email");
        } else {
            RequestCheckUtils.checkNotEmpty(phoneNum, "phoneNum");
        }
        RequestCheckUtils.checkNotEmpty(oldPassword, "oldPassword");
        RequestCheckUtils.checkNotEmpty(newPassword, "newPassword");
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
        if (listener != null) {
            // The reply is parsed as a LoginResult; both its token and its expiry time go to the
            // listener, and nothing is parsed when no listener is set.
            LoginResult result = FastJsonTools.createJsonBean(content, LoginResult.class);
            listener.onPasswordModifySuccess(result.getUser_token(), result.getToken_expired());
        }
    }

}
