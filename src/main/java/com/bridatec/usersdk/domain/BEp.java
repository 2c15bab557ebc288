/*
 * Mutable bean for one BEp entry, holding scalar state fields, a cloud-side id string and a list
 * of BDp entries.
 */
package com.bridatec.usersdk.domain;

import java.util.List;

public class BEp {

	/** 标识符 */
	private String ep_id;
	/** 单品设备类型*/
	private int ep_type;
	
	/** 电池电量 */
	private int battery;
	
	/** 信号强度 */
	private int signal;
	
	/** 			是否在线 */
	private boolean online;
	
	/** 			单品设备名称*/
	private String alias;
	
	 private  String ep_info_id ; //单品设备云端标识

	 private List<BDp> dp_list;
	
	/**
	 * Leaves the ints at 0, online false, and every reference field null.
	 */
	public BEp() {
		super();
	}

	/**
	 * Sets only the six scalar fields; ep_info_id and dp_list stay null until their setters are
	 * called.
	 */
	public BEp(String ep_id,int ep_type, int battery,
			int signal, boolean online, String alias ) {
		super();
		this.ep_id = ep_id;
		this.ep_type = ep_type;
		this.battery = battery;
		this.signal = signal;
		this.online = online;
		this.alias = alias;
	}

	public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public int getEp_type() {
		return ep_type;
	}
	public void setEp_type(int ep_type) {
		this.ep_type = ep_type;
	}
	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	/**
	 * Uses the is-prefix for the boolean, so by JavaBeans rules the property is named online.
	 */
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getEp_info_id() {
		return ep_info_id;
	}

	public void setEp_info_id(String ep_info_id) {
		this.ep_info_id = ep_info_id;
	}
	 
   /**
    * Returns the stored list itself, so changes to it alter this object's dp_list.
    */
   public List<BDp> getDp_list() {
	    return dp_list;
   }
	 
   public void setDp_list(List<BDp> dp_list) {
	    this.dp_list = dp_list;
   }
	
}
