/*
 * Carries a message's extras as one string through a getter and setter.
 */
package com.bridatec.vaneye2.msg.bean;

/**
 * 
 * 消息extras信息
 * 
 */
public class BMessageExtras {

	private String extrasList;

	public String getExtrasList() {
		return extrasList;
	}

	public void setExtrasList(String extrasList) {
		this.extrasList = extrasList;
	}

}
