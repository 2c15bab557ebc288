package com.bridatec.vaneye2.linkageservice.bean;

import java.io.Serializable;

/**
 * One bought item of an order as the order list hands it to the order detail and refund
 * screens. Prices and quantity are display strings, as in OrderInfo.
 */
public class OderDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String desc;
	private String url;
	private String number;
	private String primePrice;
	private String favPrice;
	private String tradeNo;
	private String orderCode;
	private String orderDetailId;
	private String createTime;
	private String formatPaidTime;
	private String refundState;
	private int refundCount;
	private int returnNum;
	private int bonusDeducted;
	private int orderState;

	public OderDetail(String name, String desc, String number,
			String primePrice, String favPrice) {
		this.name = name;
		this.desc = desc;
		this.number = number;
		this.primePrice = primePrice;
		this.favPrice = favPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrimePrice() {
		return primePrice;
	}

	public void setPrimePrice(String primePrice) {
		this.primePrice = primePrice;
	}

	public String getFavPrice() {
		return favPrice;
	}

	public void setFavPrice(String favPrice) {
		this.favPrice = favPrice;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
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

	public int getBonusDeducted() {
		return bonusDeducted;
	}

	public void setBonusDeducted(int bonusDeducted) {
		this.bonusDeducted = bonusDeducted;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
}
