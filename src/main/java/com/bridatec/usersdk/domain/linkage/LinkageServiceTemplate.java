/*
 * A template of conditions and actions, kept in two forms: flat lists, and maps from a group key
 * to lists. The class only stores them and never checks that the two forms agree. Unlike the other
 * linkage beans, it does not implement Serializable.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;
import java.util.Map;

/**
 * 联动服务模板：条件与动作，V2 按组
 */
public class LinkageServiceTemplate {
	private String id;
	/**
	 * The flat lists and the grouped maps are independent fields, so setting one leaves the other
	 * as it was.
	 */
	private List<LinkageServiceCondition> condition;
	private List<LinkageServiceAction> actions;
	/**
	 * Keys are group names; a lookup of an absent group returns null, and either map may itself be
	 * null until it is set.
	 */
	private Map<String, List<LinkageServiceCondition>> group_conditions;
	private Map<String, List<LinkageServiceAction>> group_actions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<LinkageServiceCondition> getCondition() {
		return condition;
	}

	public void setCondition(List<LinkageServiceCondition> condition) {
		this.condition = condition;
	}

	public List<LinkageServiceAction> getActions() {
		return actions;
	}

	public void setActions(List<LinkageServiceAction> actions) {
		this.actions = actions;
	}

	public Map<String, List<LinkageServiceCondition>> getGroup_conditions() {
		return group_conditions;
	}

	public void setGroup_conditions(Map<String, List<LinkageServiceCondition>> group_conditions) {
		this.group_conditions = group_conditions;
	}

	public Map<String, List<LinkageServiceAction>> getGroup_actions() {
		return group_actions;
	}

	public void setGroup_actions(Map<String, List<LinkageServiceAction>> group_actions) {
		this.group_actions = group_actions;
	}
}
