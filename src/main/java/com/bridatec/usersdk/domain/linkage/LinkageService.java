/*
 * Describes one linkage service item as a Serializable bean, with a small image held in a nested
 * LinkageServiceImage.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 商城中的一项联动服务（商品）
 */
public class LinkageService implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * type and isBonus are ints, while isFree is a String, so compare it as text.
	 */
	private int type;
	private String isFree;
	private int isBonus;
	/**
	 * Prices and sales are Strings, so any arithmetic needs parsing first.
	 */
	private String currentPrice;
	private String originalPrice;
	private String sales;
	/**
	 * A nested image object that is null unless set.
	 */
	private LinkageServiceImage smallPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public int getIsBonus() {
		return isBonus;
	}

	public void setIsBonus(int isBonus) {
		this.isBonus = isBonus;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}
}
