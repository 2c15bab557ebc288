/*
 * Serializable holder for one order as shown to the user: goods name, description, picture URL,
 * quantity, and original and discounted price. It also carries a trade number, order code, SKU id,
 * goods list, order address and a bonus-deducted amount. The constructor fills only the five
 * display texts. Every other field starts as null or 0 and is set through its setter.
 */
package com.bridatec.vaneye2.linkageservice.bean;

import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMallOrderAddress;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {
	/**
	 * Fixed at 1 so that instances serialized by one build still read back in another, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;// 展示的商品名称
	private String desc;// 展示的商品描述
	private String url;// 展示的商品图片路径地址
	/**
	 * Quantity and both prices are kept as strings, so no arithmetic happens here and callers must
	 * format or parse them.
	 */
	private String number;// 展示的商品数量
	private String primePrice;// 展示的商品原始价格
	private String favPrice;// 展示的商品折扣价格
	private String tradeNo;// 本次交易的商户订单号
	private String orderCode;
	private String sku_id;
	private List<LinkageServiceGoodsList> goods_list;
	private LinkageServiceMallOrderAddress mallOrderAddress;
	/**
	 * A whole number that stays 0 until setBonusDeducted is called.
	 */
	private int bonusDeducted;

	public OrderInfo(String name, String desc, String number,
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

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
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

	public List<LinkageServiceGoodsList> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<LinkageServiceGoodsList> goods_list) {
		this.goods_list = goods_list;
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	/**
	 * Static accessor for the serialization version, which is always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public LinkageServiceMallOrderAddress getMallOrderAddress() {
		return mallOrderAddress;
	}

	public void setMallOrderAddress(
			LinkageServiceMallOrderAddress mallOrderAddress) {
		this.mallOrderAddress = mallOrderAddress;
	}

	public int getBonusDeducted() {
		return bonusDeducted;
	}

	public void setBonusDeducted(int bonusDeducted) {
		this.bonusDeducted = bonusDeducted;
	}

}
