/*
 * A serializable pair of a numeric scene mode id and its description. It can be built empty and
 * filled through setters, or built filled through the two-argument constructor.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 联动触发的情景模式
 */
public class LinkageSummaryMode implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mode_id;
	private String desc;

	/**
	 * The no-argument constructor leaves mode_id at 0 and desc null until the setters run.
	 */
	public LinkageSummaryMode() {
	}

	public LinkageSummaryMode(int mode_id, String desc) {
		this.mode_id = mode_id;
		this.desc = desc;
	}

	public int getMode_id() {
		return mode_id;
	}

	public void setMode_id(int mode_id) {
		this.mode_id = mode_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
