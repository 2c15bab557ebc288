/*
 * Holds one province of the region data: its name, its code and its cities. It is the top level
 * above City.
 */
package com.bridatec.vaneye2.address.domain;

import java.util.List;

/**
 * A province with its code and cities.
 */
public class Province {
	private String name;
	private String postcode;
	/**
	 * This is null until setCity is called; the list is kept as passed, not copied.
	 */
	private List<City> city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}
}
