package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * A Serializable name/value pair whose value is a nested LinkageServiceSkuShowValueDetail object.
 * Serialization succeeds only if that object, when set, is serializable too. toString prints the
 * value through its own toString.
 */
public class LinkageServiceSkuShowValue implements Serializable {
	private String name;
	private LinkageServiceSkuShowValueDetail value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LinkageServiceSkuShowValueDetail getValue() {
		return value;
	}

	public void setValue(LinkageServiceSkuShowValueDetail value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "LinkageServiceSkuShowValue [name=" + name + ", value=" + value + "]";
	}

}
