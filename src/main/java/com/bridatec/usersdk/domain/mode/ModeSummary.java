/*
 * Holds a mode's id and description as two strings; unlike ModeId and ModeDetail, mode_id here is
 * a String, and this class does no numeric conversion.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 情景模式摘要
 * 
 */
public class ModeSummary {

	private String mode_id;
	private String mode_desc;

	public ModeSummary() {
	}

	public ModeSummary(String modeId, String modeDesc) {
		this.mode_id = modeId;
		this.mode_desc = modeDesc;
	}

	public String getMode_id() {
		return mode_id;
	}

	public void setMode_id(String modeId) {
		this.mode_id = modeId;
	}

	public String getMode_desc() {
		return mode_desc;
	}

	public void setMode_desc(String modeDesc) {
		this.mode_desc = modeDesc;
	}

}
