/*
 * Names the kinds of outcome a request can end in.
 */
package com.seltalin.omnicfglib.contants;

public enum ErrorEnum {
    ERROR_NONE,
    ERROR_AUTH,
    ERROR_WRONGDEVICE,
    ERROR_HTTP_EXCEPTION,
    ERROR_HTTP_IOEXCEPTION,
    ERROR_UNKNOWN
}
