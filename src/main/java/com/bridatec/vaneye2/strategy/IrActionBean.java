package com.bridatec.vaneye2.strategy;

import java.io.Serializable;
import java.util.Map;

/**
 * An infrared action chosen for a linkage or mode: the appliance (id, type, brand, protocol) and
 * the command map that is sent to it.
 */
public class IrActionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int elecid;
	private String type;
	private String brand;
	private String protocol;
	private Map<String, String> cmdMap;

	public int getElecid() {
		return elecid;
	}

	public void setElecid(int elecid) {
		this.elecid = elecid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public Map<String, String> getCmdMap() {
		return cmdMap;
	}

	public void setCmdMap(Map<String, String> cmdMap) {
		this.cmdMap = cmdMap;
	}
}
