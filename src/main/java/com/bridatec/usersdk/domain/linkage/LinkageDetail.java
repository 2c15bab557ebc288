/*
 * Mutable bean joining an int rule_id, a BaseProperty and a Linkage; it declares no constructor,
 * so all three start unset (0 and null) until the setters run.
 */
package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.BaseProperty;

public class LinkageDetail  {

	/**
	 * 规则id
	 */
	private int rule_id;
	/**
	 * 规则属性
	 */
	private BaseProperty property;
	/**
	 * 规则内容
	 */
	private Linkage linkage;
	public int getRule_id() {
		return rule_id;
	}
	public void setRule_id(int rule_id) {
		this.rule_id = rule_id;
	}
	public BaseProperty getProperty() {
		return property;
	}
	public void setProperty(BaseProperty property) {
		this.property = property;
	}
	public Linkage getLinkage() {
		return linkage;
	}
	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}
	
	
}
