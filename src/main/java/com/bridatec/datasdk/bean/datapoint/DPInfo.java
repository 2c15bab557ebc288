/*
 * Serializable description of one data point: its int id, owning endpoint id, type and mode texts,
 * description, and its schema in two forms, parsed as DPSchema and raw as schemaStr. The two
 * schema forms are set separately, and nothing here keeps them in step.
 */
package com.bridatec.datasdk.bean.datapoint;

import java.io.Serializable;

/**
 * Information of one data point of an endpoint: type, mode, description and schema.
 */
public class DPInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String epId;

	private String type;

	private String mode;

	private String description;

	/**
	 * The parsed schema is serialized with this object, so a non-null schema must be serializable.
	 */
	private DPSchema schema;

	private String schemaStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DPSchema getSchema() {
		return schema;
	}

	public void setSchema(DPSchema schema) {
		this.schema = schema;
	}

	public String getSchemaStr() {
		return schemaStr;
	}

	public void setSchemaStr(String schemaStr) {
		this.schemaStr = schemaStr;
	}
}
