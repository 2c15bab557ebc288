/*
 * Holds one stored message entry as a mutable bean: date, time and duration text, an on/off state,
 * alias and description text, two ids, and a flag marking the first entry of its day.
 */
package com.bridatec.vaneye2.fragment.msg;

public class DBMessage {
	/**
	 * Neither constructor sets id, so it stays 0 until setId is called.
	 */
	private int id;
	/**
	 * String fields start empty, so the no-argument constructor leaves every string non-null
	 * except epId, which stays null; a constructor passed null overwrites these defaults with
	 * null.
	 */
	private String date="";
	private String time="";
	private String duration="";
	private String alias="";
	private String dpDesc="";
	/**
	 * Starts as "2"; the nine-argument constructor keeps that value, and only the ten-argument
	 * constructor or setMtap replaces it.
	 */
	private String mtap="2";
	private boolean state;
	private boolean isFirstDataOfDay;
	private int dpId;
	private String epId;
	
	public DBMessage() {
	}
	
	public DBMessage(String date, String time, String duration, boolean state,
			String alias, String dpDesc, boolean isFirstDataOfDay,
			int dpId, String epId) {
		super();
		this.date = date;
		this.time = time;
		this.duration = duration;
		this.state = state;
		this.alias = alias;
		this.dpDesc = dpDesc;
		this.isFirstDataOfDay = isFirstDataOfDay;
		this.dpId = dpId;
		this.epId = epId;
	}
	
	/**
	 * Same as the nine-argument constructor but also assigns mtap, so passing null here clears the
	 * "2" default.
	 */
	public DBMessage(String date, String time, String duration, boolean state,
			String alias, String dpDesc, boolean isFirstDataOfDay,
			int dpId, String epId, String mtap) {
		super();
		this.date = date;
		this.time = time;
		this.duration = duration;
		this.state = state;
		this.alias = alias;
		this.dpDesc = dpDesc;
		this.isFirstDataOfDay = isFirstDataOfDay;
		this.dpId = dpId;
		this.epId = epId;
		this.mtap = mtap;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getDpDesc() {
		return dpDesc;
	}
	public void setDpDesc(String dpDesc) {
		this.dpDesc = dpDesc;
	}
	public boolean isFirstDataOfDay() {
		return isFirstDataOfDay;
	}
	public void setFirstDataOfDay(boolean isFirstDataOfDay) {
		this.isFirstDataOfDay = isFirstDataOfDay;
	}
	public int getDpId() {
		return dpId;
	}
	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
	public String getEpId() {
		return epId;
	}
	public void setEpId(String epId) {
		this.epId = epId;
	}
	public String getMtap() {
		return mtap;
	}
	public void setMtap(String mtap) {
		this.mtap = mtap;
	}
	
}
