/*
 * Holds a scene mode as sent when adding or updating one: a description plus lists of actions,
 * linkage rules and alerts.
 */
package com.bridatec.usersdk.domain.mode;

import java.util.List;

/**
 * 情景模式( 作为更新或添加的参数 )
 * 
 */
public class Mode {

	private String desc;
	private List<ModeAction> actions;
	private List<ModeLinkage> rules;
	private List<ModeAlert> alerts;

	public Mode() {
	}

	/**
	 * Stores the three lists as given, with no copy, so later changes to those lists show through
	 * this object; any of them may be null.
	 */
	public Mode(String desc, List<ModeAction> actionList,
			List<ModeLinkage> modeLinkageList, List<ModeAlert> alertList) {
		this.desc = desc;
		this.actions = actionList;
		this.rules = modeLinkageList;
		this.alerts = alertList;
	}

	public List<ModeAction> getActions() {
		return actions;
	}

	public void setActions(List<ModeAction> actions) {
		this.actions = actions;
	}

	public List<ModeLinkage> getRules() {
		return rules;
	}

	public void setRules(List<ModeLinkage> rules) {
		this.rules = rules;
	}

	public List<ModeAlert> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<ModeAlert> alerts) {
		this.alerts = alerts;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
