package com.bridatec.vaneye2.content;

/**
 * The extra properties the app keeps on a gateway or device in the cloud (meta_datas): its
 * gateway's id and name and, for a gas meter, the meter and user numbers.
 */
public class MetaDatas {
	private String gw_alias;
	private String gw_id;
	private String meterNo;
	private String userNo;
	private String meterId;

	public String getGw_alias() { return gw_alias; }
	public void setGw_alias(String gw_alias) { this.gw_alias = gw_alias; }
	public String getGw_id() { return gw_id; }
	public void setGw_id(String gw_id) { this.gw_id = gw_id; }
	public String getMeterNo() { return meterNo; }
	public void setMeterNo(String meterNo) { this.meterNo = meterNo; }
	public String getUserNo() { return userNo; }
	public void setUserNo(String userNo) { this.userNo = userNo; }
	public String getMeterId() { return meterId; }
	public void setMeterId(String meterId) { this.meterId = meterId; }
}
