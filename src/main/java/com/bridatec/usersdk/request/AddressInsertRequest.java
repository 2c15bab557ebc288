/*
 * Adds one user address by POST and hands the reply to a listener. The address is sent as a single
 * string field, user_address_info, next to user_token; check() requires both to be non-empty, and
 * getTextParams() builds the form fields, appending any extras from BaseRequest.
 * getApiMethodName() supplies the endpoint URL, and onRequestSuccess picks the insert-success
 * callback or onRequestFailed from the reply code.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 *  添加用户地址请求类
 *
 */

public class AddressInsertRequest extends BaseRequest implements
        BridaTecPostRequestListener {

    private String user_token;// 用户登录后服务端生成令牌
    private String user_address_info;// 用户地址信息
    /**
     * Private and assigned only in the three-argument constructor, so a request built any other
     * way has no listener and its reply is ignored.
     */
    private onAddressInsertRequestListener listener;

    /**
     * 实例化用户地址添加请求类
     */
    public AddressInsertRequest() {
    }

    /**
     * 实例化用户地址请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param user_address_info 用户地址信息
     */
    public AddressInsertRequest(String user_token, String user_address_info) {
        // Delegates with a null listener.
        this(user_token, user_address_info, null);
    }

    /**
     * 实例化用户地址请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param user_address_info 用户地址信息
     * @param listener onAddressInsertRequestListener
     */
    public AddressInsertRequest(String user_token, String user_address_info,
                                onAddressInsertRequestListener listener) {
        this.user_token = user_token;
        this.user_address_info = user_address_info;
        this.listener = listener;
    }

    /**
     * 用户登录后服务端生成令牌
     */
    public String getUser_token() {
        return user_token;
    }

    /**
     * 用户登录后服务端生成令牌
     *
     * @param user_token 用户登录后服务端生成令牌
     */
    public AddressInsertRequest setUser_token(String user_token) {
        // Returns this, so setUser_token(t).setUser_address_info(info) can be chained on one
        // request.
        this.user_token = user_token;
        return this;
    }

    /**
     * 用户地址信息
     */
    public String getUser_address_info() {
        return user_address_info;
    }

    /**
     *  用户地址信息
     *
     * @param user_address_info 用户地址信息
     */
    public AddressInsertRequest setUser_address_info(String user_address_info) {
        this.user_address_info = user_address_info;
        return this;
    }

    /**
     * 用来存储请求中的文本信息，例如APPKEY等
     */
    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();

        txtParams.put("user_token", user_token);
        txtParams.put("user_address_info", user_address_info);

        // Extra parameters from BaseRequest are added after the two fixed fields; when
        // requestParams is null, only those two are sent.
        if (this.requestParams != null) {
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    /**
     * 参数检测
     */
    @Override
    public void check() throws ApiRuleException {
        // Order matters only for which error surfaces: an empty user_token throws before
        // user_address_info is looked at.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(user_address_info, "user_address_info");

    }

    /**
     * 文件存储
     */
    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    /**
     * Api里的方法名
     */
    @Override
    public String getApiMethodName() {
        // A full URL built from the base constant and the add endpoint path.
        return VaneConstant.VMALL_BASE_URL + "addressManage/add_user_address";
    }

    /**
     * 网络请求返回的JSONSTRING
     */
    @Override
    public void onRequestSuccess(String josnResult) {
        if (null != listener) {

            // The reply is read through get_code_or_msg_or_result, index 0 for the code and 1 for
            // the message. Only the exact string "0" counts as success and calls
            // onAddressInsertSuccess("0", msg); every other code, and a missing one, calls
            // onRequestFailed with the code and message.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(josnResult, 0))) {
                listener.onAddressInsertSuccess(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            } else {
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            }

        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        // Null when the request was built without a listener; callers should expect that.
        return this.listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    /**
     * 用户地址添加接口返回回调
     */
    public interface onAddressInsertRequestListener extends BridaTecBaseResponseListener {

        /**
         * 添加用户地址返回成功时
         *
         * @param code
         * @param msg
         */
        public void onAddressInsertSuccess(String code, String msg);
    }
}
