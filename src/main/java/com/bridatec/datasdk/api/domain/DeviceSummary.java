/*
 * Carries one device's fields as a device-info response fills them. Each value comes in through a
 * setter, but only the software version has a getter, so the other values are stored and cannot be
 * read back here.
 */
package com.bridatec.datasdk.api.domain;

import java.io.Serializable;

/**
 * Device information as the device-info request returns it.
 */
public class DeviceSummary implements Serializable {

	/**
	 * Fixed serialization id: changing it makes earlier serialized instances fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;

	private String description;

	private String hwVersion;

	private String swVersion;

	private String vendor;

	private String model;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
