/*
 * Carries one DP entry: id, mode, type, description and extensions as strings, and its value as a
 * map from names to objects. It can be built empty and filled through setters, or all at once
 * through the six-argument constructor. No field is checked, so null is stored as given. Because
 * the class is Serializable, Java serialization succeeds only if the map and every value it holds
 * are serializable too.
 */
package com.bridatec.datasdk.api.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * 封装FileDPDateByName的Contents
 */
public class DpContentInfo implements Serializable{
	private String dp_id;
    private String dp_mode;
    private String dp_type;
    /**
     * The constructor and the setter store the caller's map itself, so any later change the caller
     * makes to that map shows up through getData_value.
     */
    private Map<String,Object> data_value;
    private String dp_desc;
    private String dp_extensions;

    /**
     * Leaves every field null until its setter runs.
     */
    public DpContentInfo(){}

    /**
     * The arguments follow field order (id, mode, type, value map, description, extensions).
     * Positional calls must keep that order, because five of the six are Strings and the compiler
     * cannot catch a swap.
     */
    public DpContentInfo(String dp_id, String dp_mode, String dp_type, Map<String, Object> data_value, String dp_desc, String dp_extensions) {
        this.dp_id = dp_id;
        this.dp_mode = dp_mode;
        this.dp_type = dp_type;
        this.data_value = data_value;
        this.dp_desc = dp_desc;
        this.dp_extensions = dp_extensions;
    }

    public String getDp_id() {
        return dp_id;
    }

    public void setDp_id(String dp_id) {
        this.dp_id = dp_id;
    }

    public String getDp_mode() {
        return dp_mode;
    }

    public void setDp_mode(String dp_mode) {
        this.dp_mode = dp_mode;
    }

    public String getDp_type() {
        return dp_type;
    }

    public void setDp_type(String dp_type) {
        this.dp_type = dp_type;
    }

    public Map<String, Object> getData_value() {
        return data_value;
    }

    public void setData_value(Map<String, Object> data_value) {
        this.data_value = data_value;
    }

    public String getDp_desc() {
        return dp_desc;
    }

    public void setDp_desc(String dp_desc) {
        this.dp_desc = dp_desc;
    }

    public String getDp_extensions() {
        return dp_extensions;
    }

    public void setDp_extensions(String dp_extensions) {
        this.dp_extensions = dp_extensions;
    }
}
