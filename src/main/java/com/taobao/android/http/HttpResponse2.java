/*
 * A plain holder for a response's status code, raw body bytes and header lists.
 */
package com.taobao.android.http;

import java.util.List;
import java.util.Map;

/**
 * 响应
 */
public class HttpResponse2 {
    public byte[] body; //请求响应
    public Map<String, List<String>> headers; //响应头
    public int statusCode;
}
