/*
 * execute validates a request and queues it on a cached thread pool, so several requests run at
 * once. load does the HTTP exchange and fills the response, and the results go back through a
 * Handler on the main looper. A listener therefore gets onLoadStart on the caller's thread, then
 * onLoadDone, onLoadError or onLoadException on the main thread. Key, secret and base address are
 * static and set together by sdkInit.
 */
package com.bridatec.datasdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.listener.VaneDownLoadRequestListener;
import com.bridatec.datasdk.api.listener.VaneHttpClientListener;
import com.bridatec.datasdk.api.listener.VaneProgressRequestListener;
import com.bridatec.datasdk.api.listener.VaneUploadRequestListener;
import com.bridatec.datasdk.api.response.DPDataByNameResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends data requests over HTTP. Each request is a POST to getRequestUrl() + getApiMethodName():
 * the text parameters form-encoded, or, for an upload, as multipart/form-data parts together with
 * its files. A 200 answer is a success; any other status carries an error body
 * {"error_code","error"} (or {"code","msg"}). Callbacks arrive on the main thread.
 */
public class VaneHttpClient {

	private static final String TAG = "VaneHttpClient";

	/**
	 * Base address of the data API; dataSdkInit sets it.
	 */
	public static String baseUrl;

	/**
	 * Static, so one sdkInit call sets the key and secret for every client in the process.
	 */
	static String developerKey;

	static String developerSecret;

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Created on the first execute and again after shutdown; the synchronized execute and shutdown
	 * guard it.
	 */
	private ExecutorService executor;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void sdkInit(String url, String key, String secret, boolean logEnable) {
		baseUrl = url;
		developerKey = key;
		developerSecret = secret;
		LogUtil.setLogEnable(logEnable);
	}

