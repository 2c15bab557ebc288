/*
 * Holds a parsed data point schema: fields keyed by name, methods keyed by name, and the raw
 * schema text. DPSchemaParser fills it through the setters. The getters hand back the live maps
 * and views rather than copies.
 */
package com.bridatec.datasdk.bean.datapoint;

import com.bridatec.datasdk.bean.datapoint.field.BaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DPSchema implements Serializable {
	/**
	 * Both maps start empty, so a schema with no fields or methods section still answers lookups.
	 */
	private Map<String,BaseField> dpFieldMap = new HashMap<String, BaseField>();
    private Map<String,DPMethod> dpMethodMap = new HashMap<String, DPMethod>();
    
    //格式化前的json串
    private String schemaStr;
	
	public Map<String, BaseField> getDPFieldMap() {
		return dpFieldMap;
	}
	
	public void setDPFieldMap(Map<String, BaseField> dpFieldMap) {
		this.dpFieldMap = dpFieldMap;
	}
	
	/**
	 * When setDPFieldMap(null) has been called, a new empty set is returned. Otherwise this is the
	 * map's live entry view, and removing from it changes the schema.
	 */
	public Set<Entry<String, BaseField>> getDPFields(){
		if(dpFieldMap != null){
			return dpFieldMap.entrySet();
		}
		return new HashSet<Entry<String,BaseField>>();
	}
	
	public Set<String> getDPFieldKeys(){
		if(dpFieldMap != null){
			return dpFieldMap.keySet();
		}
		return new HashSet<String>();
	}
	
	/**
	 * Returns null for an absent key, so callers cannot tell a missing field apart from one stored
	 * as null.
	 */
	public BaseField getDPFieldByKey(String key){
		return dpFieldMap.keySet().contains(key) ? dpFieldMap.get(key) : null;
	}

	public Map<String, DPMethod> getDPMethodMap() {
		return dpMethodMap;
	}

	public void setDPMethodMap(Map<String, DPMethod> dpMethodMap) {
		this.dpMethodMap = dpMethodMap;
	}

	public String getSchemaStr() {
		return schemaStr;
	}

	public void setSchemaStr(String schemaStr) {
		this.schemaStr = schemaStr;
	}
	
	/**
	 * Same null guard as the field getters, and likewise a live view when the map is set.
	 */
	public Set<Entry<String, DPMethod>> getDPMethods(){
		if(dpMethodMap != null){
			return dpMethodMap.entrySet();
		}
		return new HashSet<Entry<String,DPMethod>>();
	}
	
	public Set<String> getDPMethodsNames(){
		if(dpMethodMap != null){
			return dpMethodMap.keySet();
		}
		return new HashSet<String>();
	}
	
	public DPMethod getDPMethodMapByKey(String key){
		return dpMethodMap.keySet().contains(key) ? dpMethodMap.get(key) : null;
	}

	@Override
	public String toString() {
		// Includes the whole raw schema text, which can make the output long.
		return "DPSchema [dpFieldMap=" + dpFieldMap + ", dpMethodMap="
				+ dpMethodMap + ", schemaStr=" + schemaStr + "]";
	}

}
