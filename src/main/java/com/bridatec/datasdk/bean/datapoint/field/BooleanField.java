/*
 * Parses a boolean data point field: ignores the JSON input and only tags the field with the
 * boolean type.
 */
package com.bridatec.datasdk.bean.datapoint.field;

import com.bridatec.datasdk.bean.datapoint.DpFieldPaserListener;

import org.json.JSONObject;

public class BooleanField extends BaseField implements DpFieldPaserListener {

	@Override
	public BaseField DpFieldPaser(JSONObject poJson) {
		setType(DpTypeConstant.DP_TYPE_BOOLEAN);
		return this;
	}

}
