/*
 * Holds an order's delivery address: consignee, phone, province, city, area and street.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 订单的收货地址
 */
public class LinkageServiceMallOrderAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The region fields are names only, unlike AddressMessage, which also keeps codes, an id and a
	 * zipCode.
	 */
	private String consigner;
	private String phone;
	private String provinceName;
	private String cityName;
	private String areaName;
	/**
	 * street is the detail line below the area name.
	 */
	private String street;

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

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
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
}
