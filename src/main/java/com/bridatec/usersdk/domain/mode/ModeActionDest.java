/*
 * Addresses the target of an action by three keys, the strings access_id and ep_id and the int
 * dp_id; ModeAction holds one as its dest.
 */
package com.bridatec.usersdk.domain.mode;

import java.io.Serializable;

/**
 * 开关端点
 * 
 */
public class ModeActionDest implements Serializable {

	private String access_id;
	private String ep_id;
	private int dp_id;

	public ModeActionDest() {
	}

	/**
	 * The argument named appId is stored as access_id; with the no-argument constructor dp_id
	 * stays 0 until set.
	 */
	public ModeActionDest(String appId, String epId, int dpId) {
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

	@Override
	public String toString() {
		return "ModeActionDest [access_id=" + access_id + ", ep_id=" + ep_id
				+ ", dp_id=" + dp_id + "]";
	}

}
