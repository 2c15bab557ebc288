/*
 * A serializable bean for one SKU of a product. It holds an id, two prices kept as text, a stock
 * count and the list of its spec entries, all read and written through plain getters and setters
 * with no checks.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的一个 SKU
 */
public class LinkageServiceSku implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Prices are strings, so nothing here parses or rounds them; a caller that compares or adds
	 * them must parse them first.
	 */
	private String price;
	private String primePrice;
	/**
	 * A primitive long, so a count that was never set reads as 0 rather than null.
	 */
	private long inventory;
	private List<LinkageServiceSkuDetail> skuDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrimePrice() {
		return primePrice;
	}

	public void setPrimePrice(String primePrice) {
		this.primePrice = primePrice;
	}

	public long getInventory() {
		return inventory;
	}

	public void setInventory(long inventory) {
		this.inventory = inventory;
	}

	public List<LinkageServiceSkuDetail> getSkuDetail() {
		return skuDetail;
	}

	public void setSkuDetail(List<LinkageServiceSkuDetail> skuDetail) {
		this.skuDetail = skuDetail;
	}
}
