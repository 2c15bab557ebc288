/*
 * Turns an integer device type code into an Android drawable resource id for that device's icon.
 * The icon is chosen by size (small, or the 120 variants), by online versus offline (grey) state,
 * and by app flavour. Four public methods read the static VaneyeApp.AppName on every call and
 * delegate to a private _kl table when it equals VaneyeApp.app_KL, otherwise to a _vane table;
 * getDeviceWhiteIconResource never consults the app name. Each table is one switch over
 * EpConstants values (the non-KL tables also list two bare literals), and a code with no case gets
 * an unknown-device drawable for that table's size, state and flavour. Nothing is stored between
 * calls, so call order does not matter; only a change to VaneyeApp.AppName changes which table
 * answers.
 */
package com.bridatec.vaneye2.utils;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.strategy.EpConstants;

/**
 * Holds only static methods and no fields, so callers use it without an instance and every call
 * recomputes the id from its switch.
 */
public class IconUtils {

	/**
	 * 获得彩色设备小图标Id
	 */
	public static int getDeviceWhiteIconResource(int type) {
		// Small colour icon lookup that ignores VaneyeApp.AppName, so a KL build gets the same
		// drawables here as any other build. Wherever it and getDeviceBlackIconResource_vane both
		// have a case, they return the same drawable. It has no case for TIME_CONDITION, VANE_NET,
		// DEVICE_OTHER, VANE_NET_MINI_LQ, SHOCK_SENSOR_EPTYPE_V2, AIR_CLEANER_EPTYPE,
		// PT_FUN_HEATER, FUN_HEATER or PT_CHA_ZUO. Those codes are distinct from every label here
		// because they share a switch with all of them in the vane table, so they reach the
		// default below.
		int iconId = R.drawable.vane_device_camera;

		// Stacked case labels share the body under them, and every group ends in break, so no code
		// falls through into another group's icon. Java rejects two labels with the same value in
		// one switch. A new constant added here must therefore differ from every listed constant
		// and from the literals 2006 and 10090004, or the class will not compile.
		switch (type) {
		case EpConstants.YOUAO_PURIFIER1_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER1_EPTYPE:
		case EpConstants.YOUAO_PURIFIER2_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER2_EPTYPE:
			iconId = R.drawable.vane_device_air;
			break;
		// The bare literal is matched exactly like the named constants in this group. It appears
		// in every non-KL table, each time grouped with the same four constants.
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.KPL_PIRSENSOR:
			iconId = R.drawable.vane_device_ir;
			break;
		// Only three socket codes share this drawable; CHAZUO_PC_EPTYPE has its own case further
		// down and returns a different drawable.
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket;
			break;
		case EpConstants.MENCI_EPTYPE:
		case EpConstants.KPL_DOORLOCK:
			iconId = R.drawable.vane_device_door;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_light;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.vane_device_curatin;
			break;
		case EpConstants.FXBSENSOR:
			iconId = R.drawable.vane_device_sensor;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_on_72;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.vane_device_music;
			break;
		case EpConstants.AIR_CONDITIONER:
			iconId = R.drawable.ac_icon_small_on;
			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			iconId = R.drawable.vane_device_sound;
			break;
		// The three Wi-Fi socket codes return one drawable, separate from the plain socket group
		// above.
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		case EpConstants.CHAZUO_STEVE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket;
			break;
		case EpConstants.KPL_DOORBELL:
			iconId = R.drawable.vane_device_kpl_doorbell_s_online;
			break;
		case EpConstants.KPL_YAOKONGQI:
			iconId = R.drawable.kpl_yaokongqi_online_s;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.vane_device_zs;
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			iconId = R.drawable.vane_device_robot_sweeper;
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			iconId = R.drawable.vane_device_mfresh;
			break;
		case EpConstants.CHAZUO_PC_EPTYPE:
			iconId = R.drawable.vane_device_pc_socket;
			break;
		case EpConstants.AIRQUALITY_EPTYPE:
		case EpConstants.AIR_STATION_EPTYPE:
			iconId = R.drawable.vane_device_aq;
			break;
		case EpConstants.CAMERA1_EPTYPE:
		case EpConstants.CAMERA2_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE:
		// Like 2006 above, this literal is repeated in each non-KL table, always inside the camera
		// group.
		case 10090004:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_device_kaichuan;
			break;
		case EpConstants.GAS_EPTYPE:
		case EpConstants.KAIPULE02_GAS_EPTYPE:
			iconId = R.drawable.vane_device_gas;
			break;
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
			iconId = R.drawable.vane_device_smoke;
			break;
		case EpConstants.LIGHT_DIMMER_EPTYPE:
		case EpConstants.LAMPION_LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_lampion;
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			iconId = R.drawable.vane_device_air_detector;
			break;
		case EpConstants.KPL_ALARM_HOST:
			iconId = R.drawable.vane_device_small_on_alarmhost;
			break;
		// Three codes, including the _Open variant, collapse onto one gas-alarm drawable, while
		// GASALARM_SY gets its own case below.
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_small_on;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_small_on;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_small_on;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.ec_icon_small_on;
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_small_on;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_small_on;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_normal_samll_img;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_normal_small_img;
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.dyw_icon_normal_small_img;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_small_on;
			break;
		// Any code with no label above, for example a type constant added to EpConstants but not
		// to this switch, returns the generic unknown small online drawable.
		default:
			iconId = R.drawable.vane_device_unknow_small_on;
			break;
		}
		
		return iconId;

	}

