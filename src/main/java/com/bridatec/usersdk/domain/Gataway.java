/*
 * Adds an int status, 0 until set, to whatever BaseGataway holds.
 */
package com.bridatec.usersdk.domain;

/**
 * 用户的网关：标识、扩展属性与状态
 */
public class Gataway extends BaseGataway {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
