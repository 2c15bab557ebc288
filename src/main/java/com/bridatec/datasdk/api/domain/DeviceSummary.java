package com.bridatec.datasdk.api.domain;

import java.io.Serializable;

/**
 * Device information as the device-info request returns it.
 */
public class DeviceSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;

	private String description;

	private String hwVersion;

	private String swVersion;

	private String vendor;

	private String model;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(String hwVersion) {
		this.hwVersion = hwVersion;
	}

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
