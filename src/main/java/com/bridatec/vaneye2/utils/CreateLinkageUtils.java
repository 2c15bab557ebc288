/*
 * Maps an endpoint type constant to the parts of a linkage condition: the dp ids it exposes, the
 * data map and key to compare, the compare method and a default description. Each method is a
 * chain of type checks that returns null for types it does not list. For every type both methods
 * list, getCmdKey returns the key that getDataMap writes.
 */
package com.bridatec.vaneye2.utils;

import java.util.HashMap;
import java.util.Map;
import com.bridatec.vaneye2.strategy.EpConstants;

public class CreateLinkageUtils {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static CreateLinkageUtils mInstance = null;
	
	public static CreateLinkageUtils getInstance() {
		if (mInstance == null) {
			mInstance = new CreateLinkageUtils();
		}
		return mInstance;
	}
	
	/**
	 * Returns the dp ids a condition can use for the type, for example {1, 2, 3, 4} for
	 * ZHENGS_EPTYPE; unlisted types give null, so callers must check.
	 */
	public int[] getDpid(int epType) {
		int[] dpid = null;
		if (epType == EpConstants.ZHENGS_EPTYPE) {
			dpid = new int[]{ 1, 2, 3, 4 };

		} else if (epType == EpConstants.MENCI_EPTYPE) {
			dpid = new int[]{ 1 };

		} else if (epType == EpConstants.CHAZUO_ZS2_EPTYPE || epType == EpConstants.CHAZUO_ZS1_EPTYPE) {
			dpid = new int[]{ 6 };

		} else if (epType == EpConstants.CHAZUO_KPL_EPTYPE || epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE || epType == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
			dpid = new int[]{ 1 };

		} else if (epType == EpConstants.GAS_EPTYPE) {
			dpid = new int[]{ 4 };
		} else if (epType == EpConstants.TENGHAI01_EPTYPE || epType == EpConstants.TENGHAI02_EPTYPE) {
			dpid = new int[]{ 6 };
		}
		
		return dpid;
	}
	
	/**
	 * Puts state under the type's field key, stored as a Boolean for every type, curtains
	 * included. For KAIPULE01_EPTYPE the key depends on dp: 1, 3 and 4 pick LowValtage, Alarm and
	 * Tamp, and any other dp returns an empty map. Unlisted types return null.
	 */
	public Map<String, Object> getDataMap(int epType,boolean state,int dp) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (epType == EpConstants.ZHENGS_EPTYPE) {
			map.put("sw",state);
		} else if (epType == EpConstants.MENCI_EPTYPE) {
			map.put("alarm", state);
		} else if (epType == EpConstants.GAS_EPTYPE) {
			map.put("alarm",state);
		} else if (epType == EpConstants.CURTAIN_KE_EPTYPE || epType == EpConstants.CURTAIN_ZS_EPTYPE) {
			map.put("control",state);
		} else if (epType == EpConstants.CHAZUO_ZS2_EPTYPE || epType == EpConstants.CHAZUO_ZS1_EPTYPE || epType == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
			map.put("sw",state);
		} else if (epType == EpConstants.CHAZUO_KPL_EPTYPE) {
			map.put("bool",state);
		} else if (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
			map.put("Relay_Switch",state);
		} else if (epType == EpConstants.TENGHAI01_EPTYPE || epType == EpConstants.TENGHAI02_EPTYPE) {
			map.put("iralarm",state);
		}else if (epType == EpConstants.KAIPULE01_EPTYPE) {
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
	 * Every listed type compares with "="; unlisted types, curtains among them, get null.
	 */
	public String getMethod(int epType) {
		String method = null;
		if (epType == EpConstants.ZHENGS_EPTYPE) {
			method = "=";
		} else if (epType == EpConstants.MENCI_EPTYPE) {
			method = "=";
		} else if (epType == EpConstants.CHAZUO_ZS2_EPTYPE || epType == EpConstants.CHAZUO_ZS1_EPTYPE) {
			method = "=";
		} else if (epType == EpConstants.CHAZUO_KPL_EPTYPE || epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE || epType == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
			method = "=";
		} else if (epType == EpConstants.GAS_EPTYPE) {
			method = "=";
		} else if (epType == EpConstants.TENGHAI01_EPTYPE || epType == EpConstants.TENGHAI02_EPTYPE) {
			method = "=";
		}else if (epType == EpConstants.KAIPULE01_EPTYPE) {
			method = "=";
		}
		return method;
	}

	/**
	 * For KAIPULE01_EPTYPE the key is read back from dataMap, checking LowValtage, Alarm and Tamp
	 * in that order; a map with none of them gives null. dataMap is only read for that type.
	 */
	public String getCmdKey(int epType,Map<String, Object> dataMap) {
		String cmdKey = null;
		if (epType == EpConstants.ZHENGS_EPTYPE) {
			cmdKey = "sw";
		} else if (epType == EpConstants.MENCI_EPTYPE) {
			cmdKey = "alarm";
		} else if (epType == EpConstants.GAS_EPTYPE) {
			cmdKey = "alarm";
		} else if (epType == EpConstants.CURTAIN_KE_EPTYPE || epType == EpConstants.CURTAIN_ZS_EPTYPE) {
			cmdKey = "control";
		} else if (epType == EpConstants.CHAZUO_ZS2_EPTYPE || epType == EpConstants.CHAZUO_ZS1_EPTYPE || epType == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
			cmdKey = "sw";
		} else if (epType == EpConstants.CHAZUO_KPL_EPTYPE) {
			cmdKey = "bool";
		} else if (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
			cmdKey = "Relay_Switch";
		} else if (epType == EpConstants.TENGHAI01_EPTYPE || epType == EpConstants.TENGHAI02_EPTYPE) {
			cmdKey = "iralarm";
		}else if (epType == EpConstants.KAIPULE01_EPTYPE) {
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
	 * Only three types have a default description; every other type gets null.
	 */
	public String getConditionDesc(int epType) {
		String desc = null;
		
		if (epType == EpConstants.ZHENGS_EPTYPE) {
			desc = "开关打开";
		} else if (epType == EpConstants.MENCI_EPTYPE) {
			desc = "门磁打开报警";
		} else if (epType == EpConstants.KAIPULE01_EPTYPE) {
			desc = "红外报警器报警";
		}
		return desc;
	}
}
