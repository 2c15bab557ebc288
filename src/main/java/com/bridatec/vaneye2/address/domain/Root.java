/*
 * Holds the list of provinces at the top of the Province, City and Area tree.
 */
package com.bridatec.vaneye2.address.domain;

import java.util.List;

/**
 * The provinces of city_json.txt.
 */
public class Root {
	private List<Province> province;

	public List<Province> getProvince() {
		return province;
	}

	public void setProvince(List<Province> province) {
		this.province = province;
	}
}
