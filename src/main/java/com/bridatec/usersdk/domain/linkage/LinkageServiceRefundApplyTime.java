package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 退款申请时间
 */
public class LinkageServiceRefundApplyTime implements Serializable {
	private static final long serialVersionUID = 1L;

	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
