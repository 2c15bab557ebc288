/*
 * Holds a single app_id string with a plain getter and setter.
 */
package com.bridatec.usersdk.domain;

/**
 * 网关标识（删除网关时发送）
 */
public class AppId {
	private String app_id;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
}
