/*
 * Static helpers shared by the strategy tests. signIn registers a fresh mobile number with the
 * StandIns server and stores the returned token in AccountSP and UserFunction. get sends a plain
 * GET to StandIns.BASE_URL and returns the body as text, even for error statuses. await runs the
 * Robolectric main looper until a condition holds. Tests call signIn first, then use await to let
 * the app's callbacks run and get to read back what the app saved.
 */
package com.bridatec.vaneye2.strategy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test helper: a signed-in account on the cloud stand-in, reading what the stand-in keeps, and
 * waiting for the app's requests to come back.
 */
public final class CloudSession {

	/**
	 * Seeded from the clock so numbers differ between runs, and incremented on each sign-in so
	 * every test gets its own account.
	 */
	private static int next = (int) (System.nanoTime() % 1000000);

	private CloudSession() {
	}

	/** Signs a new account in (by SMS code) and hands its token to the app, as sign-in does. */
	public static String signIn(Context context) throws Exception {
		StandIns.start();
		// "139" followed by eight digits; for example, next = 42 gives 13900000042, and the modulo
		// keeps it at eight digits as next grows.
		String mobile = "139" + String.format("%08d", next++ % 100000000);
		get("user/get_mobile_checknum?user_mobile_num=" + mobile);
		// The check code is read back from the server's standin/code endpoint and then exchanged
		// for a token at quick_login.
		String code = JSON.parseObject(get("standin/code?to=" + mobile)).getString("code");
		String token = JSON.parseObject(get("user/quick_login?user_mobile_num=" + mobile + "&user_mobile_checknum=" + code))
				.getString("user_token");
		AccountSP.getInstance(context).putToken(token);
		// as the main screen does once signed in
		UserFunction.getInstance(context).setToken(token);
		return token;
	}

	public static String get(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandIns.BASE_URL + pathAndQuery).openConnection();
		// A status of 400 or above reads the error stream, so callers get the error body as text
		// rather than an exception; a null stream yields an empty string.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		c.disconnect();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Runs the main looper until the condition holds (the app's requests answer on it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Sixty seconds in total, polled roughly every 20 ms.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Idling runs callbacks posted to the main looper; without it, conditions that depend
			// on the app's responses would never change.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle, so work posted just as the condition became true has run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