	/**
	 * 获得彩色设备大图标Id
	 */
	public static int getDeviceBlackIconResource120(int type) {
		// String.equals is exact and case-sensitive, so only a value equal to VaneyeApp.app_KL
		// selects the KL table; any other value selects the vane table. Because equals is called
		// on AppName, AppName must be non-null before any icon is looked up, or this line throws
		// NullPointerException. The same check heads the other three flavour-aware public methods.
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			return getDeviceBlackIconResource120kl(type);
		}
		return getDeviceBlackIconResource120vane(type);
	}
	
	/**
	 * Big online table for the KL flavour. It has fewer cases than the vane big table: there are
	 * none for CAMERA1_EPTYPE, CAMERA2_EPTYPE, KPL_DOORBELL, KPL_YAOKONGQI or
	 * CHAZUO_STEVE_WIFI_EPTYPE, for example. It also has a SYSTEM_LOG case, which the vane big
	 * table lacks.
	 */
	private static int getDeviceBlackIconResource120kl(int type){
		// This starting value is the result for every unmatched code, because the default branch
		// at the end of this switch only breaks and never reassigns iconId.
		int iconId = R.drawable.vane_device_unknow_big_on_kl;
		
		switch (type) {
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_online_big_kl;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.device_kaiguan_big_on_kl;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_znkcq_big_kl;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.device_tiaoguangdeng_big_on_kl;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.device_bofangqi_big_on_kl;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.device_chuanglian_big_on_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_on_120_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_big_kl;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.device_chuanglian_yushi_big_on_kl;
			break;
		// PT_AirCondition_EPTYPE here, and GASALARM_SY below, return the same drawables as the
		// vane big table, with no _kl suffix, so replacing those images changes both flavours.
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_big_on;
			
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_big_kl;
			break;
		// In this table CHAZUO_PC_EPTYPE is grouped with the plain sockets and gets the same
		// drawable. The vane tables give it a separate pc_socket drawable.
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_PC_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_big_kl;
			break;
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_1_kl;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_big_on_kl;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_big_on;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_big_on_kl;
			break;
		// PT_FUN_HEATER, FUN_HEATER, SYSTEM_LOG and PT_CHA_ZUO are spread over three case groups
		// but all return pt_icon_big_on_kl. In the vane big table FUN_HEATER instead gets
		// fun_icon_big_on.
		case EpConstants.PT_FUN_HEATER:
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.pt_icon_big_on_kl;
			break;
		case EpConstants.SYSTEM_LOG:
			iconId = R.drawable.pt_icon_big_on_kl;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_big_on_kl;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_big_on_kl;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_normal_big_img_kl;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_normal_big_img_kl;
			break;
		// The DY water heater codes return the SLT furnace drawable in this table, while the vane
		// big table gives them dyw_icon_normal_big_img.
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.slt_icon_normal_big_img_kl;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_big_on_kl;
			break;
		default:
			break;
		}
		
		return iconId;
	}
	/**
	 * Big online table for non-KL builds. Its cases are those of getDeviceWhiteIconResource plus
	 * AIR_CLEANER_EPTYPE, PT_FUN_HEATER, FUN_HEATER, PT_CHA_ZUO and SHOCK_SENSOR_EPTYPE_V2. Most
	 * drawables here are the small-table name with _1 appended, so a new device type usually needs
	 * both resources.
	 */
	private static int getDeviceBlackIconResource120vane(int type) {
		int iconId = R.drawable.vane_device_camera_1;

		switch (type) {
		case EpConstants.YOUAO_PURIFIER1_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER1_EPTYPE:
		case EpConstants.YOUAO_PURIFIER2_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER2_EPTYPE:
			iconId = R.drawable.vane_device_air_1;
			break;
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.KPL_PIRSENSOR:
			iconId = R.drawable.vane_device_ir_1;
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_1;
			break;
		case EpConstants.MENCI_EPTYPE:
		case EpConstants.KPL_DOORLOCK:
			iconId = R.drawable.vane_device_door_1;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_light_1;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.vane_device_curatin_1;
			break;
		case EpConstants.FXBSENSOR:
			iconId = R.drawable.vane_device_sensor_1;
			break;
		// This code does not follow the _1 naming: it uses a separate multi_z drawable, as do the
		// AIR_CLEANER_EPTYPE, AIR_CONDITIONER and later heater, alarm and appliance cases.
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_on_120;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.vane_device_music_1;
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_online_big;
			break;
		case EpConstants.AIR_CONDITIONER:
			iconId = R.drawable.ac_icon_big_on;
			
			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			iconId = R.drawable.vane_device_sound_1;
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		case EpConstants.CHAZUO_STEVE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_1;
			break;
		case EpConstants.KPL_DOORBELL:
			iconId = R.drawable.vane_device_kpl_doorbell_l_online;
			break;
		case EpConstants.KPL_YAOKONGQI:
			iconId = R.drawable.kpl_yaokongqi_online_l;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.vane_device_zs_1;
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			iconId = R.drawable.vane_device_robot_sweeper_1;
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			iconId = R.drawable.vane_device_mfresh_1;
			break;
		case EpConstants.CHAZUO_PC_EPTYPE:
			iconId = R.drawable.vane_device_pc_socket_1;
			break;
		case EpConstants.AIRQUALITY_EPTYPE:
		case EpConstants.AIR_STATION_EPTYPE:
			iconId = R.drawable.vane_device_aq_1;
			break;
		case EpConstants.CAMERA1_EPTYPE:
		case EpConstants.CAMERA2_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case 10090004:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_1;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_device_kaichuan_1;
			break;
		case EpConstants.GAS_EPTYPE:
		case EpConstants.KAIPULE02_GAS_EPTYPE:
			iconId = R.drawable.vane_device_gas_1;
			break;
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
			iconId = R.drawable.vane_device_smoke_1;
			break;
		case EpConstants.LIGHT_DIMMER_EPTYPE:
		case EpConstants.LAMPION_LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_lampion_1;
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			iconId = R.drawable.vane_device_air_detector_1;
			break;
		// PT_FUN_HEATER and PT_CHA_ZUO both return pt_icon_big_on, while FUN_HEATER has its own
		// drawable.
		case EpConstants.PT_FUN_HEATER:
			iconId = R.drawable.pt_icon_big_on;
			break;
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.fun_icon_big_on;
			break;
		case EpConstants.KPL_ALARM_HOST:
			iconId = R.drawable.vane_device_big_on_alarmhost;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_big_on;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_big_on;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_big_on;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.ec_icon_big_on;
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_big_on;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_big_on;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_normal_big_img;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_normal_big_img;
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.dyw_icon_normal_big_img;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_big_on;
			break;
		// Returns the same drawable as PT_FUN_HEATER above. The two codes are kept as separate
		// cases, so one can change without the other.
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_big_on;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_big;
			break;
		// Unknown codes get vane_device_unknow_big_on. The matching offline table returns
		// vane_device_unknow_big_off for the same codes.
		default:
			iconId = R.drawable.vane_device_unknow_big_on;
			break;
		}
		
		return iconId;

	}

	/**
	 * 获得在线设备小图标Id
	 */
	public static int getDeviceBlackIconResource(int type){
		// Small online icons. Example: for GAS_METER this returns gasmeter_icon_small_on_kl when
		// AppName equals app_KL and gasmeter_icon_small_on for any other app name.
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			return getDeviceBlackIconResource_kl(type);
		}
		return getDeviceBlackIconResource_vane(type);
	}
	/**
	 * Small online table for the KL flavour, and the only KL table with cases for VANE_NET and
	 * VANE_NET_MINI_LQ.
	 */
	private static int getDeviceBlackIconResource_kl(int type){
		int iconId = R.drawable.vane_device_unknow_small_on_kl;
		switch (type) {
		// Both codes share vane_device_kl here, whereas the vane small table gives each its own
		// drawable. No offline or big table has a case for them, so they get the unknown icon
		// there.
		case EpConstants.VANE_NET:
		case EpConstants.VANE_NET_MINI_LQ:
			iconId = R.drawable.vane_device_kl;
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_online_small_kl;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.device_kaiguan_small_on_kl;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_znkcq_kl;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.device_tiaoguangdeng_small_on_kl;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.device_bofangqi_small_on_kl;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.device_chuanglian_small_on_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_on_72_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_small_kl;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.device_chuanglian_yushi_small_on_kl;
			break;
		// As in the KL big table, this case and GASALARM_SY below return the vane flavour's
		// drawables without a _kl suffix.
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_small_on;
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_small_kl;
			break;
		// CHAZUO_PC_EPTYPE again shares the plain socket drawable in the KL flavour.
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_PC_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_small_kl;
			break;
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_kl;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_small_on_kl;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_small_on;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_small_on_kl;
			break;
		// Unlike the big KL table, the four codes that share the pt drawable sit in one case group
		// here. The result is the same: pt_icon_small_on_kl for each.
		case EpConstants.PT_FUN_HEATER:
		case EpConstants.FUN_HEATER:
		case EpConstants.SYSTEM_LOG:
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_small_on_kl;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_small_on_kl;
			break;
		// Four codes, the SLT furnace pair and the DY water heater pair, return the same SLT
		// drawable. DY_GasStove_EPTYPE keeps its own drawable.
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.slt_icon_normal_samll_img_kl;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_normal_small_img_kl;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_small_on_kl;
			break;
		default:
			iconId = R.drawable.vane_device_unknow_small_on_kl;
			break;
		}
		
		return iconId;
	}
	/**
	 * Small online table for non-KL builds. It is the only table with cases for TIME_CONDITION and
	 * DEVICE_OTHER, and it gives VANE_NET and VANE_NET_MINI_LQ separate drawables. For every code
	 * that getDeviceWhiteIconResource also lists, it returns the same drawable.
	 */
	private static int getDeviceBlackIconResource_vane(int type) {
		int iconId = R.drawable.vane_device_camera;

		switch (type) {
		// TIME_CONDITION and DEVICE_OTHER sit beside device type codes in this switch, so their
		// values must differ from every device constant listed here.
		case EpConstants.TIME_CONDITION:
			iconId = R.drawable.vane_device_time;
			break;
		case EpConstants.VANE_NET:
			iconId = R.drawable.vane_device;
			break;
		case EpConstants.DEVICE_OTHER:
			iconId = R.drawable.vane_common_device;
			break;
		case EpConstants.VANE_NET_MINI_LQ:
			iconId = R.drawable.vane_mini_lq;
			break;
		case EpConstants.YOUAO_PURIFIER1_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER1_EPTYPE:
		case EpConstants.YOUAO_PURIFIER2_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER2_EPTYPE:
			iconId = R.drawable.vane_device_air;
			break;
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.KPL_PIRSENSOR:
			iconId = R.drawable.vane_device_ir;
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket;
			break;
		case EpConstants.MENCI_EPTYPE:
		case EpConstants.KPL_DOORLOCK:
			iconId = R.drawable.vane_device_door;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_light;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.vane_device_curatin;
			break;
		case EpConstants.FXBSENSOR:
			iconId = R.drawable.vane_device_sensor;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_on_72;
			break;
		// This code has a case here but none in getDeviceWhiteIconResource, so the two small
		// lookups disagree for it: slacker_icon_small here, the unknown icon there.
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_small;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.vane_device_music;
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_online_small;
			break;
		case EpConstants.AIR_CONDITIONER:
			iconId = R.drawable.ac_icon_small_on;
			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			iconId = R.drawable.vane_device_sound;
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		case EpConstants.CHAZUO_STEVE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket;
			break;
		case EpConstants.KPL_DOORBELL:
			iconId = R.drawable.vane_device_kpl_doorbell_s_online;
			break;
		case EpConstants.KPL_YAOKONGQI:
			iconId = R.drawable.kpl_yaokongqi_online_s;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.vane_device_zs;
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			iconId = R.drawable.vane_device_robot_sweeper;
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			iconId = R.drawable.vane_device_mfresh;
			break;
		case EpConstants.CHAZUO_PC_EPTYPE:
			iconId = R.drawable.vane_device_pc_socket;
			break;
		case EpConstants.AIRQUALITY_EPTYPE:
		case EpConstants.AIR_STATION_EPTYPE:
			iconId = R.drawable.vane_device_aq;
			break;
		case EpConstants.CAMERA1_EPTYPE:
		case EpConstants.CAMERA2_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case 10090004:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_device_kaichuan;
			break;
		case EpConstants.GAS_EPTYPE:
		case EpConstants.KAIPULE02_GAS_EPTYPE:
			iconId = R.drawable.vane_device_gas;
			break;
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
			iconId = R.drawable.vane_device_smoke;
			break;
		case EpConstants.LIGHT_DIMMER_EPTYPE:
		case EpConstants.LAMPION_LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_lampion;
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			iconId = R.drawable.vane_device_air_detector;
			break;
		// PT_FUN_HEATER and PT_CHA_ZUO (further down) both return pt_icon_small_on, while
		// FUN_HEATER gets fun_icon_small_on.
		case EpConstants.PT_FUN_HEATER:
			iconId = R.drawable.pt_icon_small_on;
			break;
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.fun_icon_small_on;
			break;
		case EpConstants.KPL_ALARM_HOST:
			iconId = R.drawable.vane_device_small_on_alarmhost;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_small_on;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_small_on;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_small_on;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.ec_icon_small_on;
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_small_on;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_small_on;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_normal_samll_img;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_normal_small_img;
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.dyw_icon_normal_small_img;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_small_on;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_small_on;
			break;
		// Unmatched codes get the same unknown small online drawable that
		// getDeviceWhiteIconResource returns.
		default:
			iconId = R.drawable.vane_device_unknow_small_on;
			break;
		}
		
		return iconId;

	}

	/**
	 * 获得灰色设备小图标Id
	 */
	public static int getDeviceBlackIconResource_unline(int type){
		// Offline counterpart of getDeviceBlackIconResource. No parameter carries online state, so
		// the caller must pick between the two methods.
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			return getDeviceBlackIconResource_unline_kl(type);
		}
		return getDeviceBlackIconResource_unline_vane(type);
	}
	/**
	 * Small offline table for the KL flavour. It has a case for every code of the KL small online
	 * table except VANE_NET and VANE_NET_MINI_LQ. Those two values are distinct from every label
	 * here because they share a switch with all of them in the online table, so they get
	 * vane_device_unknow_small_off_kl.
	 */
	private static int getDeviceBlackIconResource_unline_kl(int type){
		int iconId = R.drawable.vane_device_unknow_small_off_kl;
		switch (type) {
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_offline_small_kl;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.device_kaiguan_small_off_kl;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_znkcq_off_kl;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.device_tiaoguangdeng_small_off_kl;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.device_bofangqi_small_off_kl;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.device_chuanglian_small_off_kl;
			break;
			
		// The offline shock-sensor drawable follows a different naming pattern from its online
		// partner, so renaming resources by the _off rule alone would miss it.
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_70_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_unline_small_kl;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.device_chuanglian_yushi_small_off_kl;
			break;
		// This case and GASALARM_SY below return the same non-_kl offline drawables as the vane
		// small offline table.
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_small_off;
			
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_d_small_kl;
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_PC_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_d_small_kl;
			break;
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_d_kl;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_small_off_kl;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_small_off;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_small_off_kl;
			break;
		// These four codes, spread over three case groups, return pt_icon_small_off_kl, mirroring
		// the shared online drawable.
		case EpConstants.PT_FUN_HEATER:
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.pt_icon_small_off_kl;
			break;
		case EpConstants.SYSTEM_LOG:
			iconId = R.drawable.pt_icon_small_off_kl;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_small_off_kl;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_small_off_kl;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_disable_samll_img_kl;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_disable_small_img_kl;
			break;
		// This is a separate case group from the SLT pair above, yet it returns the same
		// slt_icon_disable_samll_img_kl drawable.
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.slt_icon_disable_samll_img_kl;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_small_off_kl;
			break;
		default:
			iconId = R.drawable.vane_device_unknow_small_off_kl;
			break;
		}
		
		return iconId;
	}

	
	/**
	 * Small offline table for non-KL builds. It covers the same codes as the vane small online
	 * table minus TIME_CONDITION, VANE_NET, DEVICE_OTHER and VANE_NET_MINI_LQ, which therefore get
	 * vane_device_unknow_small_off. Most drawables are the online small name with _d appended.
	 */
	private  static int getDeviceBlackIconResource_unline_vane(int type) {
		int iconId = R.drawable.vane_device_camera_d;
		switch (type) {
		case EpConstants.YOUAO_PURIFIER1_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER1_EPTYPE:
		case EpConstants.YOUAO_PURIFIER2_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER2_EPTYPE:
			iconId = R.drawable.vane_device_air_d;
			break;
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.KPL_PIRSENSOR:
			iconId = R.drawable.vane_device_ir_d;
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_d;
			break;
		case EpConstants.MENCI_EPTYPE:
		case EpConstants.KPL_DOORLOCK:
			iconId = R.drawable.vane_device_door_d;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_light_d;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.vane_device_curatin_d;
			break;
		case EpConstants.FXBSENSOR:
			iconId = R.drawable.vane_device_sensor_d;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_70;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_unline_small;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.vane_device_music_d;
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_offline_small;
			break;
		case EpConstants.AIR_CONDITIONER:
			iconId = R.drawable.ac_icon_small_off;
			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			iconId = R.drawable.vane_device_sound_d;
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		case EpConstants.CHAZUO_STEVE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_d;
			break;
		case EpConstants.KPL_DOORBELL:
			iconId = R.drawable.vane_device_kpl_doorbell_s_offline;
			break;
		case EpConstants.KPL_YAOKONGQI:
			iconId = R.drawable.kpl_yaokongqi_offline_s;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.vane_device_zs_d;
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			iconId = R.drawable.vane_device_robot_sweeper_d;
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			iconId = R.drawable.vane_device_mfresh_d;
			break;
		case EpConstants.CHAZUO_PC_EPTYPE:
			iconId = R.drawable.vane_device_pc_socket_d;
			break;
		case EpConstants.AIRQUALITY_EPTYPE:
		case EpConstants.AIR_STATION_EPTYPE:
			iconId = R.drawable.vane_device_aq_d;
			break;
		case EpConstants.CAMERA1_EPTYPE:
		case EpConstants.CAMERA2_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case 10090004:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_d;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_device_kaichuan_d;
			break;
		case EpConstants.GAS_EPTYPE:
		case EpConstants.KAIPULE02_GAS_EPTYPE:
			iconId = R.drawable.vane_device_gas_d;
			break;
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
			iconId = R.drawable.vane_device_smoke_d;
			break;
		case EpConstants.LIGHT_DIMMER_EPTYPE:
		case EpConstants.LAMPION_LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_lampion_d;
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			iconId = R.drawable.vane_device_air_detector_d;
			break;
		// PT_FUN_HEATER and PT_CHA_ZUO share pt_icon_small_off, and FUN_HEATER keeps its own
		// drawable, as in the online table.
		case EpConstants.PT_FUN_HEATER:
			iconId = R.drawable.pt_icon_small_off;
			break;
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.fun_icon_small_off;
			break;
		case EpConstants.KPL_ALARM_HOST:
			iconId = R.drawable.vane_device_small_off_alarmhost;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_small_off;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_small_off;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_small_off;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.ec_icon_small_off;
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_small_off;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_small_off;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_disable_samll_img;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_disable_small_img;
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.dyw_icon_disable_small_img;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_small_off;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_small_off;
			break;
		// Unknown codes get vane_device_unknow_small_off, the offline partner of the vane small
		// online default.
		default:
			iconId = R.drawable.vane_device_unknow_small_off;
			break;
		}
		return iconId;
		}

	/**
	 * 获得灰色设备大图标Id
	 */
	public static int getDeviceBlackIconResource120_unline(int type){
		// Big offline icons. Example: with AppName equal to app_KL and type GASALARM_SY, the KL
		// table returns sy_gasalarm_icon_big_off, the same drawable the vane table gives that
		// code.
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			return getDeviceBlackIconResource120_unline_kl(type);
		}
		return getDeviceBlackIconResource120_unline_vane(type);
	}
	/**
	 * Big offline table for the KL flavour. It lists exactly the same codes as the KL big online
	 * table, so every KL device with a big online icon also has a big offline one here.
	 */
	private static int getDeviceBlackIconResource120_unline_kl(int type){
		int iconId = R.drawable.vane_device_unknow_big_off_kl;
		switch (type) {
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_offline_big_kl;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.device_kaiguan_big_off_kl;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_znkcq_big_off_kl;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.device_tiaoguangdeng_big_off_kl;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.device_bofangqi_big_off_kl;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.device_chuanglian_big_off_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_120_kl;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_unline_big_kl;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.device_chuanglian_yushi_big_off_kl;
			break;
		// PT_AirCondition_EPTYPE and GASALARM_SY return vane offline drawables here, matching the
		// online KL table's use of vane drawables for the same two codes.
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_big_off;
			
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_d_big_kl;
			break;
		// CHAZUO_PC_EPTYPE falls into the plain socket group, consistent with the other KL tables.
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_PC_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_d_big_kl;
			break;
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_1_d_kl;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_big_off_kl;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_big_off;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_big_off_kl;
			break;
		// PT_FUN_HEATER, FUN_HEATER, SYSTEM_LOG and PT_CHA_ZUO all return pt_icon_big_off_kl.
		case EpConstants.PT_FUN_HEATER:
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.pt_icon_big_off_kl;
			break;
		case EpConstants.SYSTEM_LOG:
			iconId = R.drawable.pt_icon_big_off_kl;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_big_off_kl;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_big_off_kl;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_disable_big_img_kl;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_disable_big_img_kl;
			break;
		// As in the small KL offline table, the DY water heater pair reuses the SLT furnace
		// disable drawable.
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.slt_icon_disable_big_img_kl;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_big_off_kl;
			break;
		default:
			iconId = R.drawable.vane_device_unknow_big_off_kl;
			break;
		}
		
		return iconId;
	}
	/**
	 * Big offline table for non-KL builds. It lists the same codes as the vane big online table,
	 * and most drawables are the big online name with _d appended. Adding a device type to one
	 * vane big table without the other leaves that device on the unknown icon in the missing
	 * state.
	 */
	private static int getDeviceBlackIconResource120_unline_vane(int type) {
		int iconId = R.drawable.vane_device_camera_1_d;

		switch (type) {
		case EpConstants.YOUAO_PURIFIER1_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER1_EPTYPE:
		case EpConstants.YOUAO_PURIFIER2_EPTYPE:
		case EpConstants.ZHEKAI_PURIFIER2_EPTYPE:
			iconId = R.drawable.vane_device_air_1_d;
			break;
		case 2006:
		case EpConstants.TENGHAI01_EPTYPE:
		case EpConstants.KAIPULE01_EPTYPE:
		case EpConstants.TENGHAI02_EPTYPE:
		case EpConstants.KPL_PIRSENSOR:
			iconId = R.drawable.vane_device_ir_1_d;
			break;
		case EpConstants.CHAZUO_ZS1_EPTYPE:
		case EpConstants.CHAZUO_ZS2_EPTYPE:
		case EpConstants.CHAZUO_KPL_EPTYPE:
			iconId = R.drawable.vane_device_socket_1_d;
			break;
		case EpConstants.MENCI_EPTYPE:
		case EpConstants.KPL_DOORLOCK:
			iconId = R.drawable.vane_device_door_1_d;
			break;
		case EpConstants.LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_light_1_d;
			break;
		case EpConstants.CURTAIN_ZS_EPTYPE:
		case EpConstants.CURTAIN_JLM_EPTYPE:
		case EpConstants.CURTAIN_JLM_V2_EPTYPE:
			iconId = R.drawable.vane_device_curatin_1_d;
			break;
		case EpConstants.FXBSENSOR:
			iconId = R.drawable.vane_device_sensor_1_d;
			break;
		// The offline shock-sensor entry drops the _on part of the online drawable name rather
		// than adding _d.
		case EpConstants.SHOCK_SENSOR_EPTYPE:
			iconId = R.drawable.multi_z_120;
			break;
		case EpConstants.SHOCK_SENSOR_EPTYPE_V2:
			iconId = R.drawable.slacker_icon_unline_big;
			break;
		case EpConstants.MUSIC_EPTYPE:
			iconId = R.drawable.vane_device_music_1_d;
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
			iconId = R.drawable.air_cleaner_offline_big;
			break;
		case EpConstants.AIR_CONDITIONER:
			iconId = R.drawable.ac_icon_big_off;
			
			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			iconId = R.drawable.vane_device_sound_1_d;
			break;
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		case EpConstants.CHAZUO_STEVE_WIFI_EPTYPE:
			iconId = R.drawable.vane_device_wifi_socket_1_d;
			break;
		case EpConstants.KPL_DOORBELL:
			iconId = R.drawable.vane_device_kpl_doorbell_l_offline;
			break;
		case EpConstants.KPL_YAOKONGQI:
			iconId = R.drawable.kpl_yaokongqi_offline_l;
			break;
		case EpConstants.ZHENGS_EPTYPE:
		case EpConstants.ZHENGS2_EPTYPE:
			iconId = R.drawable.vane_device_zs_1_d;
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			iconId = R.drawable.vane_device_robot_sweeper_1_d;
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			iconId = R.drawable.vane_device_mfresh_1_d;
			break;
		case EpConstants.CHAZUO_PC_EPTYPE:
			iconId = R.drawable.vane_device_pc_socket_1_d;
			break;
		case EpConstants.AIRQUALITY_EPTYPE:
		case EpConstants.AIR_STATION_EPTYPE:
			iconId = R.drawable.vane_device_aq_1_d;
			break;
		case EpConstants.CAMERA1_EPTYPE:
		case EpConstants.CAMERA2_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case 10090004:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			iconId = R.drawable.vane_device_camera_1_d;
			break;
		case EpConstants.CURTAIN_KE_EPTYPE:
			iconId = R.drawable.vane_device_kaichuan_1_d;
			break;
		case EpConstants.GAS_EPTYPE:
		case EpConstants.KAIPULE02_GAS_EPTYPE:
			iconId = R.drawable.vane_device_gas_1_d;
			break;
		case EpConstants.KAIPULE03_SMOKE_EPTYPE:
			iconId = R.drawable.vane_device_smoke_1_d;
			break;
		case EpConstants.LIGHT_DIMMER_EPTYPE:
		case EpConstants.LAMPION_LIGHT_EPTYPE:
			iconId = R.drawable.vane_device_lampion_1_d;
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			iconId = R.drawable.vane_device_air_detector_1_d;
			break;
		// PT_FUN_HEATER and PT_CHA_ZUO again share one drawable, pt_icon_big_off, mirroring the
		// online table.
		case EpConstants.PT_FUN_HEATER:
			iconId = R.drawable.pt_icon_big_off;
			break;
		case EpConstants.FUN_HEATER:
			iconId = R.drawable.fun_icon_big_off;
			break;
		case EpConstants.KPL_ALARM_HOST:
			iconId = R.drawable.vane_device_big_off_alarmhost;
			break;
		case EpConstants.HW_COALARM_EPTYPE_Open:
		case EpConstants.HW_COALARM_EPTYPE:
		case EpConstants.GASALARM:
			iconId = R.drawable.gasalarm_icon_big_off;
			break;
		case EpConstants.GAS_METER:
			iconId = R.drawable.gasmeter_icon_big_off;
			break;
		case EpConstants.GASALARM_SY:
			iconId = R.drawable.sy_gasalarm_icon_big_off;
			break;
		case EpConstants.ELECTRIC_CURTAIN:
			iconId = R.drawable.ec_icon_big_off;
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			iconId = R.drawable.pthdac_icon_big_off;
			break;
		case EpConstants.MIDEA_RANGE_HOOD:
			iconId = R.drawable.midea_hood_icon_big_off;
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			iconId = R.drawable.slt_icon_disable_big_img;
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			iconId = R.drawable.dy_icon_disable_big_img;
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
		case EpConstants.DY_WaterHeater_EPTYPE_Open:
			iconId = R.drawable.dyw_icon_disable_big_img;
			break;
		case EpConstants.PT_CLOSESTOOL:
			iconId = R.drawable.closestool_icon_big_off;
			break;
		case EpConstants.PT_CHA_ZUO:
			iconId = R.drawable.pt_icon_big_off;
			break;
		// Unmatched codes get vane_device_unknow_big_off, the counterpart of the online table's
		// vane_device_unknow_big_on.
		default:
			iconId = R.drawable.vane_device_unknow_big_off;
			break;
		}
		
		return iconId;

	}
}
