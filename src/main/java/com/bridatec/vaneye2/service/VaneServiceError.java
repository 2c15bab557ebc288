/*
 * Integer codes for gateway operations, endpoint operations and Wi-Fi configuration results, with
 * 0 meaning success. The values are not sequential, so compare against the named constants rather
 * than ranges.
 */
package com.bridatec.vaneye2.service;

public interface VaneServiceError {
    int SUCCESS = 0;

    // gateway
    int GATEWAY_CONNECT_FAILED = 3;
    int GATEWAY_HELLO_FAILED = 5;
    int GATEWAY_BYBE_FAILED = 7;
    int GATEWAY_UPDATE_FAILED = 9;
    int GATEWAY_DENY = 13;
    int GATEWAY_UPGRADE_FAILED = 25;
    int GATEWAY_WIFI_SET_FAILED = 30;
    int GATEWAY_BUSY = 1003;
    int GATEWAY_UNKNOW = 1002;

    int WIFI_DISABLED = 1999;
    int TIMEOUT = 1001;

    // endpoint
    int ENDPOINT_ADD_FAILED = 15;
    int ENDPOINT_UPDATE_FAILED = 17;
    int ENDPOINT_REMOVE_FAILED = 19;
    int ENDPOINT_ADDALL_START_FAILED = 32;
    int ENDPOINT_ADDALL_STOP_FAILED = 34;
    /**
     * Codes like this one and ENDPOINT_ADDALL_START are notifications, not failures.
     */
    int ENDPOINT_NEW_NOTIFY = 36;
    int ENDPOINT_ADDALL_START = 31;
    int ENDPOINT_ADDALL_STOP_NOTIFY = 35;;

    int WIFICONFIG_SUCCESS = 26;
    int WIFICONFIG_FAILED = 27;
    int WIFICONFIG_STOPED = 28;
}
