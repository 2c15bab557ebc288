/*
 * Turns a schema type name into a new field parser for DPSchemaParser.
 */
package com.bridatec.datasdk.bean.datapoint;

import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.RawField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;

public class DPFieldFactory {

	
	/**
	 * Each comparison calls equals on the literal, so a null type returns null instead of
	 * throwing. Both "bool" and "boolean" map to BooleanField. Any unknown name also returns null,
	 * and DPSchemaParser then skips that field.
	 */
	public static DpFieldPaserListener getDPFieldType(String type){
		DpFieldPaserListener baseField = null;
		if("value".equals(type)){
			baseField = new ValueField();
		}else if("boolean".equals(type) || "bool".equals(type) ){
			baseField = new BooleanField();
		}else if("raw".equals(type)){
			baseField = new RawField();
		}else if("factor".equals(type)){
			baseField = new FactorField();
		}else if("string".equals(type)){
			baseField = new StringField();
		}else if("trigger".equals(type)){
			baseField = new TriggerField();
		}
		return baseField;
	}
	
}
