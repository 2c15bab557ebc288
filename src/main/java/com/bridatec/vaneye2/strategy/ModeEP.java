package com.bridatec.vaneye2.strategy;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * One action device row of a linkage being edited: the device, its shown name, the text of its
 * chosen actions and the delay (seconds) before they run.
 */
public class ModeEP {

	private CommEpCtrl BaseEP;
	private String epName = "";
	private String actionDesc = "";
	private int delay_time;

	public CommEpCtrl getBaseEP() {
		return BaseEP;
	}

	public void setBaseEP(CommEpCtrl baseEP) {
		BaseEP = baseEP;
	}

	public String getEpName() {
		return epName;
	}

	public void setEpName(String epName) {
		this.epName = epName;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public int getDelay_time() {
		return delay_time;
	}

	public void setDelay_time(int delay_time) {
		this.delay_time = delay_time;
	}
}
