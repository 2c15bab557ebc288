/*
 * Checks a third-party login via "user/tploginauth", sending a code and a type together with JSON
 * app info built from an Android Context. check() requires both code and type to be non-empty.
 * Unlike the other requests here, onRequestSuccess() passes the raw reply string to the caller's
 * listener unparsed, so decoding it is left to the caller.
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
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * <p>
 * 第三方登录请求
 */

public class TPCheckRequest extends BaseRequest implements BridaTecPostRequestListener {
    /**
     * code and type are set only through the constructor; there are no getters or setters for
     * them.
     */
    private String code;
    private String type;

    private Context context;


    public interface onTPCheckRequestListener extends
            BridaTecBaseResponseListener {
        /**
         * 第三方登录校验成功，返回服务器响应内容
         */
        public void onTPCheckSuccess(String content);
    }

    private onTPCheckRequestListener listener;

    public TPCheckRequest() {

    }

    public TPCheckRequest(Context context, String code, String type) {
        this(context, code, type, null);
    }

    public TPCheckRequest(Context context, String code, String type, onTPCheckRequestListener listener) {
        this.code = code;
        this.type = type;
        this.listener = listener;
        this.context = context;
    }


    /**
     * The only setter, so code, type and context cannot be changed after construction.
     */
    public TPCheckRequest setOnTPCheckRequestListener(onTPCheckRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/tploginauth";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();

        txtParams.put("code", code);
        txtParams.put("type", type);

        // App info is read from the context at each getTextParams call; the default constructor
        // leaves context null.
        txtParams.put("app_info", FastJsonTools.createJsonString(APPInfoUtil.getAPPInfo(context)));
        // Added last, so requestParams can replace code, type or app_info.
        if (requestParams != null) {
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(code, "code");
        RequestCheckUtils.checkNotEmpty(type, "type");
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
            // The whole reply body is handed on as is, with no parsing in this class.
            listener.onTPCheckSuccess(content);
        }
    }

}
