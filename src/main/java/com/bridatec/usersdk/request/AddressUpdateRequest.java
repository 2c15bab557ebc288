/*
 * Updates a user address by POST and reports the result through a listener. The new address
 * travels as the string user_address_info with user_token; check() throws if either is empty,
 * getTextParams() sends them plus any BaseRequest extras, and getApiMethodName() gives the update
 * endpoint URL. onRequestSuccess decides between the update-success callback and onRequestFailed
 * by the reply code, and getListener() returns that same listener.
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
 *  更新用户地址请求类
 *
 */

public class AddressUpdateRequest extends BaseRequest implements
        BridaTecPostRequestListener {

    private String user_token;// 用户登录后服务端生成令牌
    private String user_address_info;// 用户地址信息
    /**
     * Private and set only through the three-argument constructor; there is no setter for it in
     * this class.
     */
    private onAddressUpdateRequestListener listener;

    /**
     * 实例化用户地址更新请求类
     */
    public AddressUpdateRequest() {
    }

    /**
     * 实例化用户地址更新请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param user_address_info 用户地址信息
     */
    public AddressUpdateRequest(String user_token, String user_address_info) {
        // Same as the full constructor with no listener, so replies to this request reach no
        // callback.
        this(user_token, user_address_info, null);
    }

    /**
     * 实例化用户地址更新请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param user_address_info 用户地址信息
     * @param listener onAddressUpdateRequestListener
     */
    public AddressUpdateRequest(String user_token, String user_address_info,
                                onAddressUpdateRequestListener listener) {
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
    public AddressUpdateRequest setUser_token(String user_token) {
        // Each setter returns this, allowing chained configuration before the request is sent.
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
    public AddressUpdateRequest setUser_address_info(String user_address_info) {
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

        // requestParams, inherited from BaseRequest, is merged after the fixed fields; a null map
        // adds nothing.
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
        // Checks run in order, so with both values empty the error names user_token.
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
        // Returns the complete endpoint URL: the base constant plus the update path.
        return VaneConstant.VMALL_BASE_URL + "addressManage/update_user_address";
    }

    /**
     * 网络请求返回的JSONSTRING
     */
    @Override
    public void onRequestSuccess(String josnResult) {
        if (null != listener) {

            // Code and message are taken from get_code_or_msg_or_result at indexes 0 and 1. A code
            // equal to "0" calls onAddressUpdateSuccess with both; any other code, including null,
            // calls onRequestFailed with the same pair, so callers get the server's message either
            // way.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(josnResult, 0))) {
                listener.onAddressUpdateSuccess(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            } else {
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            }

        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        // Exposes the update listener as its base type; null if none was passed.
        return this.listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    /**
     * 用户地址更新接口返回回调
     */
    public interface onAddressUpdateRequestListener extends BridaTecBaseResponseListener {

        /**
         * 更新用户地址返回成功时
         *
         * @param code
         * @param msg
         */
        public void onAddressUpdateSuccess(String code, String msg);
    }
}
