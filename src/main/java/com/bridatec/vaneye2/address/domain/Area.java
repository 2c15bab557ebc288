/*
 * Holds one area's name and code; City keeps a list of these under each city.
 */
package com.bridatec.vaneye2.address.domain;

/**
 * An area (county, district) with its code.
 */
public class Area {
	private String name;
	private String postcode;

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
}
