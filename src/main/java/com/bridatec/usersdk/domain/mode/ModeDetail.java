/*
 * Wraps a Mode together with its int mode_id, which stays 0 until setMode_id is called.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 情景模式( 作为查询返回的参数 )
 * 
 */
public class ModeDetail {

	private int mode_id;
	private Mode mode;

	public int getMode_id() {
		return mode_id;
	}

	public void setMode_id(int mode_id) {
		this.mode_id = mode_id;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

}
