/*
 * Serializable pair of a fixed type tag and one LinkageConditionElement.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

public class LinkageConditionArgsTypeSelf implements Serializable{
	private String type = "self";
	private LinkageConditionElement data;
	public LinkageConditionArgsTypeSelf() {
		super();
	}
	public LinkageConditionArgsTypeSelf(LinkageConditionElement data) {
		super();
		this.data = data;
	}
	/**
	 * Returns the literal directly, whatever the field holds.
	 */
	public String getType() {
		return "self";
	}
	/**
	 * Ignores its argument and resets the field to the literal, so the type can never change.
	 */
	public void setType(String type) {
		this.type = "self";
	}
	public LinkageConditionElement getData() {
		return data;
	}
	public void setData(LinkageConditionElement data) {
		this.data = data;
	}
	
}
