/*
 * A checked exception that carries the error code and the message separately, while the base
 * exception's message joins them.
 */
package com.bridatec.usersdk.exception;

/**
 * API 异常：错误码（数字字符串，如 "-2000" 网络异常）与错误信息
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = -238091758285157331L;

    private String errorCode;
    private String msg;

    public ApiException(String errCode, String errMsg) {
        // For example, code "-2000" with message "timeout" gives getMessage() "-2000:timeout",
        // while getErrorCode() and getMsg() return the two parts.
        super(errCode + ":" + errMsg);
        this.errorCode = errCode;
        this.msg = errMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
