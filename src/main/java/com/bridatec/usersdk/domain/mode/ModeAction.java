/*
 * Describes one action a mode runs: the endpoint to act on (a ModeActionDest), a command string, a
 * description and an optional delay, all printed by toString.
 */
package com.bridatec.usersdk.domain.mode;

import java.io.Serializable;

/**
 * 动作，触发动作后执行的操作
 * 
 */
public class ModeAction implements Serializable {

	private ModeActionDest dest;
	private String cmd;
	private String desc;
	/**
	 * Stays -1 unless the four-argument constructor or setDelay_time sets it, so an action built
	 * with the no-argument or three-argument constructor keeps -1.
	 */
	private int delay_time = -1;// 延迟执行时间

	public ModeAction() {
	}

	/**
	 * Leaves delay_time at its default of -1.
	 */
	public ModeAction(ModeActionDest dest, String cmd, String desc) {
		this.dest = dest;
		this.cmd = cmd;
		this.desc = desc;
	}

	public ModeAction(ModeActionDest dest, String cmd, String desc,
			int delay_time) {
		this.dest = dest;
		this.cmd = cmd;
		this.desc = desc;
		this.delay_time = delay_time;
	}

	public ModeActionDest getDest() {
		return dest;
	}

	public void setDest(ModeActionDest dest) {
		this.dest = dest;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDelay_time() {
		return delay_time;
	}

	public void setDelay_time(int delay_time) {
		this.delay_time = delay_time;
	}

	@Override
	public String toString() {
		return "ModeAction [dest=" + dest + ", cmd=" + cmd + ", desc=" + desc
				+ ", delay_time=" + delay_time + "]";
	}

}
