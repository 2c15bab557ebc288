package com.bridatec.usersdk.domain.linkage;

/**
 * Holds a single line_config object for a rule. toString delegates to that object's own toString
 * and prints "null" when none is set.
 */
public class LinkageServiceRule {
	private LinkageServiceRuleLineConfig line_config;

	public LinkageServiceRuleLineConfig getLine_config() {
		return line_config;
	}

	public void setLine_config(LinkageServiceRuleLineConfig line_config) {
		this.line_config = line_config;
	}

	@Override
	public String toString() {
		return "LinkageServiceRule [line_config=" + line_config + "]";
	}

}
