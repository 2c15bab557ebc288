/*
 * Mutable bean for one action entry: several string fields plus a LinkageServiceModeAlert. Fields
 * and accessors are interleaved, so some fields, such as epInfoId, are declared after the getters
 * that read them, which Java allows for instance fields.
 */
package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.mode.LinkageServiceModeAlert;

/***
 * 联动设置内详情内的action
 * 
 */
public class LinkageServiceAction {
	private String command;

	/**
	 * 执行action时的时间值
	 */
	private String delayTime;
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	private String deviceInfoId;

	public String getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}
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
	 * 联动设备标识
	 */
	private String epInfoId;

	/**
	 * 执行action时的类型
	 */
	private String epType;

	/**
	 * 联动设备DpId
	 */
	private String dpInfoId;

	
	/**
	 * 记录id
	 */
	private String id;
	
	/**
	 * Returns the stored alert object itself, so changes made to it are visible through this
	 * action.
	 */
	public LinkageServiceModeAlert getAlertJson() {
		return alertJson;
	}
	public void setAlertJson(LinkageServiceModeAlert alertJson) {
		this.alertJson = alertJson;
	}
	private LinkageServiceModeAlert alertJson;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Includes all eight fields; alertJson prints through its own toString, and null fields print
	 * as null.
	 */
	@Override
	public String toString() {
		return "LinkageServiceAction [command=" + command + ", delayTime="
				+ delayTime + ", deviceInfoId=" + deviceInfoId + ", epInfoId="
				+ epInfoId + ", epType=" + epType + ", dpInfoId=" + dpInfoId
				+ ", id=" + id + ", alertJson=" + alertJson + "]";
	}
	
	
	
	
}
