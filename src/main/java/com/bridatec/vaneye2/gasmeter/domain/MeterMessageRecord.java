package com.bridatec.vaneye2.gasmeter.domain;

/**
 * A meter of a gas account, as the meter service lists it (meterMessageRecordList).
 */
public class MeterMessageRecord {

	private String meterId;
	private String meterNo;

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public String getMeterNo() {
		return meterNo;
	}

	public void setMeterNo(String meterNo) {
		this.meterNo = meterNo;
	}
}
