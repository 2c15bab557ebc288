/*
 * Builds the bonus-point conversion call. getApiMethodName gives the endpoint under
 * VaneConstant.MICRO_SERVICE, getTextParams sends only the requestParams the caller set, and check
 * performs no validation. The object is its own request listener, so the response string comes
 * back to onRequestSuccess, which parses it and reports to the stored listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.BonusCoversion;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 积分兑换
 */
public class LinkageServiceBonusCoversionRequest extends BaseRequest
        implements
            BridaTecBaseRequestListener {

    /**
     * Receives the parsed result or the failure. While it is null, onRequestSuccess drops the
     * response entirely.
     */
    private onLinkageServiceBonusCoversionRequestListener listener;

    public LinkageServiceBonusCoversionRequest() {
    }

    public LinkageServiceBonusCoversionRequest(
            onLinkageServiceBonusCoversionRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this so the listener can be set in a chain after the no-argument constructor.
     */
    public LinkageServiceBonusCoversionRequest setListener(
            onLinkageServiceBonusCoversionRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.MICRO_SERVICE
                + "bonuspointoperation/bonusCoversion";
    }

    @Override
    public Map<String, String> getTextParams() {
        // There are no fixed fields here, so when requestParams is null the map sent is empty.
        BridaTecHashMap txtParams = new BridaTecHashMap();
        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    /**
     * Left empty, so no parameter is required before the call.
     */
    @Override
    public void check() throws ApiRuleException {

    }

    public interface onLinkageServiceBonusCoversionRequestListener
            extends
                BridaTecBaseResponseListener {
        void onLinkageServiceBonusCoversionSuccess(
                BonusCoversion bonusCoversion);
    }

    @Override
    public void onRequestSuccess(String content) {
        if (listener != null) {
            // Envelope index 0 is the status code, and only the string "0" counts as success. In
            // that case the index 2 result part is parsed into a BonusCoversion.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
                listener.onLinkageServiceBonusCoversionSuccess(FastJsonTools
                        .createJsonBean(FastJsonTools
                                .get_code_or_msg_or_result(content, 2),
                                BonusCoversion.class));
            } else {
                // Any other code, including a missing one, sends the index 0 code and the index 1
                // message to onRequestFailed.
                listener.onRequestFailed(FastJsonTools
                        .get_code_or_msg_or_result(content, 0),
                        FastJsonTools.get_code_or_msg_or_result(content, 1));
            }
        }
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }
}
