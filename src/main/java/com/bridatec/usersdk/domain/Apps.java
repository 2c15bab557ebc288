/*
 * Wraps a list of BAppId entries; the no-arg constructor leaves device_list null until the setter
 * or the second constructor supplies one.
 */
package com.bridatec.usersdk.domain;

import java.util.List;

public class Apps {
	private List<BAppId> device_list;
	
	
	public Apps() {
		super();
	}
	public Apps( List<BAppId> device_list) {
		super();
		this.device_list = device_list;
	}
	public List<BAppId> getDevice_list() {
		return device_list;
	}
	public void setDevice_list(List<BAppId> device_list) {
		this.device_list = device_list;
	}

}
