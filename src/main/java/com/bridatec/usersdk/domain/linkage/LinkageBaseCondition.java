/*
 * A Serializable pair of method and desc strings. The no-argument constructor leaves both null,
 * and LinkageCondition builds on it by adding arguments.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 联动条件的方法与描述
 */
public class LinkageBaseCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String method;
	private String desc;

	public LinkageBaseCondition() {
	}

	public LinkageBaseCondition(String method, String desc) {
		this.method = method;
		this.desc = desc;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
