/*
 * Describes one bill entry: the goods it refers to, usage counters, price fields, a small image,
 * and lists of SKU detail and SKU description entries. Every field is a private bean property with
 * a plain getter and setter. Nearly all scalar values, including counts, prices and the free flag,
 * are Strings, so no arithmetic or check happens here. It implements Serializable, so Java
 * serialization succeeds only when the non-null nested objects and list elements are serializable
 * too.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

public class LinkageServiceOwnBill implements Serializable{
	private String id;
	private String goodsId;
	private String goodsName;
	/**
	 * totalNum, consumNum and remainderNum are independent strings, and nothing keeps remainderNum
	 * equal to totalNum minus consumNum. Values such as "10", "3" and "5" are stored as given.
	 */
	private String totalNum;
	private String consumNum;
	private String remainderNum;
	private String status;
	private LinkageServiceImage smallPic;
	private String chargeUnit;
	/**
	 * isFree is a String, not a boolean, so any text is accepted and callers must compare the
	 * exact value themselves.
	 */
	private String isFree;
	private String skuId;
	private List<LinkageServiceSkuDetail> skuDetail;
	/**
	 * price and originalPrice are both raw strings; no parsing or comparison ties them together.
	 */
	private String price;
	private String originalPrice;
	private String epDesc;
	private List<LinkageServiceSkuDesc> skuDesc;
	private String serviceType;
	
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
	public String getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public String getConsumNum() {
		return consumNum;
	}
	public void setConsumNum(String consumNum) {
		this.consumNum = consumNum;
	}
	public String getRemainderNum() {
		return remainderNum;
	}
	public void setRemainderNum(String remainderNum) {
		this.remainderNum = remainderNum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}
	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}
	public String getChargeUnit() {
		return chargeUnit;
	}
	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}
	public String getIsFree() {
		return isFree;
	}
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
	public String getSkuId() {
		return skuId;
	}
	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	
	public List<LinkageServiceSkuDetail> getSkuDetail() {
		return skuDetail;
	}
	public void setSkuDetail(List<LinkageServiceSkuDetail> skuDetail) {
		this.skuDetail = skuDetail;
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
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getEpDesc() {
		return epDesc;
	}
	public void setEpDesc(String epDesc) {
		this.epDesc = epDesc;
	}
	public List<LinkageServiceSkuDesc> getSkuDesc() {
		return skuDesc;
	}
	public void setSkuDesc(List<LinkageServiceSkuDesc> skuDesc) {
		this.skuDesc = skuDesc;
	}
	@Override
	public String toString() {
		// Prints serviceType right after goodsId rather than in declaration order, and puts
		// smallPic and both lists last; null fields print as "null".
		return "LinkageServiceOwnBill [id=" + id + ", goodsId=" + goodsId + ", serviceType=" + serviceType + ", goodsName=" + goodsName + ", totalNum="
				+ totalNum + ", consumNum=" + consumNum + ", remainderNum=" + remainderNum + ", status=" + status + ", chargeUnit=" + chargeUnit
				+ ", isFree=" + isFree + ", skuId=" + skuId + ", price=" + price + ", originalPrice=" + originalPrice + ", epDesc=" + epDesc
				+ ", smallPic=" + smallPic + ", skuDetail=" + skuDetail + ", skuDesc=" + skuDesc + "]";
	}
	
	
}
