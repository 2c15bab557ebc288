/*
 * Describes one outgoing HTTP request: a nested builder collects the URL, method, timeouts,
 * referer and cookie, and the private constructor copies them and then folds the encoded
 * parameters into either the URL or a form body. Callers read the settings through getters and
 * stream any body with writeBody. When a redirect is followed, setUrlString replaces the URL and
 * counts the hop, and canRedirect stops after ten. Timeout defaults and the retry ceiling are
 * static and shared by every request.
 */
package com.taobao.android.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * http 请求
 */
public class HttpRequest2 {

    /**
     * Only GET and POST exist, and toString yields the upper-case method name.
     */
    public enum Method2 {
        GET("GET"), POST("POST");
        private String label;

        Method2(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
    private URL url;

    private Method2 method = Method2.GET;
    private Map<String, String> headers;
    private Map<String, String> params;
    private RequestBody requestBody;
    private boolean followRedirects = true;
    private boolean useCache = true;

    private String urlString;
    private String resolvedUrl;
    private int redirectCount = 0;
    private String charset;
    //默认请求头
    private String userAgent;

    //超时设置
    private int connectTimeout = 0;
    private int readTimeout = 0;

    private int retryCount = 0; // 失败重试请求次数

    private String referer;
    private String cookie;

    /**
     * The builder's field initializers read these, so each builder starts with 15000 ms timeouts,
     * and the constructor always overwrites the request's zero defaults.
     */
    private static int defaultConnectTimeout = 15*1000; //默认超时
    private static int defaultReadTimeout = 15*1000;
    /**
     * Shared by all requests, unlike retryCount, which is per request and settable.
     */
    private static int maxRetries = 1;

    /**
     * Fields without a setter here keep their initial values, so a built request is GET, follows
     * redirects and uses the default timeouts.
     */
    public static class HttpRequestBuilder {
        private String url;
        private Method2 method = Method2.GET;
        private Map<String, String> headers;
        private Map<String, String> params;
        private RequestBody body;
        private String charset;

        private boolean followRedirects = true;
        private boolean useCache = true;
        private String userAgent;
        private int connectTimeout = defaultConnectTimeout;
        private int readTimeout = defaultReadTimeout;
        private int retryCount = 0;
        private String referer;
        private String cookie;

        public HttpRequestBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest2 build() {
            return new HttpRequest2(this);
        }

        public HttpRequestBuilder withReferer(String referer) {
            this.referer = referer;
            return this;
        }

        public HttpRequestBuilder withCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }
    }

    private HttpRequest2(HttpRequestBuilder builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        this.params = builder.params;
        this.requestBody = builder.body;
        this.charset = builder.charset;
        this.followRedirects = builder.followRedirects;
        this.useCache = builder.useCache;

        this.urlString = builder.url;
        this.userAgent = builder.userAgent;

        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.retryCount = builder.retryCount;

        this.referer = builder.referer;
        this.cookie = builder.cookie;

        // Runs only here, so the query string or form body is fixed at construction.
        appendQuery();
    }

    private String appendQuery() {
        String query = ParamEncoder.encode(params, getCharset());
        String url = this.urlString;
        if (!TextUtils.isEmpty(query)) {
            // A GET, or a POST that already has a body, carries the parameters in the query
            // string, while a POST without a body sends them as a form body instead.
            if (method == Method2.GET || (method == Method2.POST && requestBody != null)) {
                StringBuilder builder = new StringBuilder(url);
                // Example with query b=2: /p becomes /p?b=2, /p?a=1 becomes /p?a=1&b=2, and a URL
                // already ending in & gets no extra separator.
                if (builder.indexOf("?") == -1) {
                    builder.append('?');
                } else {
                    if (url.charAt(url.length() - 1) != '&') {
                        builder.append('&');
                    }
                }
                url = builder.append(query).toString();
            } else {
                try {
                    // The encoded query bytes become the body, and the Content-Type header
                    // declares form encoding in the same charset.
                    requestBody = new ByteArrayBody(query.getBytes(getCharset()));
                    // use POST form parameter
                    getHeaders().put("Content-Type", "application/x-www-form-urlencoded; charset=" + getCharset());
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        this.urlString = url;

        return url;
    }

    //写入请求体
    public int writeBody(OutputStream out) throws IOException {
        // Returns the count reported by the body's writeTo, or 0 when there is no body.
        return requestBody != null ? requestBody.writeTo(out) : 0;
    }


    public String getUrlString() {
        return urlString;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Used for redirects: it resets url and resolvedUrl to null and counts one more hop toward the
     * limit in canRedirect.
     */
    public void setUrlString(String urlString) {
        this.urlString = urlString;
        this.url = null;
        this.resolvedUrl = null;
        redirectCount++;
    }

    public void addHeader(String key, String value) {

        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    public boolean canRedirect() {
        // Allows ten setUrlString calls: at count 9 it returns true, and after the tenth call the
        // count is 10 and it returns false.
        return redirectCount < 10;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    public Method2 getMethod() {
        return method;
    }

    /**
     * Creates the map on first use, so callers and appendQuery can add entries without a null
     * check.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    public String getCharset() { //UTF-8
        // This name feeds both parameter encoding and the form Content-Type.
        return this.charset != null ? this.charset : "UTF-8";
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getReferer() {
        return referer;
    }

    public String getCookie() {
        return cookie;
    }
}
