/*
 * Parses a factor data point field: tags it with the factor type, then copies the strings of the
 * JSON array under "level" into cmdList in array order.
 */
package com.bridatec.datasdk.bean.datapoint.field;

import com.bridatec.datasdk.bean.datapoint.DpFieldPaserListener;
import com.bridatec.datasdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactorField extends BaseField implements DpFieldPaserListener {

	/**
	 * Null until a parse gets the "level" array; a parse that fails partway keeps only the levels
	 * read before the failure.
	 */
	private List<String> cmdList;

	public List<String> getCmdList() {
		return cmdList;
	}

	public void setCmdList(List<String> cmdList) {
		this.cmdList = cmdList;
	}

	@Override
	public BaseField DpFieldPaser(JSONObject poJson) {
		// Set before the try block, so the type is recorded even when "level" is missing or
		// unreadable.
		setType(DpTypeConstant.DP_TYPE_FACTOR);
		
		try {
			JSONArray levels = poJson.getJSONArray("level");
			cmdList = new ArrayList<String>();

			for (int i = 0; i < levels.length(); i++) {
				cmdList.add(levels.getString(i).toString());
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			LogUtil.e("FactorField", "json parse exception !!!");
		}

		return this;
	}

}
