/*
 * Plain data holder for one remark string and an integer problem level, with accessors and a
 * toString that prints both fields.
 */
package com.bridatec.vaneye2.score;

public class CheckItemMessage {

	private String sopRemark;
	private int problemLevel;

	public String getSopRemark() {
		return sopRemark;
	}

	public void setSopRemark(String sopRemark) {
		this.sopRemark = sopRemark;
	}

	public int getProblemLevel() {
		return problemLevel;
	}

	public void setProblemLevel(int problemLevel) {
		this.problemLevel = problemLevel;
	}

	@Override
	public String toString() {
		return "CheckItemMessage [sopRemark=" + sopRemark + ", problemLevel="
				+ problemLevel + "]";
	}

}
