/*
 * Mutable bean for one BAppId record: a string id, a string of extra attributes, an int status and
 * a list of BEp entries.
 */
package com.bridatec.usersdk.domain;

import java.util.List;

public class BAppId {
	/** 标识 */
	private String app_id;
	/** 标识 扩展属性*/
	private String meta_datas;
	/** 状态 */
	private int  status;
	/** 单品设备列表 */
	private List<BEp> ep_list;
	
	public BAppId() {
		super();
	}
	/**
	 * Keeps the ep_list reference passed in without copying it, so later changes by the caller to
	 * that list show through getEp_list.
	 */
	public BAppId(String app_id, String meta_datas, int status,
			List<BEp> ep_list) {
		this.app_id = app_id;
		this.meta_datas = meta_datas;
		this.status = status;
		this.ep_list = ep_list;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<BEp> getEp_list() {
		return ep_list;
	}
	public void setEp_list(List<BEp> ep_list) {
		this.ep_list = ep_list;
	}

}
