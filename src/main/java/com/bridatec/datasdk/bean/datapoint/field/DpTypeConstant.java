/*
 * Holds the type strings that the field parsers pass to setType; bool and boolean are two distinct
 * values, and BooleanField uses boolean.
 */
package com.bridatec.datasdk.bean.datapoint.field;

public class DpTypeConstant {
	public static final String DP_TYPE_BOOL = "bool";
	public static final String DP_TYPE_BOOLEAN = "boolean";
	public static final String DP_TYPE_STRING = "string";
	public static final String DP_TYPE_RAW = "raw";
	public static final String DP_TYPE_VALUE = "value";
	public static final String DP_TYPE_FACTOR = "factor";
	public static final String DP_TYPE_TRIGGER = "trigger";

}
