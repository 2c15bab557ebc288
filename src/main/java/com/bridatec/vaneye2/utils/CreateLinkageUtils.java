package com.bridatec.vaneye2.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static tables that map endpoint types to the data point ids, payload, operator, key and
 * description used when creating linkage conditions. Unknown types yield null.
 */
public class CreateLinkageUtils {

	private static CreateLinkageUtils mInstance = null;
	
	/**
	 * Lazy singleton without synchronization; two threads could create separate instances, which
	 * is harmless since it holds no state.
	 */
	public static CreateLinkageUtils getInstance() {
		if (mInstance == null) {
			mInstance = new CreateLinkageUtils();
		}
		return mInstance;
	}
	
	/**
	 * Returns null for unlisted types, so callers must check before indexing.
	 */
	public int[] getDpid(int epType) {
		int[] dpid = null;
		if (epType == 10030000) {
			dpid = new int[]{ 1, 2, 3, 4 };

		} else if (epType == 10080000) {
			dpid = new int[]{ 1 };

		} else if (epType == 10070000 || epType == 1006) {
			dpid = new int[]{ 6 };

		} else if (epType == 10070001 || epType == 100700003 || epType == 100700014 || epType == 100700017) {
			dpid = new int[]{ 1 };

		} else if (epType == 10110000) {
			dpid = new int[]{ 4 };
		} else if (epType == 2007 || epType == 10150000) {
			dpid = new int[]{ 6 };
		}
		
		return dpid;
	}
	
	/**
	 * For 10130001, dp selects the key, and dp values other than 1, 3 or 4 give an empty map.
	 * Unknown types return null rather than an empty map.
	 */
	public Map<String, Object> getDataMap(int epType,boolean state,int dp) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (epType == 10030000) {
			map.put("sw",state);
		} else if (epType == 10080000) {
			map.put("alarm", state);
		} else if (epType == 10110000) {
			map.put("alarm",state);
		} else if (epType == 10040000 || epType == 10060000) {
			map.put("control",state);
		} else if (epType == 10070000 || epType == 1006 || epType == 100700017) {
			map.put("sw",state);
		} else if (epType == 10070001) {
			map.put("bool",state);
		} else if (epType == 100700003 || epType == 100700014) {
			map.put("Relay_Switch",state);
		} else if (epType == 2007 || epType == 10150000) {
			map.put("iralarm",state);
		}else if (epType == 10130001) {
			if (dp == 1) {
				map.put("LowValtage",state);
			}
			if (dp == 3) {
				map.put("Alarm",state);
			}
			if (dp == 4) {
				map.put("Tamp",state);
			}
		}else {
			map = null;
		}
		return map;
	}
	
	/**
	 * Every known type uses "=", and null means the type is not supported. This list differs from
	 * getDataMap, which also covers 10040000 and 10060000.
	 */
	public String getMethod(int epType) {
		String method = null;
		if (epType == 10030000) {
			method = "=";
		} else if (epType == 10080000) {
			method = "=";
		} else if (epType == 10070000 || epType == 1006) {
			method = "=";
		} else if (epType == 10070001 || epType == 100700003 || epType == 100700014 || epType == 100700017) {
			method = "=";
		} else if (epType == 10110000) {
			method = "=";
		} else if (epType == 2007 || epType == 10150000) {
			method = "=";
		}else if (epType == 10130001) {
			method = "=";
		}
		return method;
	}

	/**
	 * For 10130001 the key comes from dataMap, checked in this order; dataMap is only read for
	 * that type. Keys must match getDataMap exactly, including "LowValtage".
	 */
	public String getCmdKey(int epType,Map<String, Object> dataMap) {
		String cmdKey = null;
		if (epType == 10030000) {
			cmdKey = "sw";
		} else if (epType == 10080000) {
			cmdKey = "alarm";
		} else if (epType == 10110000) {
			cmdKey = "alarm";
		} else if (epType == 10040000 || epType == 10060000) {
			cmdKey = "control";
		} else if (epType == 10070000 || epType == 1006 || epType == 100700017) {
			cmdKey = "sw";
		} else if (epType == 10070001) {
			cmdKey = "bool";
		} else if (epType == 100700003 || epType == 100700014) {
			cmdKey = "Relay_Switch";
		} else if (epType == 2007 || epType == 10150000) {
			cmdKey = "iralarm";
		}else if (epType == 10130001) {
			if (dataMap.containsKey("LowValtage")) {
				cmdKey = "LowValtage";
			} else if (dataMap.containsKey("Alarm")) {
				cmdKey = "Alarm";
			} else if (dataMap.containsKey("Tamp")) {
				cmdKey = "Tamp";
			}
		}
		return cmdKey;
	}
	
	/**
	 * Only three types have a default description; all others give null.
	 */
	public String getConditionDesc(int epType) {
		String desc = null;
		
		if (epType == 10030000) {
			desc = "开关打开";
		} else if (epType == 10080000) {
			desc = "门磁打开报警";
		} else if (epType == 10130001) {
			desc = "红外报警器报警";
		}
		return desc;
	}
}
