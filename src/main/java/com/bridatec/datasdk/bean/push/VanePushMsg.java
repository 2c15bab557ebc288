/*
 * Holds one parsed push message: a numeric type, an endpoint id, a message text, an index text and
 * a PointInfo payload. Unlike the int id in DPInfo, the data point id here is text. The class has
 * plain accessors only, and nothing checks the fields against the type.
 */
package com.bridatec.datasdk.bean.push;

import com.bridatec.datasdk.bean.PointInfo;

/**
 * A push message as parsed from the MQTT payload.
 */
public class VanePushMsg {

	private int type;

	private String epId;

	private String dpId;

	private String message;

	private String index;

	private PointInfo data;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public String getDpId() {
		return dpId;
	}

	public void setDpId(String dpId) {
		this.dpId = dpId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public PointInfo getData() {
		return data;
	}

	public void setData(PointInfo data) {
		this.data = data;
	}
}
