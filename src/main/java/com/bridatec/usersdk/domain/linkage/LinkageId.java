/*
 * Wraps a single int rule_id, which is 0 when built with the no-arg constructor.
 */
package com.bridatec.usersdk.domain.linkage;

public class LinkageId {
	private int rule_id;
	public LinkageId() {
		super();
	}
	public LinkageId(int linkageId) {
		super();
		this.rule_id = linkageId;
	}
	public int getRule_id() {
		return rule_id;
	}
	public void setRule_id(int linkageId) {
		this.rule_id = linkageId;
	}
	
}
