/*
 * Holds one address as a Serializable bean with a fixed serialVersionUID of 1. Province, city and
 * area are each kept twice, as a code and a display name.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 用户的一个收货地址
 */
public class AddressMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is only stored here; nothing in this class makes it unique or required.
	 */
	private String id;
	private String consigner;
	private String phone;
	/**
	 * Each code has a matching name field, and nothing keeps the two in step, so set them together
	 * when changing a region.
	 */
	private String provinceCode;
	private String provinceName;
	private String cityCode;
	private String cityName;
	private String areaCode;
	private String areaName;
	/**
	 * street holds the detail below the area level; zipCode is a String, so leading zeros are
	 * kept.
	 */
	private String street;
	private String zipCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsigner() {
		return consigner;
	}

	public void setConsigner(String consigner) {
		this.consigner = consigner;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
