/*
 * Looks up a user's linkage billing service bills grouped by status, at a path built on
 * VaneConstant.VMALL_BASE_URL. The token and the status string are sent as form fields after check
 * confirms that both are non-empty. The reply is an envelope read through FastJsonTools. When the
 * code is "0", its result part is parsed into a list of LinkageServiceBillGroup objects for the
 * listener; any other code is forwarded to onRequestFailed with the server's message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/**
 * 根据分组查询联动计费服务账单
 */
public class LinkageServiceBillsGroupRequest extends BaseRequest implements BridaTecPostRequestListener{

    private String user_token;
    /**
     * Sent as given in the "status" field; this class defines no allowed values for it.
     */
    private String status;

    private onLinkageServiceBillsGroupRequestListener listener;


    public LinkageServiceBillsGroupRequest(){

    }
    public LinkageServiceBillsGroupRequest(String user_token,String status){
        this(user_token, status,null);
    }
    public LinkageServiceBillsGroupRequest(String user_token,String status,onLinkageServiceBillsGroupRequestListener listener){
        this.user_token = user_token;
        this.status = status;
        this.listener = listener;
    }

    public String getUser_token() {
        return user_token;
    }

    /**
     * This setter returns void, so unlike the listener setter it cannot be chained.
     */
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns this, so it can be chained after a constructor call.
     */
    public LinkageServiceBillsGroupRequest setOnLinkageServiceBillsGroupRequestListener(onLinkageServiceBillsGroupRequestListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "billingGoodsList/groupByStatus";
    }

    @Override
    public Map<String, String> getTextParams() {

        BridaTecHashMap txtParams = new BridaTecHashMap();

        //填充请求参数
        txtParams.put("user_token", user_token);
        txtParams.put("status", status);


        //填充非必选值
        if(requestParams != null){
            // Optional entries are merged after the required ones, so with ordinary map behaviour
            // a duplicate "user_token" or "status" here replaces them.
            txtParams.putAll(requestParams);
        }

        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(status, "status");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        // Null means no file parts are attached.
        return null;
    }

    @Override
    public void onRequestSuccess(String result) {
        // Without a listener the response is not parsed at all.
        if(listener != null){
            if("0".equals(FastJsonTools.get_code_or_msg_or_result(result,0))){
                // Only the result part of the reply (index 2) is parsed, and it is read as a JSON
                // list of LinkageServiceBillGroup objects.
                List<LinkageServiceBillGroup> billGroupList = FastJsonTools.createJsonToListBean(FastJsonTools.get_code_or_msg_or_result(result,2),LinkageServiceBillGroup.class);
                listener.onLinkageServiceBillsGroupSuccess(billGroupList);
            }else{
                // Index 0 is the server's code and index 1 its message, and both reach the
                // listener unchanged.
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
     * The success callback receives the grouped bills; errors use onRequestFailed inherited from
     * BridaTecBaseResponseListener.
     */
    public interface onLinkageServiceBillsGroupRequestListener extends BridaTecBaseResponseListener{
        void onLinkageServiceBillsGroupSuccess(List<LinkageServiceBillGroup> billGroupList);
    }
}
