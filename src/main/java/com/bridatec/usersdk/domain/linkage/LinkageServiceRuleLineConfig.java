package com.bridatec.usersdk.domain.linkage;

import com.bridatec.usersdk.domain.mode.LinkageServiceModeAlert;

import java.util.List;

/**
 * Groups the condition, action and alert lists of a rule line. Each list is stored and returned as
 * the same reference, so changes made to a returned list show in this object. Conditions and
 * actions use separate types even though their fields match, and alerts come from the mode
 * package.
 */
public class LinkageServiceRuleLineConfig {
	private List<LinkageServiceRuleLineConfigCondition> condition;
	private List<LinkageServiceRuleLineConfigAction> actions;
	private List<LinkageServiceModeAlert> alerts;

	public List<LinkageServiceRuleLineConfigCondition> getCondition() {
		return condition;
	}

	public void setCondition(List<LinkageServiceRuleLineConfigCondition> condition) {
		this.condition = condition;
	}

	public List<LinkageServiceRuleLineConfigAction> getActions() {
		return actions;
	}

	public void setActions(List<LinkageServiceRuleLineConfigAction> actions) {
		this.actions = actions;
	}

	public List<LinkageServiceModeAlert> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<LinkageServiceModeAlert> alerts) {
		this.alerts = alerts;
	}

	@Override
	public String toString() {
		return "LinkageServiceRuleLineConfig [condition=" + condition + ", actions=" + actions + ", alerts=" + alerts + "]";
	}

}
