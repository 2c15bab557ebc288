/*
 * Holds string keys for timer kinds and power actions, and picks a socket drawable from device
 * type, status code and online flag. Device type selects image-set index 0 for the two wifi types
 * and 1 for the PC type, and any other type keeps 0. When online, statuses 1–4 pick the
 * switched-off, unloaded, loaded and leakage icons. Any other status, or being offline, gives the
 * offline icon.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.util;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.EpConstants;

public class WifiSocketConstant {

	public static final String TIMING_TYPE = "timing";

	public static final String DELAY_TYPE = "delayTime";

	/**
	 * Compared with the third colon field of a rule description to decide which power action label
	 * a linkage row shows.
	 */
	public static final String OPEN_POWER = "powertrue";

	public static final String CLOSE_POWER = "powerfalse";

	// 插座图标
	private static final int[] socket_off_line = {R.drawable.wifi_socket_off_line, R.drawable.pc_socket_off_line};
	/**
	 * Each icon array is indexed alike: 0 for the wifi board set, 1 for the PC board set.
	 */
	private static final int[] socket_sw_off = { R.drawable.wifi_socket_sw_off, R.drawable.pc_socket_sw_off };
	private static final int[] socket_electrical_unload = {R.drawable.wifi_socket_electrical_unload, R.drawable.pc_socket_electrical_unload};
	private static final int[] socket_electrical_load = {R.drawable.wifi_socket_electrical_load, R.drawable.pc_socket_electrical_load};
	private static final int[] socket_electric_leakage = {R.drawable.wifi_socket_electric_leakage, R.drawable.pc_socket_electric_leakage};

	/**
	 * Example: PC type, status 3, online sets pic_num to 1 and returns socket_electrical_load[1].
	 */
	public static int getSocketIconResource(int epType, int statue, boolean isOnLine) {
		int pic_num = 0;
		int typeid = 0;
		switch (epType) {				//根据插座的类型（wifi板/pc板），获取正在使用的图片集
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			pic_num = 0;
			break;
		// Falling into default only breaks, so pic_num stays 1 for the PC type.
		case EpConstants.CHAZUO_PC_EPTYPE:
			pic_num = 1;
		default:
			break;
		}
		
		if(isOnLine){
			switch (statue) {			//根据设备不同状态显示图片
				case 1:
					typeid = socket_sw_off[pic_num];
					break;
				case 2:
					typeid = socket_electrical_unload[pic_num];
					break;
				case 3:
					typeid = socket_electrical_load[pic_num];
					break;
				case 4:
					typeid = socket_electric_leakage[pic_num];
					break;
				default:
					typeid = socket_off_line[pic_num];
					break;
				}
		}else{
			typeid = socket_off_line[pic_num];
		}
		return typeid;
	}
}
