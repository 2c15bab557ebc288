/*
 * Gives one order line: a good, a quantity and a SKU.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 下单的一项商品：商品、数量与 SKU
 */
public class LinkageServiceGoodsList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The snake_case names goods_id and sku_id are kept as declared.
	 */
	private String goods_id;
	/**
	 * num is an int and defaults to 0 with the no-argument constructor.
	 */
	private int num;
	private String sku_id;

	public LinkageServiceGoodsList() {
	}

	/**
	 * Sets all three fields at once; num is stored without any range check.
	 */
	public LinkageServiceGoodsList(String goods_id, int num, String sku_id) {
		this.goods_id = goods_id;
		this.num = num;
		this.sku_id = sku_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
}
