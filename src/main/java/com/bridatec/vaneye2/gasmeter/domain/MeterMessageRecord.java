/*
 * Plain holder of two text fields, set and read through getters and setters; nothing is checked or
 * derived.
 */
package com.bridatec.vaneye2.gasmeter.domain;

/**
 * A gas meter on the user's account at the gas company: its id and number.
 */
public class MeterMessageRecord {
	private String meterId;
	private String meterNo;

	public String getMeterId() { return meterId; }
	public void setMeterId(String meterId) { this.meterId = meterId; }
	public String getMeterNo() { return meterNo; }
	public void setMeterNo(String meterNo) { this.meterNo = meterNo; }
}
