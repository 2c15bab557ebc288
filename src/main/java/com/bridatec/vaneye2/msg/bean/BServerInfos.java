/*
 * Holds information about the triggering device as one string, paired with an integer type,
 * exposed through plain getters and setters.
 */
package com.bridatec.vaneye2.msg.bean;

/**
 * 
 * 触发的设备信息
 * 
 *
 */
public class BServerInfos {
	private String server_epinfos;
	private int type;

	public String getServer_epinfos() {
		return server_epinfos;
	}

	public void setServer_epinfos(String server_epinfos) {
		this.server_epinfos = server_epinfos;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
