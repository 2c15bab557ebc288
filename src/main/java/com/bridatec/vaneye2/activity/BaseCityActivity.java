/*
 * Locates the user's city and fetches its weather, PM readings and a virtual device's latest air
 * data, handing each result to empty protected hooks that subclasses override. onCreate builds a
 * City locator and starts location at once. A found name is saved under "location_city", which
 * weather() and airPM() read later, falling back to "default_city". getVirtualDeviceInfo requests
 * the virtual device for a city code; a non-empty topic app goes to onCityAppId and drives
 * getVirtualDevicePM, whose "airIndex" value reaches onCityPM(String).
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.usersdk.domain.linkage.VirtualDeviceInfo;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.VirtualDeviceInfoRequest;
import com.bridatec.vaneye2.PMLocation.City;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.lannoza.common.city.CityPM;
import com.lannoza.common.city.CityWeather;

import java.util.Map;

public class BaseCityActivity extends CommonControlActivity {
	private City mCity;
	/**
	 * Last code given to getVirtualDeviceInfo, after the "CN" prefix; the success callback reads
	 * this field when it queries PM data.
	 */
	private String cityCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCity = new City(BaseCityActivity.this);
		
		location();
	}
	
	protected void location(){
		mCity.queryLocation(new City.onReceiveLocationListener() {
			
			@Override
			public void onReceiveLocation(String cityName, String cityCode) {
				// The result can arrive after the activity is finishing; it is then dropped
				// without saving or notifying.
				if (BaseCityActivity.this == null || BaseCityActivity.this.isFinishing())
					return;
				if(!TextUtils.isEmpty(cityName))
					SharedPreferencesUtils.getInstance(BaseCityActivity.this).saveString("location_city", cityName);

				onCityLocation(cityName, cityCode);
			}
		});
	}
	
	/**
	 * Linear scan for the first name where either string contains the other, so a located name
	 * with a suffix still matches its shorter entry. The index is then read from the parallel
	 * CityCode array. With no match, i ends at citys.length, which gives "" when both arrays have
	 * the same length. A null cityName throws.
	 */
	public String queryCityByName(String cityName){
		String[] citys = getResources().getStringArray(R.array.CityName);
		int i;
		for(i = 0; i < citys.length; i++){
			if(cityName.contains(citys[i]) || citys[i].contains(cityName)){
				break;
			}
		}
		String[] codes = getResources().getStringArray(R.array.CityCode);
		return i < codes.length ? codes[i]:"";
	}

	/**
	 * By default forwards only the name, so a subclass can override whichever overload it needs.
	 */
	protected void onCityLocation(String cityName, String cityCode){
		onCityLocation(cityName);
	};

	/** The located city by name alone, for screens that show its weather (weather, airPM). */
	protected void onCityLocation(String cityName){};

	/** The city shown: the located one, else the default city the user chose. */
	private String weatherCity() {
		String city = SharedPreferencesUtils.getInstance(this).getString("location_city");
		return TextUtils.isEmpty(city) ? SharedPreferencesUtils.getInstance(this).getString("default_city") : city;
	}

	/** Queries the city's weather; onCityWeather gets it on the UI thread when it comes. */
	protected void weather() {
		new com.lannoza.common.city.City(this).queryWether(weatherCity(), new com.lannoza.common.city.City.onReceiveWeatherListener() {

			@Override
			public void onReceiveWeather(final CityWeather weather) {
				if (weather == null || isFinishing())
					return;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onCityWeather(weather);
					}
				});
			}
		});
	}

	protected void onCityWeather(CityWeather cityWeather){};

	/** Queries the city's PM2.5 and PM10; onCityPM gets them (null when unknown) on the UI thread. */
	protected void airPM() {
		new com.lannoza.common.city.City(this).queryCityPM(weatherCity(), new com.lannoza.common.city.City.onReceivePMListener() {

			@Override
			public void onReceivePM(final CityPM pm) {
				if (isFinishing())
					return;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onCityPM(pm);
					}
				});
			}
		});
	}

	protected void onCityPM(CityPM cityPM){};
	
	protected void getVirtualDeviceInfo(String code){
		cityCode = code;
		if (!TextUtils.isEmpty(cityCode)) {
			// Example: "101010100" becomes "CN101010100", while an already prefixed code stays
			// unchanged. A null or empty code sends no request.
			if(!cityCode.startsWith("CN"))
				cityCode = "CN" + cityCode;
			// 请求虚拟设备信息
			new VirtualDeviceInfoRequest(cityCode, new VirtualDeviceInfoRequest.onVirtualDeviceInfoRequestListener() {
				
				@Override
				public void onVirtualDeviceInfoSuccess(VirtualDeviceInfo virtual_device) {
					if (!TextUtils.isEmpty(virtual_device.getTopicApp())) {
						onCityAppId(virtual_device.getTopicApp());
						// ep_id is the prefixed field, not the raw argument.
						getVirtualDevicePM(virtual_device.getTopicApp(), cityCode);
					} else {
						// With no topic app, the hook gets null and no PM query is made.
						toastShow("未获取到当前城市PM2.5");
						onCityAppId(null);
					}
				}
				
				@Override
				public void onRequestStart() {
				}
				
				@Override
				public void onRequestFailed(String error_code, String reason) {
					Log(error_code + " , " + reason);
				}
				
				@Override
				public void onRequestException(ApiException e) {
					Log("ApiException e");
					e.printStackTrace();
				}
			}).build();
		}
	}
	
	protected void onCityAppId(String appid){};

	protected void getVirtualDevicePM(String topic_app, String ep_id) {
		client.queryVirtualDPLastData(topic_app, ep_id, 1, new VaneDataSdkListener.onDPLastDataRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String error_code, String reason) {
				toastShow(reason);
			}


			@SuppressWarnings("unchecked")
			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {
				
				boolean isReturned = false;
				// Any miss ends in onCityPM(null) below: the data is not a Map, notifyListener is
				// null, or "airIndex" is absent, which makes toString throw into the catch. Each
				// success callback therefore produces exactly one onCityPM(String) call.
				if(resp.getRespData() instanceof Map<?, ?> && notifyListener != null){
					Map<String, Object> map = (Map<String, Object>) resp.getRespData();
					if(map != null){
						try {
							String pm_value = map.get("airIndex").toString();
							// 通知自己
							onCityPM(pm_value);
							isReturned = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if(!isReturned)
					onCityPM((String) null);
			}
		});
	
	};
	
	/**
	 * Distinct from onCityPM(CityPM); the (String) cast on null above selects this overload.
	 */
	protected void onCityPM(String pm2_5){};
			
}
