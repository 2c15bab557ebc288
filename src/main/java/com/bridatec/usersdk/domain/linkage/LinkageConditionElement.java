/*
 * Serializable bean holding two strings and an int dp_id; the constructor and setters take
 * camelCase parameters but store them into the snake_case fields.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

public class LinkageConditionElement implements Serializable {
	 /**
	  *  应用Id
	  */
	 private String access_id;
	 /**
		*  单品设备 id 
	 */
	 private String ep_id;
	 /**
		* 数据点  id 
     */
	 private int dp_id;
	/**
	 * Leaves both strings null and dp_id at 0.
	 */
	public LinkageConditionElement() {
		super();
	}
	public LinkageConditionElement(String appId, String epId, int dpId) {
		super();
		this.access_id = appId;
		this.ep_id = epId;
		this.dp_id = dpId;
	}
	public String getAccess_id() {
		return access_id;
	}
	public void setAccess_id(String appId) {
		this.access_id = appId;
	}
	public String getEp_id() {
		return ep_id;
	}
	public void setEp_id(String epId) {
		this.ep_id = epId;
	}
	public int getDp_id() {
		return dp_id;
	}
	public void setDp_id(int dpId) {
		this.dp_id = dpId;
	}
	/**
	 * Prints all three fields, with null strings shown as null.
	 */
	@Override
	public String toString() {
		return "LinkageConditionElement [access_id=" + access_id + ", ep_id="
				+ ep_id + ", dp_id=" + dp_id + "]";
	}
	 
	 
}
