/*
 * Obtains a payment signature for a linkage billing service. The token, pay type and content are
 * sent as form fields to a path built on VaneConstant.VMALL_BASE_URL instead of a bare method name
 * like the rule requests use. onRequestSuccess reads the code, message and result parts of the
 * reply through FastJsonTools. It reports success only when the code is "0" and a signature is
 * present, and turns every other case into onRequestFailed.
 */
package com.bridatec.usersdk.request;

import com.alibaba.fastjson.JSONObject;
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
 * 联动计费安全签名
 */
public class LinkageServiceAlipaySignRequest extends BaseRequest implements BridaTecPostRequestListener{

    /**
     * The field names match the wire names used in getTextParams.
     */
    private String user_token;
    private String pay_type;
    private String content;

    private onLinkageServiceAlipaySignRequestListener listener;

    public LinkageServiceAlipaySignRequest(){

    }
    public LinkageServiceAlipaySignRequest(String user_token,String pay_type,String content){
        this(user_token, pay_type, content, null);
    }
    public LinkageServiceAlipaySignRequest(String user_token,String pay_type,String content,onLinkageServiceAlipaySignRequestListener listener){
        this.user_token = user_token;
        this.pay_type = pay_type;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Chained setter for the listener; without one the response is never inspected.
     */
    public LinkageServiceAlipaySignRequest setListener(onLinkageServiceAlipaySignRequestListener listener){
        this.listener = listener;
        return this;
    }



    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "pays/signature";
    }

    @Override
    public Map<String, String> getTextParams() {

        BridaTecHashMap txtParams = new BridaTecHashMap();

        //填充请求参数
        txtParams.put("user_token", user_token);
        txtParams.put("pay_type", pay_type);
        txtParams.put("content", content);


        //填充非必选值
        if(requestParams != null){
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // All three values must be non-empty before the request is built, and content is sent
        // unchanged.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(pay_type, "pay_type");
        RequestCheckUtils.checkNotEmpty(content, "content");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String result) {
        if(listener != null){
            // Part 0 of the reply is the status code, and only the exact string "0" counts as
            // success.
            if("0".equals(FastJsonTools.get_code_or_msg_or_result(result,0))){
                // Part 2 holds the result, which is parsed here as a JSON object.
                String resultStr = FastJsonTools.get_code_or_msg_or_result(result,2);
                JSONObject jsonObject = JSONObject.parseObject(resultStr);
                // A success code whose result has no "signature" key is still reported as a
                // failure, with the fixed code "11" and a message saying the signature could not
                // be obtained.
                if(jsonObject.containsKey("signature")){
                    String sign = jsonObject.getString("signature");
                    listener.onLinkageServiceAlipaySignSuccess(sign);
                }else{
                    listener.onRequestFailed("11","获取签名失败");
                }
            }else{
                // A non-zero code is passed on with the server's own code (part 0) and message
                // (part 1), unchanged.
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(result,0),FastJsonTools.get_code_or_msg_or_result(result,1));
            }
        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return this.listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }

    /**
     * Success delivers only the signature string; failures arrive through the onRequestFailed
     * callback inherited from BridaTecBaseResponseListener.
     */
    public interface onLinkageServiceAlipaySignRequestListener extends BridaTecBaseResponseListener{
        void onLinkageServiceAlipaySignSuccess(String signature);
    }
}
