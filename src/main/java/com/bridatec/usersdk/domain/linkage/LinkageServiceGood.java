/*
 * Holds the full detail of one good: its prices, sales and inventory, image lists, SKUs and SKU
 * display data.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */
public class LinkageServiceGood implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * type is an int and isFree is a String.
	 */
	private int type;
	private String isFree;
	/**
	 * originalPrice and sales are Strings, while inventory is a long.
	 */
	private String originalPrice;
	private String sales;
	private long inventory;
	/**
	 * smallPic is one image; detailPic and slidingPic are separate lists.
	 */
	private LinkageServiceImage smallPic;
	private List<LinkageServiceImage> detailPic;
	private List<LinkageServiceImage> slidingPic;
	/**
	 * sku and skuShow are separate lists with their own element types.
	 */
	private List<LinkageServiceSku> sku;
	/**
	 * Every list is stored by reference and is null until set.
	 */
	private List<LinkageServiceSkuShow> skuShow;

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

	public long getInventory() {
		return inventory;
	}

	public void setInventory(long inventory) {
		this.inventory = inventory;
	}

	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}

	public List<LinkageServiceImage> getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(List<LinkageServiceImage> detailPic) {
		this.detailPic = detailPic;
	}

	public List<LinkageServiceImage> getSlidingPic() {
		return slidingPic;
	}

	public void setSlidingPic(List<LinkageServiceImage> slidingPic) {
		this.slidingPic = slidingPic;
	}

	public List<LinkageServiceSku> getSku() {
		return sku;
	}

	public void setSku(List<LinkageServiceSku> sku) {
		this.sku = sku;
	}

	public List<LinkageServiceSkuShow> getSkuShow() {
		return skuShow;
	}

	public void setSkuShow(List<LinkageServiceSkuShow> skuShow) {
		this.skuShow = skuShow;
	}
}
