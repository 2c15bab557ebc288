/*
 * Holds proxy credentials and turns the username and password into a value for an HTTP Basic
 * Authorization header.
 */
package com.taobao.android.http;

import android.util.Base64;

import java.net.Proxy;

/**
 * 基础认证  代理访问配置
 */
public class BasicAuth {

    public Proxy proxy;
    public String username;
    public String password;

    public String basicAuthHeader() {
        StringBuilder authBuilder = new StringBuilder(32);
        // A null username or password is appended as the text null rather than skipped.
        authBuilder.append(username).append(":").append(password);

        //编码
        String encoded = Base64.encodeToString(authBuilder.toString().getBytes(), Base64.NO_WRAP);

        StringBuilder builder = new StringBuilder(64);
        builder.append("Basic ").append(encoded);

        return builder.toString();
    }

}
