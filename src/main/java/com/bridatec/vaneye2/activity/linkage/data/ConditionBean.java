/*
 * Holds one linkage condition as private fields: app, endpoint and data point ids, endpoint type,
 * two labels and a command map.
 */
package com.bridatec.vaneye2.activity.linkage.data;

import java.util.Map;

public class ConditionBean {

	private String appId;
	private String desc;
	private String epId;
	private String alias;
	private int dpId;
	private int epType;
	private Map<String, Object> cmd;
}
