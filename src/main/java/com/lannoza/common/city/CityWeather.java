/*
 * Holds one city's weather as plain strings set one by one. Nothing is parsed or checked here, and
 * only the weather description can be read back through this class.
 */
package com.lannoza.common.city;

/**
 * 城市天气实体
 *
 */
public class CityWeather {
	// 城市名
	private String city;
	// 原始天气数据
	private String weatherJson;
	// 最高温度
	private String tempHigh;
	// 最低温度
	private String tempLow;
	// 天气描述
	private String weatherDesc;
	// 发布时间
	private String publishTime;

	public void setCity(String city) {
		this.city = city;
	}

	public void setWeatherJson(String weatherJson) {
		this.weatherJson = weatherJson;
	}

	public void setTempHigh(String tempHigh) {
		this.tempHigh = tempHigh;
	}

	public void setTempLow(String tempLow) {
		this.tempLow = tempLow;
	}

	public String getWeatherDesc() {
		return weatherDesc;
	}

	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
