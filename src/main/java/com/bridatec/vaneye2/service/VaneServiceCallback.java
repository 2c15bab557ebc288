package com.bridatec.vaneye2.service;

import com.bridatec.configsdk.Gateway;

/**
 * Reports progress, the final gateway result, and wifi setup results for a gateway operation.
 */
public interface VaneServiceCallback {
    /**
     * 对外抛可monitor到的event
     * @param errno 事件
     * @param gateway 发生事件的gateway
     * @param msg 自描述
     */
    public void onContinue(int errno, Gateway gateway, String msg);

    public void onSuccess(Gateway gateway);

    /**
     * @param errno 错误
     * @param msg word
     */
    public void onFailed(int errno, String msg) ;

    /**
     * Passes the device MAC as a string.
     */
    public void onWifiConfigSuccess(String macString);
}
