/*
 * Parses a string data point field: tags it with the string type and reads its maximum length from
 * "maxlen".
 */
package com.bridatec.datasdk.bean.datapoint.field;

import com.bridatec.datasdk.bean.datapoint.DpFieldPaserListener;

import org.json.JSONObject;

public class StringField extends BaseField implements DpFieldPaserListener {

	private int maxLenght;


	public int getMaxLenght() {
		return maxLenght;
	}


	public void setMaxLenght(int maxLenght) {
		this.maxLenght = maxLenght;
	}


	@Override
	public BaseField DpFieldPaser(JSONObject poJson) {
		setType(DpTypeConstant.DP_TYPE_STRING);
		// optInt yields 0 when "maxlen" is absent or cannot be read as a number, so 0 covers both
		// cases.
		this.maxLenght = poJson.optInt("maxlen");
		return this;
	}

}
