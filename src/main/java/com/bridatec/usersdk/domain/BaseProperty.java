/*
 * Wraps one enable flag; the no-argument constructor leaves it false.
 */
package com.bridatec.usersdk.domain;

/**
 * 联动的属性：是否启用
 */
public class BaseProperty {
	private boolean enable;

	public BaseProperty() {
	}

	public BaseProperty(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
