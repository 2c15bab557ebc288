/*
 * Mutable bean with an int code and three strings; it declares no constructor, so only the
 * implicit no-arg one exists and ver_code starts at 0.
 */
package com.bridatec.usersdk.domain;

public class VersionInfo {
	private int ver_code;
	private String ver_type;
	private String ver_url;
	/**
	 * Starts as an empty string, so getVer_desc returns non-null unless setVer_desc is given null.
	 */
	private String ver_desc ="";
	

	public String getVer_url() {
		return ver_url;
	}

	public void setVer_url(String ver_url) {
		this.ver_url = ver_url;
	}

	public String getVer_desc() {
		return ver_desc;
	}

	public void setVer_desc(String ver_desc) {
		this.ver_desc = ver_desc;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public String getVer_type() {
		return ver_type;
	}

	public void setVer_type(String ver_type) {
		this.ver_type = ver_type;
	}

}
