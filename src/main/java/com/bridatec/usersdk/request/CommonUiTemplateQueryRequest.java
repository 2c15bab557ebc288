/*
 * Queries the UI template entries for one info_id by posting to "conf/list_ui_info". The success
 * body is read through FastJsonTools. When the status at index 0 equals "0", the result at index 2
 * is parsed into a CommonUi list and passed to the listener. Otherwise the values at index 0 and 1
 * are reported as a failure. The request object is also its own request listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.ui.template.CommonUi;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

public class CommonUiTemplateQueryRequest extends BaseRequest implements BridaTecPostRequestListener {

    /**
     * The only built-in text parameter; check() rejects it when empty.
     */
    private String info_id;
    private onCommonUiTemplateQueryRequestListener listener;

    public CommonUiTemplateQueryRequest() {
        super();
    }

    public CommonUiTemplateQueryRequest(String info_id) {
        this(info_id,null);
    }

    public CommonUiTemplateQueryRequest(String info_id, onCommonUiTemplateQueryRequestListener listener) {
        this.info_id = info_id;
        this.listener = listener;
    }

    public interface onCommonUiTemplateQueryRequestListener extends BridaTecBaseResponseListener {
        void onCommonUiTemplateQuerySuccess(List<CommonUi> commonUis);
    }

    public String getInfo_id() {
        return info_id;
    }

    public CommonUiTemplateQueryRequest setInfo_id(String info_id) {
        this.info_id = info_id;
        return this;
    }

    public CommonUiTemplateQueryRequest setListener(onCommonUiTemplateQueryRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "conf/list_ui_info";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Sets info_id first, then merges any extra parameters added through
        // putOtherTextRequestParam.
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("info_id", info_id);
        if(requestParams!=null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(info_id, "info_id");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        // No file parts are sent with this request.
        return null;
    }

    @Override
    public void onRequestSuccess(String data) {
        // Without a listener the body is not parsed at all.
        if(listener!=null){
            String code = FastJsonTools.get_code_or_msg_or_result(data,0);
            // Compared as a string, so only a status of exactly "0" counts as success.
            if("0".equals(code)){
                List<CommonUi> commonUiList = FastJsonTools.createJsonToListBean(FastJsonTools.get_code_or_msg_or_result(data,2),CommonUi.class);
                listener.onCommonUiTemplateQuerySuccess(commonUiList);
            }else{
                listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(data,0), FastJsonTools.get_code_or_msg_or_result(data,1));
            }
        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        // The request itself describes the call (method name, parameters, check), so it is
        // returned here for BaseRequest to hand to sdk.execute.
        return this;
    }
}
