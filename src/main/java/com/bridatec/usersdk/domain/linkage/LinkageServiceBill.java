/*
 * Describes one purchased linkage service item as a Serializable bean. It refers to a good and a
 * SKU by id, and holds nested images and SKU details.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 用户已购的联动服务（账单）
 */
public class LinkageServiceBill implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * goodsId and skuId are ids only; goodsName is carried beside goodsId for display.
	 */
	private String goodsId;
	private String goodsName;
	private String skuId;
	/**
	 * status and isFree are text, not numbers or booleans.
	 */
	private String status;
	private String isFree;
	/**
	 * price, originalPrice and remainderNum are Strings, so they must be parsed before any
	 * arithmetic or comparison.
	 */
	private String price;
	private String originalPrice;
	private String remainderNum;
	private String chargeUnit;
	private String serviceType;
	/**
	 * smallPic is a single image, while demoPic is a list of images.
	 */
	private LinkageServiceImage smallPic;
	private List<LinkageServiceImage> demoPic;
	/**
	 * Both lists are kept as given by the setters, not copied, and are null until set.
	 */
	private List<LinkageServiceSkuDetail> skuDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getRemainderNum() {
		return remainderNum;
	}

	public void setRemainderNum(String remainderNum) {
		this.remainderNum = remainderNum;
	}

	public String getChargeUnit() {
		return chargeUnit;
	}

	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}

	public List<LinkageServiceImage> getDemoPic() {
		return demoPic;
	}

	public void setDemoPic(List<LinkageServiceImage> demoPic) {
		this.demoPic = demoPic;
	}

	public List<LinkageServiceSkuDetail> getSkuDetail() {
		return skuDetail;
	}

	public void setSkuDetail(List<LinkageServiceSkuDetail> skuDetail) {
		this.skuDetail = skuDetail;
	}
}
