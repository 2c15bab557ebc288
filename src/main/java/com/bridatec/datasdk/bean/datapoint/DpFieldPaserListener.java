/*
 * Single-method contract for turning one field's JSON object into a BaseField; DPFieldFactory
 * returns an implementation chosen by type name.
 */
package com.bridatec.datasdk.bean.datapoint;

import com.bridatec.datasdk.bean.datapoint.field.BaseField;

import org.json.JSONObject;

public interface DpFieldPaserListener {
	BaseField DpFieldPaser(JSONObject filedObject);
}
