/*
 * Mutable bean for one appliance; the stored fields mirror the table columns, and the flags
 * control how list and page screens show it.
 */
package com.bridatec.vaneye2.ir;

/**
 * An appliance learnt on an IR controller: a row of ELEC_TABLE (id, name, type, brand, model,
 * protocol, epid). A remote one is reported by the controller's data point rather than saved here,
 * and carries its command description.
 */
public class IrElectric {

	/**
	 * Row id from ELEC_TABLE; it stays 0 until it is set.
	 */
	private int id;
	private String name;
	private String type;
	private String brand;
	private String model;
	private String protocol;
	private String epid;
	private String cmdDesc;
	private boolean romote;

	/** A placeholder cell of a page with no appliance. */
	public boolean isEmpty;
	/** Chosen in a selection list. */
	public boolean isChecked;
	/**
	 * Download-in-progress flag, set and read only through its accessors; like every boolean here
	 * it starts false.
	 */
	private boolean downloading;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void setCmdDesc(String cmdDesc) {
		this.cmdDesc = cmdDesc;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isRomote() {
		return romote;
	}

	public void setRomote(boolean romote) {
		this.romote = romote;
	}
}
