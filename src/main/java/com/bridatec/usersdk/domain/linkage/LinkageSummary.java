package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.BaseProperty;

import java.util.List;

/**
 * Summarises one linkage rule with its id, a description, a BaseProperty and a list of
 * LinkageSummaryMode entries.
 */
public class LinkageSummary {
	private int rule_id;
	private String desc;
	private BaseProperty property;
	private List<LinkageSummaryMode> modes;

	public LinkageSummary() {
		super();
	}

	/**
	 * The linkageId argument is stored in rule_id, the field that getRule_id and setRule_id read
	 * and write. The property and the list are kept by reference, not copied.
	 */
	public LinkageSummary(int linkageId, String desc, BaseProperty property, List<LinkageSummaryMode> modes) {
		super();
		this.rule_id = linkageId;
		this.desc = desc;
		this.property = property;
		this.modes = modes;
	}

	public int getRule_id() {
		return rule_id;
	}

	public void setRule_id(int linkageId) {
		this.rule_id = linkageId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public BaseProperty getProperty() {
		return property;
	}

	public void setProperty(BaseProperty property) {
		this.property = property;
	}

	public List<LinkageSummaryMode> getModes() {
		return modes;
	}

	public void setModes(List<LinkageSummaryMode> modes) {
		this.modes = modes;
	}

}
