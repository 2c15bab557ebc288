/*
 * Base for the request classes: build() installs a client listener on this request's own sdk,
 * which turns load events into calls on the subclass's response listener, and then passes the
 * subclass's request listener to sdk.execute. The raw body of the latest failure or success is
 * kept in data and returned by getData(). Subclasses supply three things: the response listener,
 * the request description, and onRequestSuccess, which parses a successful body.
 */
package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.bridatec.usersdk.VaneUserSdk;
import com.bridatec.usersdk.domain.ReqError;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecClinetListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.LogUtil;
import com.bridatec.usersdk.util.BridaTecHashMap;

public abstract class BaseRequest {
    /**
     * Each request creates its own VaneUserSdk, so the client listener installed in build()
     * belongs to this request only.
     */
    public VaneUserSdk sdk=new VaneUserSdk();
    /**
     * Extra text parameters stay null until the first putOtherTextRequestParam call. Subclasses
     * merge them after their own keys in getTextParams.
     */
    public BridaTecHashMap requestParams;
    /**
     * 当前请求获得的数据
     */
    private String data;

    /**
     * The client listener is registered before execute is called, so callbacks raised once the
     * request starts already reach the response listener.
     */
    public void build(){
        registerBridaTecResponseListener(getListener());
        sdk.execute(getRequestListener());
    }

    public String getData(){
        return data;
    }

    public void putOtherTextRequestParam(String key,String value){
        if(requestParams==null)
            requestParams=new BridaTecHashMap();
        requestParams.put(key,value);
    }

    /**
     * Wraps the subclass's response listener, which may be null. Load events are forwarded to it,
     * and the failure body is parsed into ReqError to pick the code and message it receives.
     */
    private void registerBridaTecResponseListener(final BridaTecBaseResponseListener listener){
        sdk.setOnBridaTecClinetListener(new BridaTecClinetListener() {
            @Override
            public void onLoadStart() {
                if(listener!=null)
                    listener.onRequestStart();
            }

            @Override
            public void onLoadFailed(String data) {
                BaseRequest.this.data=data;
                try{
                    if(listener!=null){
                        ReqError reqError= FastJsonTools.createJsonBean(data,ReqError.class);

                        // Picks the failure pair. If description and error_code are both
                        // non-empty, it sends (error_code, description). If error_code is absent,
                        // it sends code with description, falling back to msg when description is
                        // empty. In every other case it sends error_code with error.
                        if (!TextUtils.isEmpty(reqError.getDescription())&&!TextUtils.isEmpty(reqError.getError_code())){
                            listener.onRequestFailed(reqError.getError_code(),reqError.getDescription());
                        }else if (reqError.getError_code() == null){
                            String error = reqError.getDescription();
                            if (TextUtils.isEmpty(error)){
                               error = reqError.getMsg();
                            }
                            listener.onRequestFailed(reqError.getCode(),error);
                        }else {
                            listener.onRequestFailed(reqError.getError_code(),reqError.getError());
                        }

                        System.out.println("getError_code: "+ reqError.getError_code()+" ,  error: "+reqError.getError());
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(listener.toString(),"json parse exception! " + "\r\n" +
                            "server data : " + "\r\n" + BaseRequest.this.data);
                    listener.onRequestException(new ApiException("-1000", "not well-formed json, json parse exception"));
                }
            }

            @Override
            public void onLoadException(ApiException e) {
                if(listener!=null)
                    listener.onRequestException(e);
            }

            @Override
            public void onLoadDone(String data) {
                // The body is stored before the subclass parses it, so getData() returns it even
                // if parsing throws.
                BaseRequest.this.data=data;
                try {
                    onRequestSuccess(data);
                }catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(listener.toString(),"json parse exception! " + "\r\n" +
                            "server data : " + "\r\n" + BaseRequest.this.data);
                    listener.onRequestException(new ApiException("-1000", "not well-formed json, json parse exception"));
                }
            }
        });
    }

    /**
     * 请求成功回调
     */
    public abstract void onRequestSuccess(String data);

    /**
     * 请求listener
     */
    public abstract BridaTecBaseResponseListener getListener();

    /**
     * 获取请求listener对象
     */
    public abstract BridaTecBaseRequestListener getRequestListener();

}
