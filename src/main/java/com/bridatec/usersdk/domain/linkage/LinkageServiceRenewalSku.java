package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable pair of lists holding sku entries and skuShow entries. The lists are stored
 * separately, and nothing links an entry in one list to an entry in the other.
 */
public class LinkageServiceRenewalSku implements Serializable {
	private List<LinkageServiceSku> sku;
	private List<LinkageServiceSkuShow> skuShow;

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

	@Override
	public String toString() {
		return "LinkageServiceRenewalSku [sku=" + sku + ", skuShow=" + skuShow + "]";
	}

}
