/*
 * Mutable bean grouping a description, a list of LinkageCondition entries, a list of
 * LinkageSummaryMode entries and a trigger_mode string.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

public class Linkage {

	private String desc;
	private List<LinkageCondition> condition;
	private List<LinkageSummaryMode> modes;
	private String trigger_mode;
	public Linkage() {
		super();
	}
	/**
	 * Stores both list references as given, so later changes by the caller to those lists show
	 * through the getters.
	 */
	public Linkage(String desc, List<LinkageCondition> condition,
			List<LinkageSummaryMode> modes, String trigger_mode) {
		super();
		this.desc = desc;
		this.condition = condition;
		this.modes = modes;
		this.trigger_mode = trigger_mode;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<LinkageCondition> getCondition() {
		return condition;
	}
	public void setCondition(List<LinkageCondition> condition) {
		this.condition = condition;
	}
	public List<LinkageSummaryMode> getModes() {
		return modes;
	}
	public void setModes(List<LinkageSummaryMode> modes) {
		this.modes = modes;
	}
	public String getTrigger_mode() {
		return trigger_mode;
	}
	public void setTrigger_mode(String trigger_mode) {
		this.trigger_mode = trigger_mode;
	}
	/**
	 * Concatenates the lists directly, so each element's own toString controls the output and a
	 * null list prints as null.
	 */
	@Override
	public String toString() {
		return "Linkage [desc=" + desc + ", condition=" + condition
				+ ", modes=" + modes + ", trigger_mode=" + trigger_mode + "]";
	}

	
}
