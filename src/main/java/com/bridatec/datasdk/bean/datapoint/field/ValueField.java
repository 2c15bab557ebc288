/*
 * Numeric schema field that fills itself from a JSON object. DpFieldPaser stamps the value type,
 * reads min, max, step and unit, and returns this same instance. Calling it again with another
 * object overwrites the earlier values rather than creating a new field.
 */
package com.bridatec.datasdk.bean.datapoint.field;

import com.bridatec.datasdk.bean.datapoint.DpFieldPaserListener;

import org.json.JSONObject;

/**
 * A numeric field: its range min..max, its step and its unit.
 */
public class ValueField extends BaseField implements DpFieldPaserListener {

	private int min;

	private int max;

	private int step;

	private String unit;

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public BaseField DpFieldPaser(JSONObject poJson) {
		// The type is always set to the value constant, whatever type key the JSON holds.
		setType(DpTypeConstant.DP_TYPE_VALUE);
		// Missing numbers read as 0 and a missing unit as an empty text.
		this.min = poJson.optInt("min");
		this.max = poJson.optInt("max");
		this.step = poJson.optInt("step");
		this.unit = poJson.optString("unit");
		return this;
	}
}
