/*
 * Runs SDK requests over HttpURLConnection and reports each outcome to a single client listener.
 * execute checks the request on the caller's thread, then a RequestTask builds the URL with
 * requestUrl. The request's runtime type picks a GET, a url-encoded POST, a multipart POST or a
 * file download, and the worker thread packs the status and body, or an ApiException, into a
 * Result. onPostExecute then fires exactly one of onLoadException, onLoadDone or onLoadFailed.
 * During a download, progress pairs go through publishProgress to the request's own progress
 * listener, not to the client listener.
 */
package com.bridatec.usersdk;

import android.os.AsyncTask;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecClinetListener;
import com.bridatec.usersdk.listener.BridaTecDownLoadRequestListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.listener.BridaTecRequestProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用户 SDK 的 HTTP 客户端。
 * <p>
 * execute 先做请求的 check()，再在后台线程发出请求，回调都在主线程：
 * 普通请求为 GET（参数在查询串），{@link BridaTecPostRequestListener} 为 POST（表单编码，有文件时为
 * multipart/form-data），{@link BridaTecDownLoadRequestListener} 为 GET 并把应答写入文件。
 * 方法名以 http 开头时即完整地址，否则接在 {@link VaneConstant#BASE_URL} 之后。
 * 2xx 应答交给 onLoadDone，其余状态码的应答体交给 onLoadFailed，网络异常和没有应答体的错误应答为 onLoadException（错误码 -2000）。
 */
public class VaneUserSdk {

    /** 网络异常的错误码 */
    public static final String ERROR_CODE_NETWORK = "-2000";

    /**
     * UTF-8 is used for form encoding, for multipart headers and text parts, and for decoding
     * every response body, error bodies included.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Timeouts are in milliseconds and open applies them to every connection; a timeout surfaces
     * as an IOException and so becomes an ApiException with ERROR_CODE_NETWORK.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * One listener is shared by all later execute calls and may be null; requests then still run,
     * but no client callback fires.
     */
    private BridaTecClinetListener clinetListener;

    /**
     * Only requests started after this call see the new listener, because each RequestTask copies
     * the reference when it is built.
     */
    public void setOnBridaTecClinetListener(BridaTecClinetListener listener) {
        this.clinetListener = listener;
    }

    /**
     * Because AsyncTask requires it, call this from the main thread. A failed check() is reported
     * synchronously through onLoadException, with no onLoadStart and no network work.
     */
    public void execute(BridaTecBaseRequestListener request) {
        try {
            request.check();
        } catch (ApiRuleException e) {
            if (clinetListener != null)
                clinetListener.onLoadException(e);
            return;
        }
        // THREAD_POOL_EXECUTOR runs requests in parallel instead of queuing them on AsyncTask's
        // serial default, so callbacks for different requests may arrive in any order.
        new RequestTask(request, clinetListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 一次请求的结果：HTTP 状态码与应答文本，或异常 */
    private static class Result {
        /**
         * Stays 0 when an IOException hits before a response code was read; exception is then set
         * and is checked first, so the 0 never reaches a callback.
         */
        int status;
        /**
         * Holds the response text for ordinary requests, the absolute file path for a successful
         * download, and an empty string when the error stream is null.
         */
        String body;
        /**
         * When non-null, onLoadException wins whatever the status is.
         */
        ApiException exception;
    }

    /**
     * Progress values come in pairs (bytes so far, total), and only download publishes them.
     */
    private static class RequestTask extends AsyncTask<Void, Integer, Result> {
        private final BridaTecBaseRequestListener request;
        private final BridaTecClinetListener listener;
        /**
         * Non-null only for download requests. It is read once in the constructor, so
         * onProgressUpdate needs no type check.
         */
        private BridaTecRequestProgressListener progressListener;

        RequestTask(BridaTecBaseRequestListener request, BridaTecClinetListener listener) {
            this.request = request;
            this.listener = listener;
            if (request instanceof BridaTecDownLoadRequestListener)
                progressListener = ((BridaTecDownLoadRequestListener) request).getProgressListener();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onLoadStart();
        }

        @Override
        protected Result doInBackground(Void... params) {
            // Every path returns this Result; exceptions other than IOException are not caught
            // here.
            Result result = new Result();
            HttpURLConnection conn = null;
            try {
                String url = requestUrl(request.getApiMethodName());
                Map<String, String> textParams = request.getTextParams();
                // The method is chosen by the request's type, not by whether it has parameters, so
                // a POST request with no params still sends an empty form body.
                if (request instanceof BridaTecPostRequestListener) {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    Map<String, FileItem> fileParams = ((BridaTecPostRequestListener) request).getFileParams();
                    byte[] body;
                    // Multipart is used only when at least one file value is non-null; a map that
                    // holds only nulls falls back to the url-encoded form.
                    if (hasFiles(fileParams)) {
                        // The boundary is the hex of nanoTime, so it differs per request; for
                        // example, nanoTime 255 gives "----BridaTecff".
                        String boundary = "----BridaTec" + Long.toHexString(System.nanoTime());
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        body = multipart(boundary, textParams, fileParams);
                    } else {
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded;charset=" + CHARSET);
                        body = encode(textParams).getBytes(CHARSET);
                    }
                    // The whole body is built in memory first, so its exact length is known;
                    // fixed-length streaming then sends Content-Length and stops the connection
                    // from buffering the body a second time.
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                } else {
                    String query = encode(textParams);
                    // An empty query leaves the URL untouched; otherwise it is joined with '&' if
                    // the URL already has a query, so "a/b?x=1" plus "y=2" gives "a/b?x=1&y=2".
                    if (query.length() > 0)
                        url += (url.indexOf('?') < 0 ? "?" : "&") + query;
                    conn = open(url);
                    conn.setRequestMethod("GET");
                }
                // getResponseCode sends the request and blocks until the status line arrives; for
                // POST, the body has already been written and closed by this point.
                result.status = conn.getResponseCode();
                boolean ok = result.status >= 200 && result.status < 300;
                // Only a 2xx response of a download request is written to a file; a download's
                // error response is read as text like any other.
                if (ok && request instanceof BridaTecDownLoadRequestListener) {
                    result.body = download(conn, (BridaTecDownLoadRequestListener) request);
                } else {
                    // getErrorStream can return null when the error response has no body, hence
                    // the empty-string fallback.
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    result.body = in == null ? "" : new String(readAll(in), CHARSET);
                    // An error response with a blank body becomes an exception instead of a
                    // failure; for example, a 404 with no body gives ApiException("-2000", "HTTP
                    // 404") and onLoadException, not onLoadFailed("").
                    if (!ok && result.body.trim().isEmpty())
                        result.exception = new ApiException(ERROR_CODE_NETWORK, "HTTP " + result.status);
                }
            } catch (IOException e) {
                // String.valueOf turns a null message into the text "null", so the ApiException
                // never gets a null message.
                result.exception = new ApiException(ERROR_CODE_NETWORK, String.valueOf(e.getMessage()));
            } finally {
                // Runs even when reading fails. The body has already been fully copied to memory
                // or to the file before this point.
                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of bytes written so far and values[1] is the total.
            if (progressListener != null)
                progressListener.onProgressUpdate(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Result result) {
            // With no listener the finished Result is simply dropped.
            if (listener == null)
                return;
            // The order matters: an exception outranks the status, and a 2xx status with no
            // exception is the only route to onLoadDone.
            if (result.exception != null) {
                listener.onLoadException(result.exception);
            } else if (result.status >= 200 && result.status < 300) {
                listener.onLoadDone(result.body);
            } else {
                listener.onLoadFailed(result.body);
            }
        }

        /** 把应答写入 getFilePath()/getFileName()，返回文件的绝对路径 */
        private String download(HttpURLConnection conn, BridaTecDownLoadRequestListener req) throws IOException {
            // The file path is getFilePath() joined with getFileName(); an existing file there is
            // overwritten.
            File file = new File(req.getFilePath(), req.getFileName());
            File dir = file.getParentFile();
            // Missing parent directories are created first so that FileOutputStream can open the
            // file.
            if (dir != null && !dir.exists())
                dir.mkdirs();
            // getContentLengthLong returns -1 when the length is unknown. The value is clamped to
            // the int range, so 5 GB becomes Integer.MAX_VALUE while -1 stays -1.
            long length = conn.getContentLengthLong();
            int max = length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) length;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int cur = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    cur += n;
                    // When the total is unknown (max is -1), the total reported is the bytes so
                    // far; after the first 8192-byte read the listener sees (8192, 8192).
                    publishProgress(cur, max < 0 ? cur : max);
                }
                // An empty body still reports (0, 0) once, so the listener gets at least one
                // update.
                if (cur == 0)
                    publishProgress(0, 0);
            } finally {
                out.close();
                in.close();
            }
            // This absolute path becomes Result.body and is what onLoadDone receives.
            return file.getAbsolutePath();
        }
    }

    static String requestUrl(String apiMethodName) {
        if (apiMethodName.startsWith("http://") || apiMethodName.startsWith("https://"))
            return apiMethodName;
        return VaneConstant.BASE_URL + apiMethodName;
    }

    /**
     * Caching is turned off, so every request goes to the server.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Returns true as soon as any value is non-null; a null or all-null map gives false.
     */
    private static boolean hasFiles(Map<String, FileItem> fileParams) {
        if (fileParams == null)
            return false;
        for (FileItem item : fileParams.values()) {
            if (item != null)
                return true;
        }
        return false;
    }

    /** application/x-www-form-urlencoded 编码；null 值作空串发送 */
    static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null)
            return "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null)
                continue;
            // The '&' is written only between kept pairs, and null-key entries are skipped before
            // this check, so the result has no leading or doubled separator.
            if (sb.length() > 0)
                sb.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(value, CHARSET));
        }
        return sb.toString();
    }

    /**
     * Text parts come first, then file parts, then the closing "--boundary--". Each part is
     * "--boundary", CRLF, headers, a blank line, the content and a CRLF. The caller must pass a
     * non-null fileParams, which is only done after hasFiles returns true.
     */
    private static byte[] multipart(String boundary, Map<String, String> textParams,
                                    Map<String, FileItem> fileParams) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (textParams != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                if (entry.getKey() == null)
                    continue;
                String value = entry.getValue() == null ? "" : entry.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                out.write(value.getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
        }
        for (Map.Entry<String, FileItem> entry : fileParams.entrySet()) {
            FileItem item = entry.getValue();
            // Null file entries are skipped, just as hasFiles ignores them.
            if (item == null)
                continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + item.getFileName() + "\"\r\nContent-Type: " + item.getMimeType()
                    + "\r\n\r\n").getBytes(CHARSET));
            // The file bytes from getContent are written raw, with no encoding.
            out.write(item.getContent());
            out.write("\r\n".getBytes(CHARSET));
        }
        // The trailing "--" marks the end of the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end into memory and always closes it, even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
