/*
 * Carries a single string, epinfos, set through the constructor or setter and null otherwise.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 应用端扩展字段
 * 
 */
public class ModeExtras {

	private String epinfos;

	public ModeExtras() {
	}

	public ModeExtras(String epinfos) {
		this.epinfos = epinfos;
	}

	public String getEpinfos() {
		return epinfos;
	}

	public void setEpinfos(String epinfos) {
		this.epinfos = epinfos;
	}

}
