/*
 * A serializable name/value pair describing one spec of a purchased service, with plain getters
 * and setters and no checks on either field.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 已购服务的规格描述
 */
public class LinkageServiceSkuDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