	/**
	 * Checks the request and starts it; a failed check throws before any callback.
	 */
	public synchronized void execute(final VaneDataSdkBaseRequestListener<?> request, final VaneHttpClientListener listener)
			throws ApiRuleException, InstantiationException, IllegalAccessException {
		request.check();
		// The response class needs an accessible no-argument constructor; otherwise newInstance
		// throws and execute fails on the caller's thread.
		final VaneDataSdkBaseResponse response = request.getResponseClass().newInstance();
		// The parameters are taken at execute time, and load later sends this same map.
		response.setParams(request.getTextParams());
		response.setApiMethodName(request.getApiMethodName());
		response.parserRequest((VaneDataSdkBaseRequest) request);
		listener.onLoadStart(response);
		// A client used after shutdown gets a fresh pool rather than a rejected task.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				load(request, response, listener);
			}
		});
	}

	/**
	 * Stops all running requests; their listeners get no further callback.
	 */
	public synchronized void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private void load(VaneDataSdkBaseRequestListener<?> request, final VaneDataSdkBaseResponse response,
			final VaneHttpClientListener listener) {
		// Plain concatenation, so the base address must end with whatever separator the method
		// names expect.
		String url = request.getRequestUrl() + request.getApiMethodName();
		HttpURLConnection conn = null;
		try {
			LogUtil.d(TAG, "POST " + url + " " + response.getParams());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Upload requests send their text params and files as multipart; all other requests
			// send only the form-encoded text params.
			if (request instanceof VaneUploadRequestListener) {
				writeMultipart(conn, response.getParams(), ((VaneUploadRequestListener<?>) request).getFileParams());
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(formEncode(response.getParams()).getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Only 200 counts as success. Any other status, 201 or 204 included, goes to
			// onLoadError with its parsed error body.
			if (status != HttpURLConnection.HTTP_OK) {
				InputStream err = conn.getErrorStream();
				String body = err == null ? "" : new String(readAll(err, -1, null), "UTF-8");
				setError(response, String.valueOf(status), body);
				post(listener, response, false);
				return;
			}
			InputStream in = conn.getInputStream();
			// A download reads the whole body into memory, then writes it to
			// getFilePath()/getFileName(), creating missing parent folders. The response data
			// becomes the file's absolute path, and no parser runs.
			if (request instanceof VaneDownLoadRequestListener) {
				VaneDownLoadRequestListener<?> down = (VaneDownLoadRequestListener<?>) request;
				File file = new File(down.getFilePath(), down.getFileName());
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(readAll(in, conn.getContentLength(), down.getProgressListener()));
				} finally {
					out.close();
				}
				response.setRespData(file.getAbsolutePath());
			} else {
				byte[] body = readAll(in, -1, null);
				// Data point answers are kept as raw bytes and never parsed; every other answer is
				// decoded as UTF-8 and passed to parser.
				if (response instanceof DPLastDataResponse || response instanceof DPDataByNameResponse) {
					response.setRespData(body);
				} else {
					String text = new String(body, "UTF-8");
					response.setRespData(text);
					response.parser(text);
				}
			}
			// Set only after storing and parsing succeeded, so onLoadDone never sees a half-filled
			// response.
			response.setSuccess(true);
			post(listener, response, true);
		} catch (JSONException e) {
			LogUtil.e(TAG, "bad answer from " + url + ": " + e.getMessage());
			response.setError("-1008", "json 格式非法");
			post(listener, response, false);
		} catch (final IOException e) {
			LogUtil.e(TAG, "request " + url + " failed: " + e);
			response.setError("-1", String.valueOf(e.getMessage()));
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadException(response);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the final callback to the main thread: done true calls onLoadDone, false calls
	 * onLoadError.
	 */
	private void post(final VaneHttpClientListener listener, final VaneDataSdkBaseResponse response, final boolean done) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (done) {
					listener.onLoadDone(response);
				} else {
					listener.onLoadError(response);
				}
			}
		});
	}

	/**
	 * The code is taken from error_code, then code, then the HTTP status. The message comes from a
	 * non-empty description, then error, then msg, then the whole body. For example status 400
	 * with {"code":"E1","msg":"bad"} gives code E1 and message bad, and status 502 with the
	 * non-JSON body Bad Gateway gives code 502 and that text.
	 */
	private static void setError(VaneDataSdkBaseResponse response, String status, String body) {
		String code = status;
		String msg = body;
		try {
			JSONObject o = new JSONObject(body);
			code = o.optString("error_code", o.optString("code", status));
			msg = o.optString("description", "");
			if (TextUtils.isEmpty(msg)) {
				msg = o.optString("error", o.optString("msg", body));
			}
		} catch (JSONException e) {
			// a body that is no JSON is passed on as the message
		}
		// The raw body stays in respData whatever the parse gives.
		response.setRespData(body);
		response.setError(code, msg);
	}

	/**
	 * Null values are skipped, keys and values are URL-encoded as UTF-8, and pairs follow the
	 * map's iteration order. For example a = "x y" and b = null give a=x+y, and null or empty
	 * params give an empty body.
	 */
	static String formEncode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, String> params, Map<String, FileItem> files)
			throws IOException {
		String boundary = "----VaneDataSdk" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// Text parts come first, each labelled as UTF-8 plain text; null values are left out, as
		// in formEncode.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(e.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, FileItem> e : files.entrySet()) {
				FileItem item = e.getValue();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ item.getFileName() + "\"\r\nContent-Type: " + item.getMimeType() + "\r\n\r\n").getBytes("UTF-8"));
				// File bytes are read only now. An item whose file is missing still gets a part,
				// just with no content.
				byte[] content = item.getContent();
				if (content != null) {
					out.write(content);
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and always closes it. After each chunk it
	 * posts a progress callback to the main thread with the total (the content length, -1 when
	 * unknown) and the bytes read so far. With full reads of a 10000-byte body that is 4096, 8192
	 * and 10000.
	 */
	private static byte[] readAll(InputStream in, int total, VaneProgressRequestListener progress) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (progress != null) {
					final VaneProgressRequestListener p = progress;
					final int t = total;
					final int done = out.size();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							p.onProgressUpdate(t, done);
						}
					});
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
