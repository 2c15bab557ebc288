/*
 * Mutable bean pairing a rule_id with a BaseProperty; here rule_id is a String, unlike the int
 * rule_id in LinkageId and LinkageDetail, so values must be converted when moving between them.
 */
package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.BaseProperty;

public class LinkageProperty {
	private String rule_id;
	private BaseProperty property;
	
	public LinkageProperty() {
		super();
	}
	
	public LinkageProperty(String linkageId, BaseProperty property) {
		super();
		this.rule_id = linkageId;
		this.property = property;
	}

	public String getRule_id() {
		return rule_id;
	}
	public void setRule_id(String linkageId) {
		this.rule_id = linkageId;
	}
	public BaseProperty getProperty() {
		return property;
	}
	public void setProperty(BaseProperty property) {
		this.property = property;
	}
	
}
