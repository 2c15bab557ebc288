/*
 * Describes one renewal billing SKU: an id, one small picture, a list of demo pictures, a string
 * price, SKU detail entries and a goods name. It is Serializable, so every non-null nested image
 * and detail must be serializable as well. Unlike most of its neighbours it has no toString, so
 * printing it shows only the class name and hash.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

public class LinkageServiceV2RenewalBillingSku implements Serializable {
	private String id;//商品ID
	private LinkageServiceImage smallPic;//图片
	private List<LinkageServiceImage> demoPic;//图片
	private String price;//价格
	private List<LinkageServiceSkuDetail> skuDetail;
	private String goodsName;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	
}
