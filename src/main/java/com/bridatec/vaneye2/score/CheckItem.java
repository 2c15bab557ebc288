/*
 * Plain data holder pairing a check date string with its list of CheckItemMessage entries;
 * toString prints both fields.
 */
package com.bridatec.vaneye2.score;

import java.util.List;

public class CheckItem {
	String checkDate;

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public List<CheckItemMessage> getItems() {
		return items;
	}

	public void setItems(List<CheckItemMessage> items) {
		this.items = items;
	}

	List<CheckItemMessage> items;

	@Override
	public String toString() {
		return "CheckItem [checkDate=" + checkDate + ", items=" + items + "]";
	}

}
