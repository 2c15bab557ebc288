/*
 * LinkageCondition subtype adding an int timer_type; the public constructor passes method, desc
 * and args to the parent first, then stores timer_type.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

public class LinkageConditionTime extends LinkageCondition implements Serializable {
	private int timer_type;

	private LinkageConditionTime() {
		super();
	}
	public LinkageConditionTime(String method, String desc, List<Object> args,
			int timer_type) {
		super(method, desc, args);
		this.timer_type = timer_type;
	}

	public int getTimer_type() {
		return timer_type;
	}
	public void setTimer_type(int timer_type) {
		this.timer_type = timer_type;
	}
	
}
