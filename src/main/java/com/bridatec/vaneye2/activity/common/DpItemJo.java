/*
 * A mutable holder for one data point on the common control screens, with plain accessors and no
 * checks between its fields.
 */
package com.bridatec.vaneye2.activity.common;

import com.bridatec.datasdk.bean.datapoint.DPSchema;

/**
 * One data point as the common control screens show it: its command key, field type, range
 * (value fields), unit, read-only flag and last state.
 */
public class DpItemJo {
	private int dpId;
	private String name;
	private DPSchema dpSchema;
	private boolean ro;
	private String cmdKey;
	private String type;
	/**
	 * Starts as an empty string rather than null, so the unit can be appended to a shown value
	 * directly.
	 */
	private String unit = "";
	/**
	 * min, max and step default to 0 and matter only for value fields; nothing here enforces min ≤
	 * max or a nonzero step.
	 */
	private int min;
	private int max;
	private int step;
	/**
	 * Typed Object because the last state's type follows the field type; a reader must check it
	 * before casting.
	 */
	private Object state;

	public int getDpId() { return dpId; }
	public void setDpId(int dpId) { this.dpId = dpId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public DPSchema getDpSchema() { return dpSchema; }
	public void setDpSchema(DPSchema dpSchema) { this.dpSchema = dpSchema; }
	public boolean isRo() { return ro; }
	public void setRo(boolean ro) { this.ro = ro; }
	public String getCmdKey() { return cmdKey; }
	public void setCmdKey(String cmdKey) { this.cmdKey = cmdKey; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public int getMin() { return min; }
	public void setMin(int min) { this.min = min; }
	public int getMax() { return max; }
	public void setMax(int max) { this.max = max; }
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public Object getState() { return state; }
	public void setState(Object state) { this.state = state; }
}
