/*
 * Serializable record of one data point value. It keeps both a parsed data map and a raw data
 * text, plus remaining-count and expiry texts, the endpoint id and the numeric data point id. All
 * fields are set and read through accessors that make no checks.
 */
package com.bridatec.datasdk.bean.datapoint;

import java.io.Serializable;
import java.util.Map;

/**
 * One recorded value of a data point: its time, its name and its data as a map.
 */
public class DPHistroyData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataTime;

	private String name;

	/**
	 * getDataMap returns this same map object, so a caller that changes the map changes this
	 * record.
	 */
	private Map<String, Object> dataMap;

	private String remain_times;

	private String expire;

	private String epId;

	/**
	 * A primitive int, so an unset data point id reads as 0.
	 */
	private int dpId;

	private String data;

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	public String getRemain_times() {
		return remain_times;
	}

	public void setRemain_times(String remain_times) {
		this.remain_times = remain_times;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
