/*
 * Intent extra keys for the linkage-service screens, plus lookups that match a chosen set of specs
 * against SKUs, and a number formatter.
 */
package com.bridatec.vaneye2.linkageservice.util;

import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Keys the linkage-service screens hand each other in intents, and the SKU and price helpers they
 * share.
 */
public class LinkageServiceUtil {

	/**
	 * The screen that puts an extra and the screen that reads it must use the same key, so
	 * changing a value here breaks that hand-off.
	 */
	public static final String GOODS_ID = "goods_id";
	public static final String BILL_ID = "bill_id";
	public static final String SKU_ID = "sku_id";
	public static final String BILL_STATUS = "bill_status";
	public static final String SERVICE_TYPE = "service_type";
	public static final String LINKAGE_SERVICE_BILL = "linkage_service_bill";
	public static final String SAME_BILLS_LIST = "same_bills_list";
	public static final String LINKAGE_SERVICE_RENEWAL_SKU = "linkage_service_renewal_sku";
	public static final String LINKAGE_SERVICE_GROUP_DETAIL = "linkage_service_group_detail";
	public static final String LINKAGE_SERVICE_GROUP_STATUS = "linkage_service_group_status";
	public static final String GROUP_DETAI_POSITION = "group_detail_position";
	public static final String LINKAGE_SERVICE_EP_ID = "linkage_service_ep_id";
	public static final String LINKAGE_SERVICE_EP_TYPE = "linkage_service_ep_type";
	public static final String DEMO_PIC = "demo_pic";

	/**
	 * The SKU whose every spec agrees with the choice in skuMap (spec name to chosen value name,
	 * the value name being the detail's caption), or null while the choice matches none.
	 */
	public static LinkageServiceSku get_sku(Map<String, String> skuMap, List<LinkageServiceSku> skus) {
		if (skuMap == null || skus == null) {
			return null;
		}
		for (LinkageServiceSku sku : skus) {
			List<LinkageServiceSkuDetail> details = sku.getSkuDetail();
			// A SKU with no details can never match, so it is skipped.
			if (details == null || details.isEmpty()) {
				continue;
			}
			boolean match = true;
			for (LinkageServiceSkuDetail detail : details) {
				String chosen = skuMap.get(detail.getName());
				// Compares the caption, not the value; keys in skuMap that match no detail name
				// are never looked at, so extra choices do not block a match.
				if (chosen == null || !chosen.equals(detail.getCaption())) {
					match = false;
					break;
				}
			}
			if (match) {
				// The first match wins: with {"Period":"1 year","Level":"Basic"}, the first SKU
				// whose details are Period/1 year and Level/Basic is returned.
				return sku;
			}
		}
		return null;
	}

	/**
	 * True when each spec in skuMap (spec name to value) has a detail of that name and value.
	 */
	public static boolean isSameService(Map<String, String> skuMap, List<LinkageServiceSkuDetail> details) {
		if (details == null) {
			return false;
		}
		// Unlike get_sku, this compares values and walks the map, so every chosen spec must appear
		// among the details; an empty map gives true.
		for (Map.Entry<String, String> entry : skuMap.entrySet()) {
			boolean found = false;
			for (LinkageServiceSkuDetail detail : details) {
				if (entry.getKey().equals(detail.getName()) && entry.getValue() != null
						&& entry.getValue().equals(detail.getValue())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** The number in the given DecimalFormat pattern, e.g. ("#0.00", 9.9) gives "9.90". */
	public static String get_format_figure(String pattern, double value) {
		// Uses the default locale and DecimalFormat's half-even rounding; with "#0", 9.9 gives
		// "10".
		return new DecimalFormat(pattern).format(value);
	}
}
