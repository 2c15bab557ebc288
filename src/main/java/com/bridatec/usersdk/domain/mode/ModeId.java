/*
 * Wraps a single int mode_id, 0 with the no-argument constructor, with a toString that prints it.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 情景模式ID
 * 
 */
public class ModeId {

	private int mode_id;

	public ModeId() {
	}

	public ModeId(int modeId) {
		this.mode_id = modeId;
	}

	public int getMode_id() {
		return mode_id;
	}

	public void setMode_id(int modeId) {
		this.mode_id = modeId;
	}

	@Override
	public String toString() {
		return "ModeId [mode_id=" + mode_id + "]";
	}

}
