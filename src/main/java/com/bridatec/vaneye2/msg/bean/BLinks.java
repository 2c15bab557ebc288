/*
 * Holds one triggering device's video or picture address string together with an integer type,
 * read and set through plain accessors.
 */
package com.bridatec.vaneye2.msg.bean;

/**
 * 
 * 触发设备的视频或图片地址集合
 * 
 */
public class BLinks {
	private String links;
	private int type;

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
