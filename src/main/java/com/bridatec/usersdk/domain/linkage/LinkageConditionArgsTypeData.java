/*
 * Carries a data map under a type tag.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.Map;

/**
 * data 类型的条件参数：字段与取值
 */
public class LinkageConditionArgsTypeData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors leave type as "data"; only setType changes it.
	 */
	private String type = "data";
	/**
	 * The map is kept by reference, and its values are untyped Objects.
	 */
	private Map<String, Object> data;

	public LinkageConditionArgsTypeData() {
	}

	public LinkageConditionArgsTypeData(Map<String, Object> data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
