/*
 * Decides, from fixed tables keyed on endpoint controller class, endpoint type and data-point id,
 * which endpoints and data points may serve as linkage conditions or actions, and how their values
 * are offered in selection lists. It also turns lists of CommonLinkageEp selections into
 * LinkageCondition, ModeAction and ModeAlert lists, builds one push-notification linkage per data
 * point through CreateLinkageUtil, and sends a linkage delete request. The class holds no state of
 * its own. The builders read shared singletons (CommonDesc, EPointFunction, LinkageUserconfig,
 * AccountSP) and pass condition and command maps through the JSON helper before handing them on.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.util;

import android.content.Context;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.aircleaner.domain.AirCleanerEp;
import com.bridatec.vaneye2.airconditionpt.PTAirConditionEp;
import com.bridatec.vaneye2.airquality.AirQualityEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.device.mfresh.MFreshEp;
import com.bridatec.vaneye2.doordetector.DoorDetectorEp;
import com.bridatec.vaneye2.dygasstove.domain.DYGasStoveEp;
import com.bridatec.vaneye2.dywaterheater.domain.DYWaterHeaterEp;
import com.bridatec.vaneye2.funheaterpt.domain.FunHeaterPTChaZuoEp;
import com.bridatec.vaneye2.kaipule.KaiPuleIrEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.colouredlamp.LampionControlEp;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.shocksensor.ShockSensorEp;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.slthotfurnace.domain.SLTHotFuranceEp;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.CommonDesc;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonLinkageUtils {
	
	/**
	 * 判断能否将当前设备设置为联动条件设备，true可以
	 * @param mEpCtrl
	 * @param ep_type
	 * @return
	 */
	public static boolean is_condition_ep(CommEpCtrl mEpCtrl,int ep_type) {
		// Starts as allowed, so any controller that is not one of the three listed classes and
		// whose type is not in the list below returns true.
		boolean is_condition = true;
		// The class test runs first and the type list is consulted only when it fails; both
		// branches give the same false result, so the order only affects which check is made.
		if (mEpCtrl instanceof  MusicEp || mEpCtrl instanceof CurtainEp
				|| mEpCtrl instanceof JialimeiCurtainEp ) {
			is_condition = false;
		}else if (ep_type == EpConstants.SHOCK_SENSOR_EPTYPE_V2
				|| ep_type == EpConstants.AIR_CLEANER_EPTYPE
				|| ep_type == EpConstants.LAMPION_LIGHT_EPTYPE
				|| ep_type == EpConstants.WSDK_CAMERA_EPTYPE
				|| ep_type == EpConstants.WSDK_CAMERA_EPTYPE2
				|| ep_type == EpConstants.GATEWAY_CAMERA_EPTYPE
				|| ep_type == EpConstants.KPL_ALARM_HOST
				|| ep_type == EpConstants.KPL_DOORBELL
				|| ep_type == EpConstants.KPL_DOORLOCK
				|| ep_type == EpConstants.MESSAGE
				|| ep_type == EpConstants.SYSTEM_LOG
				|| ep_type == EpConstants.MIDEA_RANGE_HOOD || ep_type == EpConstants.GAS_METER
				|| ep_type == EpConstants.KPL_PIRSENSOR
				|| ep_type == EpConstants.JMS_AIR_CLEANER_EPTYPE
				) {
			is_condition = false;
		}
		return is_condition;
	}
	
	/**
	 * 判断能是不是执行设备。true可以
	 * @param mEpCtrl
	 * @param epType
	 * @return
	 */
	public static boolean is_action_ep(CommEpCtrl mEpCtrl,int epType) {
		// Starts as not allowed; the listed classes and types fall into the empty branch and keep
		// false, and every other controller becomes an action endpoint.
		boolean is_action = false;
		if (mEpCtrl instanceof DoorDetectorEp ||
				mEpCtrl instanceof AirQualityEp || mEpCtrl instanceof KaiPuleIrEp
				|| mEpCtrl instanceof ShockSensorEp || epType == EpConstants.SHOCK_SENSOR_EPTYPE_V2
				|| epType == EpConstants.KPL_ALARM_HOST || epType == EpConstants.KPL_DOORBELL || epType == EpConstants.KPL_DOORLOCK
				|| epType == EpConstants.KPL_PIRSENSOR
				|| epType == EpConstants.PT_CHA_ZUO
				|| epType == EpConstants.MESSAGE
				|| epType == EpConstants.GAS_METER
				|| epType == EpConstants.SYSTEM_LOG
				|| epType == EpConstants.TMJL
				|| epType == EpConstants.LOCK
				|| epType == EpConstants.AIR_DETECTOR_EPTYPE
				) {
		}else{
			is_action = true;
		}
		return is_action;
	}
	
	/**
	 * 判断dp点能否设置为执行联动，true可以
	 * @param mEpCtrl
	 * @param dpid
	 * @param ep_type
	 * @return
	 */
	public static boolean is_action_dp(CommEpCtrl mEpCtrl,int dpid,int ep_type) {
		// Starts as allowed. The class-based else-if chain picks at most one branch, then every
		// type-based block below runs on its own and can still overwrite the result.
		boolean is_action = true;
		
		// Listed ids are denied and the rest keep true: for this class dpid 4 stays true while
		// dpid 5 gives false.
		if (mEpCtrl instanceof MFreshEp && (dpid == 2 || dpid == 3 || dpid == 5 || dpid == 6 || dpid == 7 ||dpid == 8))  {
			is_action = false;
		} else if (mEpCtrl instanceof JialimeiCurtainEp && (
				dpid == 2
				|| dpid == 4
				|| dpid == 5
				|| dpid == 6
				|| dpid == 7
				|| dpid == 8
				|| dpid == 9
				|| dpid == 10
				|| dpid == 11
				)) {
			is_action = false;
		} else if (mEpCtrl instanceof AirCleanerEp && (
				dpid == 3
				|| dpid == 4
				|| dpid == 5
				||dpid == 7)) {
			is_action = false;
		}else if (mEpCtrl instanceof FunHeaterPTChaZuoEp && (
				dpid == 1
				|| dpid == 2
				|| dpid == 3
				|| dpid == 4
				|| dpid == 5
				|| dpid == 6
				|| dpid == 8
				|| dpid == 9
				|| dpid == 10
				|| dpid == 12
				)) {
			is_action = false;
		}else if (mEpCtrl instanceof KaiPuleWifiSocketEp && dpid != 1) {
			is_action = false;
		}else if (mEpCtrl instanceof LampionControlEp && dpid != 3) {
			is_action = false;
		}else if (mEpCtrl instanceof SLTHotFuranceEp && dpid != 8) {
			is_action = false;
		}else if (mEpCtrl instanceof DYGasStoveEp) {
			is_action = true;
			if (dpid == 3 || dpid == 4) {
				
			}else {
				is_action = false;
			}
		}else if (mEpCtrl instanceof DYWaterHeaterEp) {
			if (dpid == 8) {
				is_action = true;
			}else {
				is_action = false;
			}
		}else if (mEpCtrl instanceof PTAirConditionEp) {
			// Only ids 1, 2 and 13 are actions for this class; any other id, including 0, falls to
			// default and gives false.
			switch (dpid) {
			case 1:
			case 2:
			case 13:
				is_action = true;
				break;
			default:
				is_action = false;
				break;
			}
		}
		
		// The type checks below run after the class chain and override it, so a controller matched
		// above can still be denied here when its type matches.
		if (ep_type == EpConstants.WSDK_CAMERA_EPTYPE || ep_type == EpConstants.WSDK_CAMERA_EPTYPE2 || ep_type == EpConstants.GATEWAY_CAMERA_EPTYPE ) {
			if (dpid == 6 ) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.ELECTRIC_CURTAIN ) {
			if (dpid != 7) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.PT_FUN_HEATER) {
			if (dpid != 9) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.PT_CLOSESTOOL) {
			if (dpid != 7) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.GASALARM || ep_type == EpConstants.HW_COALARM_EPTYPE || ep_type == EpConstants.HW_COALARM_EPTYPE_Open) {
			if (dpid != 6) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.GASALARM_SY) {
			if (dpid != 5) {
				is_action = false;
			}
		}
		
		if (ep_type == EpConstants.MIDEA_RANGE_HOOD) {
			if (dpid != 2) {
				is_action = false;
			}
		}
		
		// This is the last check, so for this type its allow-list of 1, 3 and 5 decides the result
		// whatever the earlier blocks set; the single | on booleans evaluates all sides but gives
		// the same result as ||.
		if (ep_type == EpConstants.TMJL) {
			if (dpid == 3 | dpid == 1
					| dpid == 5
					) {
				is_action = true;
			} else {
				is_action = false;
			}
		}
		
		return is_action;
	}
	
	/**
	 * 判断哪些dp点可以作为条件设置，true可以
	 * @param ep_type
	 * @param dp_id
	 * @return
	 */
	public static boolean is_condition_dp(int ep_type,int dp_id) {
		// Defaults to allowed, so any type matched by none of the blocks below accepts every dp
		// id; each matching block then turns its type into an allow-list.
		boolean is_condition = true;
		if (ep_type == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || ep_type == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
			if (dp_id == 1) {
				is_condition = true;
			}else {
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.SHOCK_SENSOR_EPTYPE) {
			// Only ids 1 to 5 are handled; an id outside that range, such as 6, matches no case
			// and keeps the default true.
			switch (dp_id) {
			case 1:
				is_condition = true;
				break;
			case 2:
				is_condition = false;
				break;
			case 3:
				is_condition = false;
				break;
			case 4:
				is_condition = false;
				break;
			case 5:
				is_condition = false;
				break;
			}
		}
		
		if (ep_type == EpConstants.WSDK_CAMERA_EPTYPE || ep_type == EpConstants.WSDK_CAMERA_EPTYPE2 || ep_type == EpConstants.GATEWAY_CAMERA_EPTYPE) {
			// Ids 1 to 7 are denied and 8 is allowed; any other id matches no case and stays true.
			switch (dp_id) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				is_condition = false;
				break;
			case 8:
				is_condition = true;
				break;
			}
		}
		
		if (ep_type == EpConstants.PT_CHA_ZUO) {
			if (dp_id == 11) {
				is_condition = true;
			}else {
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.ELECTRIC_CURTAIN) {
			switch (dp_id) {
			case 7:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.PT_FUN_HEATER) {
			switch (dp_id) {
			case 9:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.PT_CLOSESTOOL) {
			switch (dp_id) {
			case 1:
			case 7:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		// These four type groups form one else-if chain, so at most one of them is applied; the
		// blocks before and after are independent ifs.
		if (ep_type == EpConstants.SLT_Hot_Water_Furance_EPTYPE) {
			switch (dp_id) {
			case 1:
			case 6:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}else 
			if (ep_type == EpConstants.DY_GasStove_EPTYPE) {
			switch (dp_id) {
			case 1:
			case 2:
			case 9:
			case 10:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}else 
			if (ep_type == EpConstants.DY_WaterHeater_EPTYPE || ep_type == EpConstants.DY_WaterHeater_EPTYPE_Open) {
			if (dp_id == 7 || dp_id == 1) {
				is_condition = true;
			} else {
				is_condition = false;
			}
		}else 
			if (ep_type == EpConstants.PT_AirCondition_EPTYPE) {
			switch (dp_id) {
			case 1:
			case 2:
			case 13:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.GASALARM || ep_type == EpConstants.HW_COALARM_EPTYPE || ep_type == EpConstants.HW_COALARM_EPTYPE_Open) {
			switch (dp_id) {
			case 1:
			case 9:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.GASALARM_SY) {
			switch (dp_id) {
			case 1:
			case 8:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.MIDEA_RANGE_HOOD) {
			switch (dp_id) {
			case 2:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.TMJL) {
			switch (dp_id) {
			case 1:
			case 3:
			case 5:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.CHAZUO_ZS2_EPTYPE) {
			switch (dp_id) {
			case 6:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		if (ep_type == EpConstants.LOCK) {
			switch (dp_id) {
			case 1:
			case 2:
				is_condition = true;
				break;
			default:
				is_condition = false;
			}
		}
		
		return is_condition;
	}
	
	/**
	 * 移除dp0
	 * @param list_dps
	 */
	public static void remove_dp0(List<DPInfo> list_dps) {
		// A null or empty list is left untouched and the method returns at once.
		if (list_dps == null || list_dps.size() == 0) {
			return ;
		}
		// Removing through the iterator avoids the ConcurrentModificationException a for-each
		// removal would throw; null entries are skipped and stay in the list.
		Iterator<DPInfo> iterator = list_dps.iterator();
		while (iterator.hasNext()) {
			DPInfo dpInfo = iterator.next();
			if (dpInfo != null && dpInfo.getId() == 0) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * 列表显示几个开关按钮
	 * @return
	 */
	public static int get_dialog_type(BaseField field,int ep_type,int dp_id) {
		// Returns 0, 1 or 2, and the first matching instanceof test decides. Every BooleanField,
		// FactorField, StringField and TriggerField path yields 0, so only a ValueField can give a
		// non-zero value; a null field matches no test and also gives 0.
		int type = 0;
		if (field instanceof BooleanField) {
			type = 0;
		}else if (field instanceof FactorField) {
			if (ep_type == EpConstants.PT_CLOSESTOOL) {
				if (dp_id == 1 | dp_id == 7) {
					type = 0;
				}
			} else if (ep_type == EpConstants.GASALARM || ep_type == EpConstants.HW_COALARM_EPTYPE || ep_type == EpConstants.HW_COALARM_EPTYPE_Open
					|| ep_type == EpConstants.GASALARM_SY) {
				if (dp_id == 1) {
					type = 0;
				}
			} else if (ep_type == EpConstants.MIDEA_RANGE_HOOD) {
				if (dp_id == 2) {
					type = 0;
				}
			}
		}else if (field instanceof StringField) {
			type = 0;
		}else if (field instanceof TriggerField) {
			type = 0;
		}else if (field instanceof ValueField) {
			if (ep_type == EpConstants.JMS_AIR_CLEANER_EPTYPE) {
				type = 0;
			}else if (ep_type == EpConstants.CURTAIN_KE_EPTYPE || ep_type == EpConstants.CURTAIN_ZS_EPTYPE 
					|| ep_type == EpConstants.CURTAIN_JLM_EPTYPE
					|| ep_type == EpConstants.CURTAIN_JLM_V2_EPTYPE) {
				if (dp_id == 1) {
					type = 0;
				} else if (dp_id == 3) {
					// For the curtain types dp 3 yields 2, dp 1 yields 0, and any other dp keeps
					// the initial 0.
					type = 2;
				}
			}else if (ep_type == EpConstants.PT_CHA_ZUO) {
				if (dp_id == 11) {
					type = 0;
				}
			}else if (ep_type == EpConstants.ELECTRIC_CURTAIN) {
				if (dp_id == 7) {
					type = 0;
				}
			}else if (ep_type == EpConstants.PT_FUN_HEATER) {
				if (dp_id == 9) {
					type = 0;
				}
			}else if (ep_type == EpConstants.PT_CLOSESTOOL) { 
				if (dp_id == 1 | dp_id == 7) {
					type = 0;
				}
			}else if (ep_type == EpConstants.PT_AirCondition_EPTYPE) {
				// For this type dp 9 gives 0 and every other id gives 1; value fields of types not
				// listed in this chain also get 1.
				if (dp_id == 9) {
					type = 0;
				}else{
					type = 1;
				}
			}
			else {
				type = 1;
			}
		}
		
		return type;
	}
	
	
	
	/**
	 * 列表选择数据
	 * @return
	 */
	public static int get_listview_data_type(BaseField field,int ep_type,int dp_id) {
		// Returns 0 or 1 by the same instanceof order as get_dialog_type, but with its own tables;
		// a FactorField for a type not listed here stays 0.
		int type = 0;
		if (field instanceof BooleanField) {
			type = 0;
		}else if (field instanceof FactorField) {
			if (ep_type == EpConstants.PT_CLOSESTOOL) {
				if (dp_id == 1 | dp_id == 7) {
					type = 1;
				} else {
					type = 0;
				}
			} else if (ep_type == EpConstants.GASALARM || ep_type == EpConstants.HW_COALARM_EPTYPE || ep_type == EpConstants.HW_COALARM_EPTYPE_Open
					|| ep_type == EpConstants.GASALARM_SY) {
				if (dp_id == 1) {
					type = 1;
				} else {
					type = 0;
				}
			} else if (ep_type == EpConstants.MIDEA_RANGE_HOOD) {
				if (dp_id == 2) {
					type = 1;
				} 
			} else if (ep_type == EpConstants.AIR_CLEANER_EPTYPE) {
				if (dp_id == 2 ) {
					type = 1;
				} 
			} else if (ep_type == EpConstants.PT_AirCondition_EPTYPE) {
				if (dp_id == 2 
						|| dp_id == 3
						|| dp_id == 11
						|| dp_id == 13
						) {
					type = 1;
				}
			}
		}else if (field instanceof StringField) {
			type = 0;
		}else if (field instanceof TriggerField) {
			type = 0;
		}else if (field instanceof ValueField) {
			if (ep_type == EpConstants.JMS_AIR_CLEANER_EPTYPE) {
				type = 1;
			}else if (ep_type == EpConstants.CURTAIN_KE_EPTYPE  
					|| ep_type == EpConstants.CURTAIN_JLM_EPTYPE
					|| ep_type == EpConstants.CURTAIN_JLM_V2_EPTYPE) {
				if (dp_id == 1) {
					type = 1;
				}
			}else if (ep_type == EpConstants.PT_CHA_ZUO) {
				if (dp_id == 11) {
					type = 1;
				}
			}else if (ep_type == EpConstants.CURTAIN_ZS_EPTYPE) {
				
					// For this curtain type any dp id of a value field gives 1, unlike the other
					// curtain types, where only dp 1 does, so dp 3 there stays 0.
					type = 1;
				
			}else if (ep_type == EpConstants.ELECTRIC_CURTAIN) {
				if (dp_id == 7) {
					type = 1;
				}
			}else if (ep_type == EpConstants.PT_FUN_HEATER) {
				if (dp_id == 9) {
					type = 1;
				}
			}else if (ep_type == EpConstants.PT_CLOSESTOOL) { 
				if (dp_id == 1 | dp_id == 7) {
					type = 1;
				}
			}else if (ep_type == EpConstants.PT_AirCondition_EPTYPE) {
				if (dp_id == 9) {
					type = 1;
				}
			}
			
		}
		
		return type;
	}
	
	/**
	 * Returns a new Integer array typed as Object[] for the listed types, and null for any other
	 * type, so callers must handle null.
	 */
	public static Object[] get_value_array_by_eptype(int ep_type) {
		Object[] data = null;
		switch (ep_type) {
		case EpConstants.CURTAIN_KE_EPTYPE:
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
		case EpConstants.PT_CHA_ZUO:
			data = new Integer[] { 0, 1, 2 };
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			data = new Integer[] {0, 1, 2, 3, 4}; 
			break;
		case EpConstants.GASALARM:
		case EpConstants.GASALARM_SY:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.HW_COALARM_EPTYPE_Open:
			data = new Integer[] { 1, 2 };
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			data = new Integer[] { 0, 5 };
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			data = new Integer[] { 0, 1, 2 };
			break;
		case EpConstants.PT_FUN_HEATER:
			data = new Integer[] { 3};
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			data = new Integer[] { 2, 3, 4, 6};
			break;
		case EpConstants.PT_CLOSESTOOL:
			data = new Integer[] { 0, 1, 2 };
			break;
		}
		return data;
	}
	
	/**
	 * Same lookup, narrowed by dp id: for several types an unmatched id leaves the result null,
	 * and for the alarm types it returns {0, 1} for dp 1 where the one-argument form returns {1,
	 * 2}.
	 */
	public static Object[] get_value_array_by_eptype(int ep_type,int dp_id) {
		Object[] data = null;
		switch (ep_type) {
		case EpConstants.CURTAIN_KE_EPTYPE:
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
		case EpConstants.PT_CHA_ZUO:
			data = new Integer[] { 0, 1, 2 };
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			if (dp_id == 2) {
				data = new Integer[] {0, 1, 2, 3, 4}; 
			}
			break;
		case EpConstants.GASALARM:
		case EpConstants.GASALARM_SY:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.HW_COALARM_EPTYPE_Open:
			if (dp_id == 1) {
				data = new Integer[] { 0, 1};
			}
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			data = new Integer[] { 0, 5 };
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			data = new Integer[] { 0, 1, 2 };
			break;
		case EpConstants.PT_FUN_HEATER:
			data = new Integer[] { 3};
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			// Each listed id has its own value set; for example dp 11 gives {1, 2, 3}, while dp 5
			// matches no branch and returns null.
			if (dp_id == 2) {
				data = new Integer[] { 2, 3, 4, 6};
			}else if (dp_id == 3) {
				data = new Integer[] { 0, 1, 2};
			}else if (dp_id == 9) {
				data = new Integer[] { 0, 1, 2, 3};
			}else if (dp_id == 11) {
				data = new Integer[] { 1, 2, 3};
			}else if (dp_id == 13) {
				data = new Integer[] { 0, 1, 2, 3};
			}
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			if (dp_id == 2) {
				data = new Integer[] { 0, 1 };
			}
			break;
		case EpConstants.PT_CLOSESTOOL:
			// dp 7 gives {0, 1, 2}, and every other id of this type, including unlisted ones, gets
			// {3, 5}.
			if (dp_id == 7) {
				data = new Integer[] { 0, 1, 2 };
			} else {
				data = new Integer[] { 3, 5 };
			}
			break;
		}
		return data;
	}
	
	/**
	 * True only for the listed types; any other type, including an unknown value, returns false.
	 */
	public static boolean is_string_type(int ep_type) {
		boolean is_staus = false;
		switch (ep_type) {
		case EpConstants.AIR_CLEANER_EPTYPE:
		case EpConstants.PT_AirCondition_EPTYPE:
		case EpConstants.GASALARM:
		case EpConstants.GASALARM_SY:
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
			is_staus = true;
			break;
		case EpConstants.PT_CLOSESTOOL:
			is_staus = true;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			is_staus = true;
			break;
		}
		return is_staus;
	}

	/**
	 * 获取LinkageCondition数组
	 * @param mListEPSummary
	 * @return
	 */
	public static List<LinkageCondition> get_linkage_conditions(List<CommonLinkageEp> mListEPSummary) {
		// Produces one LinkageCondition for each selected data point across all endpoints in list
		// order; a null list throws NullPointerException from the for-each, and an empty one
		// returns an empty list.
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		for (Object o : mListEPSummary) {
			List<CommonLinkageDp> list_dps = ((CommonLinkageEp) o).getCommonLinkageDps();
			for (CommonLinkageDp commonLinkageDp : list_dps) {
				List<Object> conditionArgs = new ArrayList<Object>();
				Map<String,Object> map = new HashMap<String, Object>();
				// Every field key in the data point's schema is mapped to the same selected value,
				// e.g. keys a and b with select 1 give {a:1, b:1}.
				Set<String> keys = commonLinkageDp.getDpInfo().getSchema().getDPFieldKeys();
				for (String key : keys) {
					map.put(key, commonLinkageDp.getSelect());
				}
				// The map is written to JSON text and parsed back, and the condition receives the
				// parsed map rather than the one built above.
				String json_cmd_string = FastJsonTools.createJsonString(map);
				map = FastJsonTools.createJsonBean(json_cmd_string, Map.class);
				LinkageConditionArgsTypeData args_data = new LinkageConditionArgsTypeData(map);
				// The element names the app id, endpoint id and data-point id the condition
				// watches.
				LinkageConditionElement lce = new LinkageConditionElement(((CommonLinkageEp) o).getEpSummaryWithAppId().mAppId, ((CommonLinkageEp) o).getEpSummaryWithAppId().mSummary.getEpId(), commonLinkageDp.getDpInfo().getId());
				LinkageConditionArgsTypeSelf args_self = new LinkageConditionArgsTypeSelf(lce);
				// The self element is added before the data element, and this order is what
				// LinkageCondition receives.
				conditionArgs.add(args_self);
				conditionArgs.add(args_data);
				// The description joins three CommonDesc lookups: the dp text for the endpoint
				// type, the text for the comparison method, and the text for the selected value.
				String desc = CommonDesc.getInstance().getDpDesc(((CommonLinkageEp)o).getEpSummaryWithAppId().mSummary.getEpType(), commonLinkageDp.getDpInfo().getId()) 
						+ CommonDesc.getInstance().getMethod(commonLinkageDp.getMethod())
						+ CommonDesc.getInstance().getCmdDesc(((CommonLinkageEp)o).getEpSummaryWithAppId().mSummary.getEpType(), commonLinkageDp.getSelect(), commonLinkageDp.getDpInfo().getId());
				LinkageCondition lc = new LinkageCondition(commonLinkageDp.getMethod(), desc, conditionArgs);
				linkageConditions.add(lc);
			}
		}
		// The whole list is sent through JSON and back, then its contents are replaced in place,
		// so the returned ArrayList holds the parsed elements.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		return linkageConditions;
	}
	
	/**
	 *获取ModeAction数组 
	 */
	public static List<ModeAction> get_linkage_actions(List<CommonLinkageEp> mListEPSummaryCurrent) {
		// Every action gets this same fixed description string.
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		for (Object o : mListEPSummaryCurrent) {
			List<CommonLinkageDp> list_dps = ((CommonLinkageEp) o).getCommonLinkageDps();
			for (CommonLinkageDp commonLinkageDp : list_dps) {
				// A new command map per data point, keyed by each field key of its schema, so each
				// action carries only its own values.
				Map<String,Object> cmd = new HashMap<String, Object>();
				ModeActionDest dest = new ModeActionDest(((CommonLinkageEp) o).getEpSummaryWithAppId().mAppId,((CommonLinkageEp) o).getEpSummaryWithAppId().mSummary.getEpId(), commonLinkageDp.getDpInfo().getId());
				Set<String> keys = commonLinkageDp.getDpInfo().getSchema().getDPFieldKeys();
				for (String key : keys) {
					cmd.put(key, commonLinkageDp.getSelect());
					// For the air cleaner type and dp 2 the raw value is replaced after the put: 0
					// becomes "auto", 1 becomes "sleep", and any other value stays raw. Comparing
					// through ""+ value matches both Integer 0 and String "0".
					if (((CommonLinkageEp) o).getEpSummaryWithAppId().mSummary.getEpType() == EpConstants.AIR_CLEANER_EPTYPE && commonLinkageDp.getDpInfo().getId() == 2) {
						if ("0".equals(""+commonLinkageDp.getSelect())) {
							cmd.put(key, "auto");
						}else if ("1".equals(""+commonLinkageDp.getSelect())) {
							cmd.put(key, "sleep");
						}
					}
				}
				// The command map is stored as a JSON string, and the data point's delay is copied
				// onto the action.
				ModeAction action = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
				action.setDelay_time(commonLinkageDp.getDelay_time());
				actionList.add(action);
			}
			
		}
		return actionList;
	}
	
	/**
	 * 推送通知
	 */
	public static List<ModeAlert> getModeAlert(boolean ture_push,Context context,String linkage_name ,List<ModeAction> modeActionList){
		
		// The endpoint list is fetched from the EPointFunction singleton on each call.
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(context).getEPointList();
		String extra = "";
		
		// For each action, every camera-type endpoint whose id equals the action's destination id,
		// ignoring case, adds "appId/epId/epType"; entries are comma-joined, e.g. two matches give
		// "a1/e1/t1,a2/e2/t2", and duplicate endpoints add duplicate entries.
		for (ModeAction modeAction : modeActionList) {
			for (EPointFunction.EPSummaryWithAppId ep : listEp) {
				if (ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE
				        || ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE2
						|| ep.mSummary.getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
					if (modeAction.getDest().getEp_id().equalsIgnoreCase(ep.mSummary.getEpId())) {
						if (extra.length() == 0) {
							extra = ep.mAppId +"/"+modeAction.getDest().getEp_id()+"/"+ep.mSummary.getEpType();
						}else{
							extra += ","+ep.mAppId +"/"+modeAction.getDest().getEp_id()+"/"+ep.mSummary.getEpType();
						}
					}
				}
			}
		}
		
		// Extras are built in every case but are used only when an alert is created.
		ModeExtras modeExtras = new ModeExtras(extra);
		ModeAlert alert = null;
		// An alert is made only when the push flag is set, and its text is the linkage name
		// followed by a fixed suffix.
		if (ture_push) {
				alert = new ModeAlert(2, linkage_name+ "联动被触发", modeExtras);
		}

		// The result is never null: an empty list when no push is requested, otherwise a list with
		// the single alert.
		List<ModeAlert> listModeAlert = new ArrayList<ModeAlert>();
		if (alert == null) {
			listModeAlert = new ArrayList<ModeAlert>();
		}else{
			listModeAlert.add(alert);
		}
		return listModeAlert;
	}
	
	
	/**
	 * 推送通知
	 */
	public static void create_push_linkage(String linkage_name,String mode_name,String[] httpTip,String epName,int[] link_Ids,String[] notifyStr,Object[] cmd,String[] keys,String[] alertmessage,CommEpCtrl mEpCtrl,CreateLinkageUtil createLinkageUtil){
		// One linkage is created for each index of link_Ids. keys, cmd, httpTip, notifyStr and
		// alertmessage must be at least as long as link_Ids, or the indexing throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < link_Ids.length; i++) {
			// modeId, linkageId and operate are passed as zero on every iteration.
			int modeId = 0;
			int linkageId = 0;
			int operate = 0;
			List<LinkageCondition> linkageConditions_temp = new ArrayList<LinkageCondition>();
			List<Object> conditionArgs = new ArrayList<Object>();
			Map<String,Object> map = new HashMap<String, Object>();
			
			// The condition map has the single entry keys[i] to cmd[i].
			map.put(keys[i], cmd[i]);
			
			String json_cmd_string = FastJsonTools.createJsonString(map);
			Map<String,Object> map1 = FastJsonTools.createJsonBean(json_cmd_string, Map.class);
			
			LinkageConditionArgsTypeData args_data = new LinkageConditionArgsTypeData(map1);
			LinkageConditionElement lce = new LinkageConditionElement(mEpCtrl.getAppId(), mEpCtrl.getSummary().getEpId(), link_Ids[i]);
			LinkageConditionArgsTypeSelf args_self = new LinkageConditionArgsTypeSelf(lce);
			conditionArgs.add(args_self);
			conditionArgs.add(args_data);
			// The mode description is colon-joined: a fixed prefix, endpoint id, httpTip[i], app
			// id and endpoint name.
			String modeDesc = "anonymity_linkage:"+mEpCtrl.getSummary().getEpId()+":"+httpTip[i]+":"+mEpCtrl.getAppId()+":"+epName;
			// notifyStr[i] is used as the condition's method, and the description is the linkage
			// name plus a fixed suffix.
			LinkageCondition lc = new LinkageCondition(notifyStr[i], linkage_name+"va", conditionArgs);
			linkageConditions_temp.add(lc);
			
			// As in get_linkage_conditions, the one-item list goes through JSON and back, and its
			// content is replaced by the parsed element.
			String cons = FastJsonTools.createJsonString(linkageConditions_temp);
			List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
			linkageConditions_temp.clear();
			linkageConditions_temp.addAll(temp);
			// The action list stays empty, so each created linkage carries only its alert.
			List<ModeAction> actionList = new ArrayList<ModeAction>();
			List<ModeAlert> listModeAlert = new ArrayList<ModeAlert>();
			// The alert text is a fixed prefix, the endpoint name and alertmessage[i], and it is
			// given the "default" sound.
			ModeAlert alert = new ModeAlert(2,"您的"+epName+alertmessage[i]);
			alert.setSound("default");

			// The extras identify this controller's endpoint in the same appId/epId/epType form
			// that getModeAlert uses.
			String extra = mEpCtrl.getAppId() + "/"+mEpCtrl.getSummary().getEpId()+"/"+mEpCtrl.getSummary().getEpType();
			ModeExtras modeExtras = new ModeExtras(extra);
			alert.setExtras(modeExtras);
			
			listModeAlert.add(alert);
			// Each index makes its own call, and keys[i] is also passed to the creator.
			createLinkageUtil.createModifyModeLinkage(mode_name, actionList, listModeAlert, operate, modeId, linkageId,modeDesc,linkageConditions_temp,keys[i]);
		}
		
		
	
	}
	/**
	 * 删除联动
	 */
	public static void deleteLinkage(Context context,final int rule_id){
		// The request carries a one-item list holding only the given rule id.
		List<LinkageId> linkageId_list = new ArrayList<LinkageId>();
		LinkageId linkageId = new LinkageId(rule_id);
		linkageId_list.add(linkageId);
		// The request is built with the account token from AccountSP and this listener, and the
		// outcome arrives through the listener callbacks.
		new LinkageListDeleteRequest(AccountSP.getInstance(context).getToken(), linkageId_list, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String description) {
				// On failure or exception only a console line is printed, and the local linkage
				// entry is kept.
				System.out.println("defail ------- > ");
			}
			
			@Override
			public void onRequestException(ApiException apiException) {
				System.out.println("excepitioon ------- > ");
			}
			
			@Override
			public void onLinkageListDeleteSuccess() {
				// Only after the server reports success is the rule removed from the local
				// LinkageUserconfig, so local state never drops a linkage the server still holds;
				// rule_id is final so the anonymous listener can read it.
				LinkageUserconfig.getInstance().removeLinkage(rule_id);
			}
		} ).build();
	}
}
