/*
 * Base of the data point schema fields and holds only the type text; subclasses such as ValueField
 * set that type while parsing.
 */
package com.bridatec.datasdk.bean.datapoint.field;

import java.io.Serializable;

/**
 * A field of a data point schema; its type is one of DpTypeConstant.
 */
public class BaseField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public BaseField() {
	}

	public BaseField(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
