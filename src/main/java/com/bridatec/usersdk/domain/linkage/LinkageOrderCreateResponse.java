/*
 * Carries the orderId string of a created order, null until set.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 下单的应答
 */
public class LinkageOrderCreateResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
