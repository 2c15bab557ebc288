/*
 * Ties a linkage rule, identified by the int rule_id, to its ModeLinkageProperty; Mode keeps a
 * list of these as its rules.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 情景模式中的联动
 * 
 */
public class ModeLinkage {

	private int rule_id;
	private ModeLinkageProperty property;

	public ModeLinkage() {
	}

	/**
	 * The linkageId argument is stored as rule_id.
	 */
	public ModeLinkage(int linkageId, ModeLinkageProperty property) {
		this.rule_id = linkageId;
		this.property = property;
	}

	public int getRule_id() {
		return rule_id;
	}

	public void setRule_id(int linkageId) {
		this.rule_id = linkageId;
	}

	public ModeLinkageProperty getProperty() {
		return property;
	}

	public void setProperty(ModeLinkageProperty property) {
		this.property = property;
	}

}
