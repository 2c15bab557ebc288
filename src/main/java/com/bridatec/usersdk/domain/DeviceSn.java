/*
 * Holds one device_sn string; its only constructor is private, and the setter can replace the
 * value later.
 */
package com.bridatec.usersdk.domain;

public class DeviceSn {
	
	private String device_sn;
	
	private DeviceSn(String device_sn) {
		super();
		this.device_sn = device_sn;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public void setDevice_sn(String device_sn) {
		this.device_sn = device_sn;
	}
	
}
