/*
 * Builds the URLs for weather and PM2.5 lookups and fetches each one with a plain GET, returning
 * the body as a single string. Both public methods return null for empty input and otherwise
 * delegate to getData. getData catches every exception and returns an empty string, so callers
 * must treat null and empty as the same failure.
 */
package com.lannoza.common.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpClient {

	/** Weather server (setting lannoza.weather.host); by default the cloud stand-in on this machine. */
	public static String WEATHER_HOST = System.getProperty("lannoza.weather.host", "http://127.0.0.1:18080/");

	/** PM2.5 server (setting lannoza.pm25.host); by default the cloud stand-in on this machine. */
	public static String PM25_HOST = System.getProperty("lannoza.pm25.host", "http://127.0.0.1:18080/");

	/**
	 * 获取城市天气数据
	 * 
	 * @param cityId
	 *            城市标识
	 * @return 天气数据
	 */
	public static String getCityWeatherInfo(String cityId) {
		if (TextUtils.isEmpty(cityId)) {
			return null;
		} else {
			// No separator is added after the host, so the host value must end in "/". For
			// example, cityId "101" gives WEATHER_HOST + "data/cityinfo/101.html".
			String url = WEATHER_HOST + "data/cityinfo/" + cityId
					+ ".html";
			return getData(url);
		}
	}
	
	/**
	 * 获取空气质量数据
	 * @param city 城市名
	 * @throws UnsupportedEncodingException 
	 */
	public static String getCityPM(String city) throws UnsupportedEncodingException {
		if (TextUtils.isEmpty(city)) {
			return null;
		} else {
			// The city name is URL-encoded as UTF-8, which is the only source of the declared
			// UnsupportedEncodingException.
			String url = PM25_HOST + "api/querys/pm2_5.json?token=YOUR_PM25_TOKEN&city="+URLEncoder.encode(city, "UTF-8");
			return getData(url);
		}
	}

	private static String getData(String url) {
		String jsonData = "";
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			URL requestURL = new URL(url);
			connection = (HttpURLConnection) requestURL.openConnection();
			in = new InputStreamReader(connection.getInputStream());
			// No charset is given to the InputStreamReader, so the body is decoded with the
			// platform default.
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// readLine drops line breaks, so a multi-line body is joined into one string with no
			// separators.
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			jsonData = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both cleanups run in finally, so they happen whether the read succeeded or threw.
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonData;
	}
}
