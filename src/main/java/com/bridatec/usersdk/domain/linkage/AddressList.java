/*
 * Wraps a list of AddressMessage entries; toString prints the list through the list's own
 * toString, so how entries look depends on AddressMessage.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

public class AddressList {

	/**
	 * 用户地址列表
	 */
	private List<AddressMessage> userAddressList;

	public List<AddressMessage> getUserAddressList() {
		return userAddressList;
	}

	public void setUserAddressList(List<AddressMessage> userAddressList) {
		this.userAddressList = userAddressList;
	}

	@Override
	public String toString() {
		return "AddressList [userAddressList=" + userAddressList + "]";
	}

}
