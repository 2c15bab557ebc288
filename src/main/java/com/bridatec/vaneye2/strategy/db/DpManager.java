/*
 * Static lookup tables that map a device type, and for some types a data point id, to a
 * description, a data type, a key name and a value string. Each method switches on EpConstants
 * device types, and any type not listed in a given switch falls to the initial result: null, or 0
 * for getType. In these lookups only the KAIPULE01 type also looks at the dp id, reading KPL_DP
 * and KPL_KEY as parallel arrays.
 */
package com.bridatec.vaneye2.strategy.db;

import com.bridatec.vaneye2.strategy.EpConstants;

public class DpManager {
	

	
	/***门磁DP*****/
	public static final int MENCI_DP = 1;
	/*****燃气DP*******/
	public static final int GAS_DP = 4;
	/*****插座DP*******/
	public static final int CHAZUO_DP = 6;
	/*****滕海DP*******/
	public static final int TENGHAI_DP = 6;
	
	/*****凯普乐DP******/
	public static final int[] KPL_DP = {1,3,4};
	/**
	 * Parallel to KPL_DP: the key at index i belongs to the dp id at the same index, e.g. dp 3
	 * sits at index 1 and maps to "Alarm".
	 */
	public static final String[] KPL_KEY = {"LowValtage","Alarm","Tamp"};

	/*****摄像机DP*******/
	public static final int[] CAMERA_DP = {2,4};
	
	/*****正尚DP*******/
	public static final int[] ZHENGSHANG_DP = {1,2,3,4};
	
	
	
	

	/*****数据类型*******/
	public final static int TYPE_BOOLEAN = 1;
	public final static int TYPE_INT = 2;
	public final static int TYPE_CHAR = 3;

	
	/**
	 * Returns a label for the device type. For KAIPULE01 the label depends on the dp id (1, 3 or
	 * 4); any other id for that type, or any unlisted type, gives null.
	 */
	public static String getDesc(int eptype,int dpid){
		String desc = null;
		switch(eptype){
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
			
			desc = "正尚插座";
			
			break;
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
			
			desc = "滕海红外报警";
			
			break;
		case EpConstants.CHAZUO_KPL_EPTYPE:
			
			desc = "凯普乐插座";
			
			break;
		case EpConstants.MENCI_EPTYPE:
			
			desc = "门磁";
			
			break;
		case EpConstants.GAS_EPTYPE:
			
			desc = "燃气报警";
			
			break;
		
		case EpConstants.KAIPULE01_EPTYPE:
			
			if(dpid == KPL_DP[0]){
				desc = "低电量报警";
			}else if(dpid == KPL_DP[1]){
				desc = "红外报警";
			}else if(dpid == KPL_DP[2]){
				desc = "拆除报警";
			}
			
			break;
			
		case EpConstants.AIR_DETECTOR_EPTYPE:
			
			desc = "空气质量检测仪";
			
			
			break;
		}
		
		return desc;
	}
	
	/**
	 * Every listed type maps to TYPE_BOOLEAN; any other type returns 0, which matches none of the
	 * TYPE_ constants.
	 */
	public static int getType(int eptype){
		int result = 0;
		switch(eptype){
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.ZHENGS_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.CHAZUO_KPL_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.MENCI_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.GAS_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		case EpConstants.KAIPULE01_EPTYPE:
			
			result = TYPE_BOOLEAN;
			
			break;
		}
		return result;
	}
	
	/**
	 * Gives the key name for a device type's data point, e.g. KAIPULE01 with dp 4 yields "Tamp".
	 * An unlisted type, or an unmatched dp id for KAIPULE01, yields null.
	 */
	public static String getKey(int eptype,int dpid){
		String result = null;
		switch(eptype){
		
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.ZHENGS_EPTYPE:
			
			result = "sw";
			
			break;
			
		case EpConstants.CHAZUO_KPL_EPTYPE:
			
			result = "bool";
			
			break;
			
		case EpConstants.KAIPULE01_EPTYPE:
			
			if(dpid == KPL_DP[0]){
				result = KPL_KEY[0];
			}else if(dpid == KPL_DP[1]){
				result = KPL_KEY[1];
			}else if(dpid == KPL_DP[2]){
				result = KPL_KEY[2];
			}
			
			break;
			
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
			
			result = "iralarm";
			
			break;
		case EpConstants.GAS_EPTYPE:
			
			result = "alarm";
			
			break;
		case EpConstants.MENCI_EPTYPE:
			
			result = "alarm";
			
			break;
		}
		return result;
	}
	
	
	/**
	 * Each listed type turns obj into text by string concatenation, so a null obj becomes "null";
	 * unlisted types return null.
	 */
	public static String getValue(int eptype,Object obj){
		String result = null;
		switch(eptype){
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
			
			result = obj + "";
			
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
			
			result = obj + "";
			
			break;
		case EpConstants.ZHENGS_EPTYPE:
			
			result = obj + "";
			
			break;
		case EpConstants.CHAZUO_KPL_EPTYPE:
			
			result = obj + "";
			
			break;
			
		case EpConstants.MENCI_EPTYPE:
			
			result = obj + "";
			
			break;
		case EpConstants.GAS_EPTYPE:
			
			result = obj + "";
			
			break;
		case EpConstants.KAIPULE01_EPTYPE:
			
			result = obj + "";
		
			break;
		}
		return result;
	}
	
}
