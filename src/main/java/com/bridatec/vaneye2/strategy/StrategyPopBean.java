package com.bridatec.vaneye2.strategy;

import com.bridatec.datasdk.bean.datapoint.field.BaseField;

import java.util.List;
import java.util.Map;

/**
 * The preset choices offered in a data point's pop-up on the condition screen, with the field
 * they belong to.
 */
public class StrategyPopBean {

	private BaseField baseField;
	private List<Map<String, Object>> list;

	public void setBaseField(BaseField baseField) {
		this.baseField = baseField;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
