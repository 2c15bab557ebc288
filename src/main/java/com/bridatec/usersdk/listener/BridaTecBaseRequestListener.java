/*
 * States what a request must expose: its target, its text parameters, and a check run before
 * sending.
 */
package com.bridatec.usersdk.listener;

import com.bridatec.usersdk.exception.ApiRuleException;

import java.util.Map;

/**
 * 请求时的监听器
 */

public interface BridaTecBaseRequestListener {

    String getApiMethodName();

    Map<String, String> getTextParams();

    void check() throws ApiRuleException;

}
