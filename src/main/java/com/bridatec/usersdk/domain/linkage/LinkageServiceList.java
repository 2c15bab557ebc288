/*
 * Holds a total_count kept as a String and a list of LinkageService entries; nothing ties the
 * count to the list size, so the two can differ.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

public class LinkageServiceList {

	public String getTotal_count() {
		return total_count;
	}
	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}
	public List<LinkageService> getList_goods() {
		return list_goods;
	}
	public void setList_goods(List<LinkageService> list_goods) {
		this.list_goods = list_goods;
	}
	private String total_count;
	private List<LinkageService> list_goods;
	@Override
	public String toString() {
		return "LinkageServiceList [total_count=" + total_count
				+ ", list_goods=" + list_goods + "]";
	}
	
	
}
