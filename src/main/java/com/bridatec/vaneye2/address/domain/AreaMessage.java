/*
 * Carries one chosen region as three name-and-code pairs, from province down to area. Each field
 * is set and read on its own, so any level stays null until a caller fills it. Nothing checks that
 * the codes belong to the names beside them.
 */
package com.bridatec.vaneye2.address.domain;

/**
 * The region chosen for an address: names and codes of province, city and area.
 */
public class AreaMessage {
	private String province_name;
	/**
	 * Codes are held as strings, the same type as the postcode fields of Province, City and Area.
	 */
	private String province_code;
	private String city_name;
	private String city_code;
	private String area_name;
	private String area_code;

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
}
