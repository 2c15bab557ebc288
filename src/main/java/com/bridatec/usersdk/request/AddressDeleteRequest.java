/*
 * Deletes one user address by POST and routes the reply to a listener. check() rejects an empty
 * user_token or address_id, getTextParams() sends both fields plus any extras held by BaseRequest,
 * and getApiMethodName() gives the endpoint URL. onRequestSuccess reads the reply's code and
 * message and calls either the delete-success callback or onRequestFailed on the same listener
 * that getListener() returns.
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
 *  删除用户地址请求类
 *
 */

public class AddressDeleteRequest extends BaseRequest implements
        BridaTecPostRequestListener {

    private String user_token;// 用户登录后服务端生成令牌
    private String address_id;// 用户地址ID
    /**
     * Private and set only by the three-argument constructor; when null, onRequestSuccess drops
     * every reply.
     */
    private onAddressDeleteRequestListener listener;

    /**
     * 实例化用户地址删除请求类
     */
    public AddressDeleteRequest() {
    }

    /**
     * 实例化用户地址删除请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param user_address_info 用户地址ID
     */
    public AddressDeleteRequest(String user_token, String user_address_info) {
        // The second argument is stored as address_id, and the listener is left null.
        this(user_token, user_address_info, null);
    }

    /**
     * 实例化用户地址删除请求类
     *
     * @param user_token       用户登录后服务端生成令牌
     * @param  address_id 用户地址ID
     * @param listener onAddressDeleteRequestListener
     */
    public AddressDeleteRequest(String user_token, String address_id,
                                onAddressDeleteRequestListener listener) {
        this.user_token = user_token;
        this.address_id = address_id;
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
    public AddressDeleteRequest setUser_token(String user_token) {
        // Returns this so setters chain, e.g. new
        // AddressDeleteRequest().setUser_token(t).setAddress_id(id).
        this.user_token = user_token;
        return this;
    }

    /**
     * 用户地址ID
     */
    public String getAddress_id() {
        return address_id;
    }

    /**
     *  用户地址ID
     *
     * @param address_id 用户地址ID
     */
    public AddressDeleteRequest setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    /**
     * 用来存储请求中的文本信息，例如APPKEY等
     */
    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();

        txtParams.put("user_token", user_token);
        txtParams.put("address_id", address_id);

        // requestParams comes from BaseRequest; it is merged after the two fixed fields and
        // skipped when null, so only those two are sent.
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
        // user_token is checked first; if that call throws, address_id is not checked at all.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(address_id, "address_id");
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
        // Returns a full URL, not a bare method name: the base constant joined with the delete
        // endpoint path.
        return VaneConstant.VMALL_BASE_URL + "addressManage/delete_user_address";
    }

    /**
     * 网络请求返回的JSONSTRING
     */
    @Override
    public void onRequestSuccess(String josnResult) {
        if (null != listener) {

            // Index 0 of get_code_or_msg_or_result is read as the code and index 1 as the message.
            // A code of "0" gives onAddressDeleteSuccess("0", msg); any other code, and a null one
            // since "0".equals(null) is false, gives onRequestFailed(code, msg). The helper is
            // called once per value read.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(josnResult, 0))) {
                listener.onAddressDeleteSuccess(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            } else {
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            }

        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        // Returns the typed listener as its base type, or null when none was given.
        return this.listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    /**
     * 用户地址删除接口返回回调
     */
    public interface onAddressDeleteRequestListener extends BridaTecBaseResponseListener {

        /**
         * 删除用户地址返回成功时
         *
         * @param code
         * @param msg
         */
        public void onAddressDeleteSuccess(String code, String msg);
    }
}
