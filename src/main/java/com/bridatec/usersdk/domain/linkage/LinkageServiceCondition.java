/*
 * Mutable bean of seven strings describing one condition entry, from device and ep ids through
 * method and data. Every value is a string, including epType and dpInfoId, so any numeric meaning
 * must be parsed by the caller.
 */
package com.bridatec.usersdk.domain.linkage;

/***
 * 联动设置内详情内的condition
 * 
 */
public class LinkageServiceCondition {
	private String deviceInfoId;
	/**
	 * 联动设备标识
	 */
	private String epInfoId;

	/**
	 * 联动设备DpId
	 */
	private String dpInfoId;

	/**
	 * 单品设备类型
	 */
	private String epType;
	/**
	 * 判断Condition的方法
	 */
	private String method; 
	/**
	 *  判断Condition的值
	 */
	private String data;
	
	/**
	 *该联动条件关联的单品id
	 */
	private String id;
	public String getDeviceInfoId() {
		return deviceInfoId;
	}
	public void setDeviceInfoId(String deviceInfoId) {
		this.deviceInfoId = deviceInfoId;
	}
	public String getEpInfoId() {
		return epInfoId;
	}
	public void setEpInfoId(String epInfoId) {
		this.epInfoId = epInfoId;
	}
	public String getEpType() {
		return epType;
	}
	public void setEpType(String epType) {
		this.epType = epType;
	}
	public String getDpInfoId() {
		return dpInfoId;
	}
	public void setDpInfoId(String dpInfoId) {
		this.dpInfoId = dpInfoId;
	}
	
	/**
	 * Returns the raw string with no parsing, unlike BDp's getData_value, which turns its text
	 * into a map.
	 */
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Prints all seven fields, though not in declaration order: epType comes before dpInfoId, and
	 * data before method.
	 */
	@Override
	public String toString() {
		return "LinkageServiceCondition [deviceInfoId=" + deviceInfoId
				+ ", epInfoId=" + epInfoId + ", epType=" + epType
				+ ", dpInfoId=" + dpInfoId + ", data=" + data + ", method="
				+ method + ", id=" + id + "]";
	}
	
}
