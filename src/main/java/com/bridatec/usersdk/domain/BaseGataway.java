/*
 * Mutable pair of two strings, app_id and meta_datas; the no-arg constructor leaves both null and
 * the setters fill them in any order.
 */
package com.bridatec.usersdk.domain;

public class BaseGataway {
    /** 应用标识 */
    private String app_id;
    /** 扩展标识 */
    private String meta_datas;

    public BaseGataway() {
		super();
	}
    
	public BaseGataway(String app_id, String meta_datas) {
		super();
		this.app_id = app_id;
		this.meta_datas = meta_datas;
	}
	
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getMeta_datas() {
		return meta_datas;
	}
	public void setMeta_datas(String meta_datas) {
		this.meta_datas = meta_datas;
	}	
	
}
