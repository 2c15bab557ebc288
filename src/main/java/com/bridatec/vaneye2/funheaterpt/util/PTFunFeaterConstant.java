/*
 * Holds the string flags used for heater rules and commands: timed tasks, immediate modes, swing,
 * air-change modes, status query, switch and warning. It also holds two display label arrays.
 * pt_fun_feater_task_names is indexed in the same order as the four TIMING_ flags, and
 * PTFunFeaterUtil and GasAlarmLinkageAdapter rely on that order when mapping a flag to its label.
 */
package com.bridatec.vaneye2.funheaterpt.util;

public class PTFunFeaterConstant {
	public static final String TIMING_WARM = "TIMING_WARM";//定时取暖
	public static final String TIMING_DRY = "TIMING_DRY";//定时干燥
	public static final String TIMING_AIR_CHANGE = "TIMING_AIR_CHANGE";//定时换气
	public static final String TIMING_STANDBY = "TIMING_STANDBY";//定时待机
	
	public static final String WARM = "WARM";//取暖
	public static final String DRY = "DRY";//干燥
	public static final String AIR_CHANGE = "AIR_CHANGE";//换气
	public static final String STANDBY = "STANDBY";//待机
	public static final String SWING_ON = "SWING_ON";//摇头开
	public static final String SWING_OFF = "SWING_OFF";//摇头关
	
	public static final String AIR_CHANGE_CLOSE = "AIR_CHANGE_CLOSE";//换气模式未设置
	public static final String AIR_CHANGE_NON24 = "AIR_CHANGE_NON24";//换气模式非24小时
	public static final String AIR_CHANGE_24 = "AIR_CHANGE_24";//换气模式24小时
	
	public static final String STATUS_QUERY = "STATUS_QUERY";
	
	public static final String SWITCH_ON = "SWITCH_ON";
	public static final String SWITCH_OFF = "SWITCH_OFF";
	
	
	public static final String WARN = "WARN";

	public static final String[] pt_fun_feater_task_names = {"取暖", "干燥", "换气", "待机"};
	public static final String[] fun_feater_repetition_names = {"只执行一次", "工作日", "每天", "自定义"}; 
}
