/*
 * Mutable pair of gw_alias and gw_id; it has no no-arg constructor, so both values come in at
 * construction and can be replaced by the setters.
 */
package com.bridatec.usersdk.domain;

/**
 *  gatewayId 扩展属性
 *
 */
public class MetaDatas {
	/** 网关名 */
	private String gw_alias;
	/** 网关标识 */
	private String gw_id;
	
	public MetaDatas(String gw_alias, String gw_id) {
		super();
		this.gw_alias = gw_alias;
		this.gw_id = gw_id;
	}

	public String getGw_alias() {
		return gw_alias;
	}

	public void setGw_alias(String gw_alias) {
		this.gw_alias = gw_alias;
	}

	public String getGw_id() {
		return gw_id;
	}

	public void setGw_id(String gw_id) {
		this.gw_id = gw_id;
	}

	
}
