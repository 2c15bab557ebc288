/*
 * Serializable bean: the constructor fills the OrderInfo display fields, and the extra order-line
 * fields are set afterwards through setters, staying null or 0 until then.
 */
package com.bridatec.vaneye2.linkageservice.bean;

/**
 * One bought item of an order as the order list hands it to the order detail and refund
 * screens. Prices and quantity are display strings, as in OrderInfo.
 */
public class OderDetail extends OrderInfo {

	/**
	 * Kept fixed so that a copy serialized by one screen reads back in another.
	 */
	private static final long serialVersionUID = 1L;
	private String orderDetailId;
	private String createTime;
	private String formatPaidTime;
	private String refundState;
	private int refundCount;
	private int returnNum;
	/**
	 * The order state is kept as a number while refundState is text; both are stored exactly as
	 * given.
	 */
	private int orderState;

	/**
	 * Prices and quantity reach OrderInfo unchanged as strings; nothing is parsed here.
	 */
	public OderDetail(String name, String desc, String number,
			String primePrice, String favPrice) {
		super(name, desc, number, primePrice, favPrice);
	}

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(String orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFormatPaidTime() {
		return formatPaidTime;
	}

	public void setFormatPaidTime(String formatPaidTime) {
		this.formatPaidTime = formatPaidTime;
	}

	public String getRefundState() {
		return refundState;
	}

	public void setRefundState(String refundState) {
		this.refundState = refundState;
	}

	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}

	public int getReturnNum() {
		return returnNum;
	}

	public void setReturnNum(int returnNum) {
		this.returnNum = returnNum;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
}
