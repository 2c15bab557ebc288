/*
 * Holds one order's detail status, the refund count, the address and refund data.
 */
package com.bridatec.usersdk.domain.linkage;

/**
 * 订单详情
 */
public class LinkageServiceOrderDetail {
	private String orderId;
	/**
	 * status and goodStatus are ints here, while LinkageServiceOrder keeps status as a String.
	 */
	private int status;
	private int goodStatus;
	/**
	 * returnNum defaults to 0 until set.
	 */
	private int returnNum;
	private LinkageServiceMallOrderAddress mallOrderAddress;
	/**
	 * Unlike the other linkage beans shown, this class does not implement Serializable.
	 */
	private LinkageServiceMallOrderRefundExt mallOrderRefundExt;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGoodStatus() {
		return goodStatus;
	}

	public void setGoodStatus(int goodStatus) {
		this.goodStatus = goodStatus;
	}

	public int getReturnNum() {
		return returnNum;
	}

	public void setReturnNum(int returnNum) {
		this.returnNum = returnNum;
	}

	public LinkageServiceMallOrderAddress getMallOrderAddress() {
		return mallOrderAddress;
	}

	public void setMallOrderAddress(LinkageServiceMallOrderAddress mallOrderAddress) {
		this.mallOrderAddress = mallOrderAddress;
	}

	public LinkageServiceMallOrderRefundExt getMallOrderRefundExt() {
		return mallOrderRefundExt;
	}

	public void setMallOrderRefundExt(LinkageServiceMallOrderRefundExt mallOrderRefundExt) {
		this.mallOrderRefundExt = mallOrderRefundExt;
	}
}
