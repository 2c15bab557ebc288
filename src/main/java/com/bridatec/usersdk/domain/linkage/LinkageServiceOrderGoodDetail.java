/*
 * Holds one goods line inside an order, with its image and SKU details.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 订单中的一项商品
 */
public class LinkageServiceOrderGoodDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String goodsName;
	/**
	 * num and the prices are Strings, while refundNum is an int, so parse before comparing the
	 * two.
	 */
	private String num;
	private String originalPrice;
	private String unitPrice;
	/**
	 * status is a String and goodStatus is an int; they are separate fields with no link between
	 * them.
	 */
	private String status;
	private int goodStatus;
	private int refundNum;
	private LinkageServiceImage smallPic;
	/**
	 * The SKU detail list is stored as given and is null until set.
	 */
	private List<LinkageServiceSkuDetail> skuDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getGoodStatus() {
		return goodStatus;
	}

	public void setGoodStatus(int goodStatus) {
		this.goodStatus = goodStatus;
	}

	public int getRefundNum() {
		return refundNum;
	}

	public void setRefundNum(int refundNum) {
		this.refundNum = refundNum;
	}

	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}

	public List<LinkageServiceSkuDetail> getSkuDetail() {
		return skuDetail;
	}

	public void setSkuDetail(List<LinkageServiceSkuDetail> skuDetail) {
		this.skuDetail = skuDetail;
	}
}
