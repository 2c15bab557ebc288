package com.bridatec.usersdk.domain.linkage;

/**
 * Names one action endpoint by ep_id, ep_type and alias, all unchecked strings. It has the same
 * fields as LinkageServiceRuleLineConfigCondition but is a distinct type, so one cannot be passed
 * where the other is expected.
 */
public class LinkageServiceRuleLineConfigAction {
	private String ep_id;
	private String ep_type;
	private String alias;

	public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public String getEp_type() {
		return ep_type;
	}

	public void setEp_type(String ep_type) {
		this.ep_type = ep_type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		return "LinkageServiceRuleLineConfigAction [ep_id=" + ep_id + ", ep_type=" + ep_type + ", alias=" + alias + "]";
	}

}
