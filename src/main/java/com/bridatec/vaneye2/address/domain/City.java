/*
 * Holds one city of the region data: its name, its code and the areas under it. It is the middle
 * level between Province and Area.
 */
package com.bridatec.vaneye2.address.domain;

import java.util.List;

/**
 * A city with its code and areas (counties, districts).
 */
public class City {
	private String name;
	private String postcode;
	/**
	 * This is null until setArea is called; the list is kept as passed, not copied.
	 */
	private List<Area> area;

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

	public List<Area> getArea() {
		return area;
	}

	public void setArea(List<Area> area) {
		this.area = area;
	}
}
