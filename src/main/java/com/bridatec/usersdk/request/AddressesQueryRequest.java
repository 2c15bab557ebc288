/*
 * Fetches one page of the user's saved addresses by POST and delivers them as an AddressList. page
 * and user_token are both strings and must be non-empty per check(); getTextParams() sends them
 * with any BaseRequest extras. Unlike the other address requests, the listener can also be
 * attached after construction, and on success the reply's result part is turned into an
 * AddressList instead of passing on the code and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.AddressList;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 *  查询用户地址请求类
 *
 */

public class AddressesQueryRequest extends BaseRequest implements
        BridaTecPostRequestListener {

    /**
     * Kept as a string and sent unchanged; check() only tests that it is not empty.
     */
    private String page;// 查询地址页数
    /**
     * Private with no setter here, so only a constructor can set it.
     */
    private String user_token;// 用户登录后服务端生成令牌
    private onAddressesQueryRequestListener listener;

    /**
     * 实例化用户地址查询请求类
     */
    public AddressesQueryRequest() {
    }

    /**
     * 实例化用户地址查询请求类
     *
     * @param page       查询地址页数
     * @param user_token 用户登录后服务端生成令牌
     */
    public AddressesQueryRequest(String page, String user_token) {
        // Builds the request without a listener; setOnAddressesQueryRequestListener can attach one
        // later.
        this(page, user_token, null);
    }

    /**
     * 实例化用户地址查询请求类
     *
     * @param page       查询地址页数
     * @param user_token 用户登录后服务端生成令牌
     * @param listener   onAddressesQueryRequestListener
     */
    public AddressesQueryRequest(String page, String user_token,
                                 onAddressesQueryRequestListener listener) {
        this.page = page;
        this.user_token = user_token;
        this.listener = listener;
    }

    /**
     * 查询地址页数
     */
    public String getPage() {
        return page;
    }

    /**
     * 查询地址页数
     *
     * @param page 查询地址页数
     */
    public AddressesQueryRequest setPage(String page) {
        this.page = page;
        return this;
    }

    /**
     * 用户地址请求回调
     *
     * @return AddressesQueryRequest
     */
    public AddressesQueryRequest setOnAddressesQueryRequestListener(
            onAddressesQueryRequestListener listener) {
        // Replaces any listener given to the constructor and returns this for chaining.
        this.listener = listener;
        return this;
    }

    /**
     * 用来存储请求中的文本信息，例如APPKEY等
     */
    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();

        txtParams.put("page", page);
        txtParams.put("user_token", user_token);

        // Extras from BaseRequest are appended after page and user_token; nothing is added when
        // requestParams is null.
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
        // page is checked first, so an empty page is reported even when user_token is also empty.
        RequestCheckUtils.checkNotEmpty(page, "page");
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");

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
        // Full URL of the address query endpoint, built from the base constant.
        return VaneConstant.VMALL_BASE_URL + "addressManage/get_user_address_info";
    }

    /**
     * 网络请求返回的JSONSTRING
     */
    @Override
    public void onRequestSuccess(String josnResult) {
        if (null != listener) {

            // A code of "0" at index 0 means success: index 2, the result part, is converted by
            // createJsonBean into an AddressList and passed to onAddressesQuerySuccess. Any other
            // code, or a null one, calls onRequestFailed with the code and the message at index 1.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(josnResult, 0))) {
                listener.onAddressesQuerySuccess(FastJsonTools.createJsonBean(FastJsonTools.get_code_or_msg_or_result(josnResult, 2),AddressList.class));
            } else {
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(josnResult, 0),
                        FastJsonTools.get_code_or_msg_or_result(josnResult, 1));
            }

        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        // Returns whatever listener is current, or null if none was set.
        return this.listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    /**
     * 用户地址查询接口返回回调
     */
    public interface onAddressesQueryRequestListener extends BridaTecBaseResponseListener {

        /**
         * 查询用户地址返回成功时
         *
         * @param addresslist 地址列表
         */
        public void onAddressesQuerySuccess(AddressList addresslist);
    }
}
