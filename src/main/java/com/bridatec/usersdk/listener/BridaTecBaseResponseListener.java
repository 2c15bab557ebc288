package com.bridatec.usersdk.listener;

import com.bridatec.usersdk.exception.ApiException;

/**
 * 接收返回数据时的监听
 */

public interface BridaTecBaseResponseListener {

    /**
     * 开始请求
     */
    void onRequestStart();

    /**
     * 请求发生异常
     */
    void onRequestException(ApiException e);

    /**
     * 请求发生失败
     */
    void onRequestFailed(String errCode, String errMsg);

}
