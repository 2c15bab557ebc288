/*
 * Sends one HTTP GET or POST request with Basic authentication on its own thread and reports the
 * outcome through a callback tagged with a caller-chosen command type. initWithArgs must be called
 * before start(): it opens the connection, sets timeouts and the Authorization header, and for
 * POST writes the body. run() then reads the status code and body and turns the status into
 * onSuccess or an ErrorEnum ordinal passed to onFailed. The connection field is the state shared
 * between the two steps.
 */
package com.seltalin.omnicfglib.utils;

import android.util.Base64;

import com.seltalin.omnicfglib.contants.ErrorEnum;
import com.seltalin.omnicfglib.interfaces.IHttpRequestCallback;
import com.seltalin.omnicfglib.system.DebugMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsynHttpRequest extends Thread {

	/**
	 * Accepted values for requestType in initWithArgs; any other value sets no method and writes
	 * no body, leaving HttpURLConnection at its GET default.
	 */
	public static final int HTTP_METHOD_GET = 0;
	public static final int HTTP_METHOD_POST = 1;
	private IHttpRequestCallback callback;
	private HttpURLConnection urlConnection;
	/**
	 * Passed back unchanged in every callback so one callback object can tell its requests apart.
	 */
	private int cmdType;

	public AsynHttpRequest(IHttpRequestCallback cb) {
		this.callback = cb;
	}

	/**
	 * 设置包含身份校验信息的请求参数。
	 * 
	 * @param sUrl
	 *            url
	 * @param username
	 *            登陆名
	 * @param password
	 *            登陆密码
	 * @param type
	 *            命令类型
	 */
	public void initWithArgs(String username, String password, String sUrl, int type, int requestType, String urlParams) {
		// IOExceptions from opening or writing are only printed, so the caller gets no signal
		// here; cmdType is still stored after the try.
		try {
			URL url = new URL(sUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A connect over 10 s or a read stall over 5 s surfaces in run() as an IOException and
			// then as ERROR_UNKNOWN.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(5000);

			// 请求头必须在写入POST数据（建立连接）之前设置
			String auth = username + ":" + password;
			// NO_WRAP keeps the Base64 text on one line, because a line break would split the
			// header value; getBytes uses the platform default charset.
			String encodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			urlConnection.setRequestProperty("Authorization", "Basic " + encodedAuth);

			if (requestType == HTTP_METHOD_GET) {
				urlConnection.setRequestMethod("GET");
			} else if (requestType == HTTP_METHOD_POST) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				// getOutputStream connects, so the headers above must already be set; writeBytes
				// keeps only the low byte of each char, so urlParams must be single-byte text.
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.writeBytes(urlParams);
				wr.flush();
				wr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.cmdType = type;
	}

	@Override
	public void run() {
		super.run();

		// Stays 0 only when getResponseCode throws, and that case is routed to onFailed through
		// isSuccess.
		int response = 0;
		boolean isSuccess = true;
		try {
			response = urlConnection.getResponseCode();
		} catch (IOException e) {
			DebugMessage.getInstance().debug("Http Command Failed(IOException): " + urlConnection.getURL(), 2);
			isSuccess = false;
			e.printStackTrace();
		}

		if (!isSuccess) {
			// Error codes are ErrorEnum ordinals, so reordering the enum constants changes the
			// numbers callbacks receive.
			callback.onFailed(cmdType, ErrorEnum.ERROR_UNKNOWN.ordinal());
		} else {
			try {
				// For status 400 and above the body comes from the error stream; a null stream
				// becomes an empty one, so sRet is "".
				InputStream stream = response >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
				if (stream == null)
					stream = new ByteArrayInputStream(new byte[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(stream));
				String inputLine;
				StringBuilder stringBuilder = new StringBuilder();
				// readLine drops line terminators, so a body "a\nb" is delivered as "ab".
				while ((inputLine = in.readLine()) != null)
					stringBuilder.append(inputLine);
				in.close();

				String sRet = stringBuilder.toString();

				// Only 200 counts as success; 201 or 204, for example, fall to the default branch
				// and report ERROR_UNKNOWN.
				switch (response) {
				case 200: {
					callback.onSuccess(cmdType, sRet);
					break;
				}

				case 401: {
					callback.onFailed(cmdType, ErrorEnum.ERROR_AUTH.ordinal());
					break;
				}
				case 404: {
					callback.onFailed(cmdType, ErrorEnum.ERROR_WRONGDEVICE.ordinal());
					break;
				}
				default:
					callback.onFailed(cmdType, ErrorEnum.ERROR_UNKNOWN.ordinal());
					break;
				}
				// The body is logged after the callback has already run.
				DebugMessage.getInstance().debug(sRet, 2);
			} catch (IOException e) {
				e.printStackTrace();
				callback.onFailed(cmdType, ErrorEnum.ERROR_UNKNOWN.ordinal());
			} finally {
				// Disconnect runs after the callback on both the normal and the read-failure
				// paths; its own errors are only printed.
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
