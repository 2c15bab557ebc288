/*
 * Static helpers: one sends a JSON POST and reads the whole reply as text, the other hashes text
 * to hex.
 */
package com.bridatec.vaneye2.gasmeter.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Plain HTTP and hashing helpers of the gas meter service.
 */
public class HttpRequest {

	/** Posts the parameters as a JSON body and returns the answer's text. */
	public static String sendPostRequest(String url, JSONObject params, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Ten seconds each to connect and to read; hitting either limit ends the call with an
			// exception.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The same charset encodes the body here and decodes the reply below.
			conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes(charset));
			out.close();
			// HttpURLConnection throws here for an error status, so only successful replies are
			// returned.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString(charset);
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			conn.disconnect();
		}
	}

	/** MD5 of the text as 32 lower-case hex digits. */
	public static String string2MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value 0 to 255, so each byte prints as exactly two
				// digits, e.g. 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
