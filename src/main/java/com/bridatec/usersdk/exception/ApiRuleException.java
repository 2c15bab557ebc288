/*
 * Signals a broken request parameter rule, carrying an error code and message up to ApiException.
 */
package com.bridatec.usersdk.exception;

/**
 * API 参数异常
 *
 */

public class ApiRuleException extends ApiException {
    private static final long serialVersionUID = 2890782503952126124L;

    public ApiRuleException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
