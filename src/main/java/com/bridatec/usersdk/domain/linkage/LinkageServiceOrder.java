/*
 * Describes one order in a list, with its address and goods lines nested inside.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的订单
 */
public class LinkageServiceOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String orderCode;
	/**
	 * status is a String here, unlike the int status in LinkageServiceOrderDetail.
	 */
	private String status;
	/**
	 * totalPrice is a double while bonusDeducted is an int.
	 */
	private double totalPrice;
	private int bonusDeducted;
	/**
	 * time and formatPaidTime are stored as text, not as date types.
	 */
	private String time;
	private String formatPaidTime;
	private LinkageServiceMallOrderAddress mallOrderAddress;
	/**
	 * The goods list is stored by reference and is null until set.
	 */
	private List<LinkageServiceOrderGoodDetail> goodsDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getBonusDeducted() {
		return bonusDeducted;
	}

	public void setBonusDeducted(int bonusDeducted) {
		this.bonusDeducted = bonusDeducted;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFormatPaidTime() {
		return formatPaidTime;
	}

	public void setFormatPaidTime(String formatPaidTime) {
		this.formatPaidTime = formatPaidTime;
	}

	public LinkageServiceMallOrderAddress getMallOrderAddress() {
		return mallOrderAddress;
	}

	public void setMallOrderAddress(LinkageServiceMallOrderAddress mallOrderAddress) {
		this.mallOrderAddress = mallOrderAddress;
	}

	public List<LinkageServiceOrderGoodDetail> getGoodsDetail() {
		return goodsDetail;
	}

	public void setGoodsDetail(List<LinkageServiceOrderGoodDetail> goodsDetail) {
		this.goodsDetail = goodsDetail;
	}
}
