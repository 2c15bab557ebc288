/*
 * Adds an argument list to the base method and desc.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

/**
 * 联动条件：方法、描述与参数（self / data 两类参数）
 */
public class LinkageCondition extends LinkageBaseCondition {
	/**
	 * The list holds untyped Objects, and the constructor and setter keep the caller's list
	 * itself, not a copy.
	 */
	private List<Object> args;

	public LinkageCondition() {
	}

	public LinkageCondition(String method, String desc, List<Object> args) {
		super(method, desc);
		this.args = args;
	}

	public List<Object> getArgs() {
		return args;
	}

	public void setArgs(List<Object> args) {
		this.args = args;
	}
}
