/*
 * Finds which known city the device is in, then fetches weather and PM2.5 for a city. Each result
 * goes to a callback, and null stands for no match or failure. Location matching and the weather
 * lookup both use R.array.CityName, and the weather lookup reads R.array.CityCode at the same
 * index, so the two arrays must be kept in the same order. The weather and PM queries each start a
 * new thread for the blocking HTTP call. Their callbacks therefore run on that thread, except when
 * the input is empty, in which case the null result is delivered at once on the caller's thread.
 */
package com.lannoza.common.city;

import android.content.Context;
import android.text.TextUtils;

import com.lannoza.common.R;
import com.lannoza.common.utils.HttpClient;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询城市信息，包括温度和空气质量
 * 
 */
public class City {

	/**
	 * Used to read the city arrays and passed on to MyLocation.
	 */
	private Context context;

	public City(Context context) {
		this.context = context;
	}

	/**
	 * 查询所在位置城市
	 */
	public void queryLocation(final onReceiveLocationListener listener) {
		MyLocation location = new MyLocation(context);
		location.getMyLocation(new MyLocation.OnMyLocationListener() {

			@Override
			public void onMyLocation(String cityName) {
				String[] cityNames = context.getResources().getStringArray(
						R.array.CityName);
				// Matching is by substring, and the first entry in array order that is contained
				// in the reported name wins. An earlier, shorter entry can therefore shadow a
				// later one that also matches.
				for (int i = 0; i < cityNames.length; i++) {
					if (cityName.contains(cityNames[i])) {
						if (listener != null)
							listener.onReceiveLocation(cityNames[i]);
						return;
					}
				}
				// Reached only when no entry is contained in the reported name.
				if (listener != null)
					listener.onReceiveLocation(null);
			}
		});
	}

	/**
	 * 指定城市查询
	 */
	public void queryWether(String cityName,
			final onReceiveWeatherListener listener) {
		if (TextUtils.isEmpty(cityName)) {
			if (listener != null)
				listener.onReceiveWeather(null);
		} else {
			String[] cityNames = context.getResources().getStringArray(
					R.array.CityName);
			int i = 0;
			// When nothing matches, the loop leaves i equal to cityNames.length.
			for (; i < cityNames.length; i++) {
				if (cityName.contains(cityNames[i])) {
					break;
				}
			}
			String[] cityCodes = context.getResources().getStringArray(
					R.array.CityCode);
			// Checking against cityCodes.length rejects both the no-match case and a code array
			// that is shorter than the name array. With 3 names, 3 codes and no match, i is 3, and
			// 3 >= 3 gives null.
			if (i >= cityCodes.length) {
				if (listener != null)
					listener.onReceiveWeather(null);
				return;
			}
			final String cityId = cityCodes[i];
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A blocking network call, which is why the work runs on the new thread.
					// HttpClient returns an empty string or null when it fails.
					String json = HttpClient.getCityWeatherInfo(cityId);
					if (TextUtils.isEmpty(json)) {
						if (listener != null)
							listener.onReceiveWeather(null);
					} else {
						JSONObject jsonObject;
						try {
							// The body must hold a "weatherinfo" object. If that object or any of
							// the keys read below is missing, getString throws JSONException and
							// the callback gets null.
							jsonObject = new JSONObject(json)
									.getJSONObject("weatherinfo");
							// 处理数据
							CityWeather weather = new CityWeather();
							weather.setCity(jsonObject.getString("city"));
							// Keeps the whole raw response alongside the extracted fields.
							weather.setWeatherJson(json);
							weather.setTempHigh(jsonObject
									.getString("temp1"));
							weather.setTempLow(jsonObject.getString("temp2"));
							weather.setWeatherDesc(jsonObject
									.getString("weather"));
							weather.setPublishTime(jsonObject.getString("ptime"));
							if (listener != null)
								listener.onReceiveWeather(weather);
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null)
								listener.onReceiveWeather(null);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 查询当前城市空气质量
	 */
	public void queryCityPM(final String city,
			final onReceivePMListener listener) {
		if (TextUtils.isEmpty(city)) {
			if (listener != null)
				listener.onReceivePM(null);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String json;
					try {
						// The raw city name is passed along. HttpClient URL-encodes it, which is
						// where UnsupportedEncodingException can come from.
						json = HttpClient.getCityPM(city);
						if (TextUtils.isEmpty(json)) {
							if (listener != null)
								listener.onReceivePM(null);
						} else {
							// 处理数据
							if (json.startsWith("[")) {
								JSONArray jsonArray = new JSONArray(json);
								if (jsonArray.length() == 0) {
									if (listener != null)
										listener.onReceivePM(null);
									// Returning here ends the background thread after the
									// empty-array callback.
									return;
								}
								// Averages pm2_5_24h over all entries using integer division. For
								// example, readings of 35, 40 and 46 give 121 / 3 = 40.
								int pm2_5Sum = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									pm2_5Sum += jsonArray.getJSONObject(i).getInt(
											"pm2_5_24h");
								}
								int result = pm2_5Sum / jsonArray.length();
								// PM10 is derived from the average by multiplying by 2.174 and
								// truncating, so 40 becomes 86.96 and then 86.
								if (listener != null)
									listener.onReceivePM(new CityPM(result,
											(int) (result * 2.174f)));
							} else {
								if (listener != null)
									listener.onReceivePM(null);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						if (listener != null)
							listener.onReceivePM(null);
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null)
							listener.onReceivePM(null);
					}
				}
			}).start();
		}
	}
	

	/**
	 * 查询所在位置城市回调接口
	 * @see queryLocation
	 */
	public static interface onReceiveLocationListener {
		public void onReceiveLocation(String cityName);
	}

	/**
	 * 查询城市天气回调接口
	 * @see queryWether
	 */
	public static interface onReceiveWeatherListener {
		/**
		 * Receives null for an empty name, an unmatched name, an empty response, or a parse
		 * failure.
		 */
		public void onReceiveWeather(CityWeather weather);
	}
	
	/**
	 * 查询城市空气质量回调接口
	 * @see queryCityPM
	 */
	public static interface onReceivePMListener {
		/**
		 * Receives null for an empty city, an empty or non-array response, an empty array, or any
		 * encoding or JSON error.
		 */
		public void onReceivePM(CityPM pm);
	}
}
