/*
 * A plain serializable record of one fault rule, filled and read through matching setters and
 * getters. Serializable lets a whole rule travel in an Intent or Bundle extra. Every value except
 * ep_type_id is kept as text, so users of a rule parse the numbers themselves.
 */
package com.bridatec.vaneye2.utils;

import java.io.Serializable;

/**
 * One fault rule of assets/faults.txt: the data point value (name "type_dp_value", compared by
 * method) or the check item code it matches, the points it takes off and the advice it gives.
 */
public class FaultScore implements Serializable {
	private String name;
	private String method;
	private String dp_value;
	private String code;
	/**
	 * The points to take off, as text; it must be parsed before any sum.
	 */
	private String score;
	private String desc;
	private int ep_type_id;
	private String sug_type;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method; }
	public String getDp_value() { return dp_value; }
	public void setDp_value(String dp_value) { this.dp_value = dp_value; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getScore() { return score; }
	public void setScore(String score) { this.score = score; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public int getEp_type_id() { return ep_type_id; }
	public void setEp_type_id(int ep_type_id) { this.ep_type_id = ep_type_id; }
	public String getSug_type() { return sug_type; }
	public void setSug_type(String sug_type) { this.sug_type = sug_type; }
}
