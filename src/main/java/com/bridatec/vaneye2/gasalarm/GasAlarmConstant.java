/*
 * Holds string flags for alarm and gas-meter events: lock, door, battery and help alarms, a
 * maintenance reminder, two warning levels, a fault reminder, and gas-meter fault, low-balance,
 * low-voltage and unknown-error states.
 */
package com.bridatec.vaneye2.gasalarm;

public class GasAlarmConstant {
	public static final String SHACKLE_ALARM = "SHACKLE_ALARM";//安全锁报警
	public static final String DOOR_OPEN = "DOOR_OPEN";//开门
	public static final String LOW_BATTERY = "LOW_BATTERY";//低电
	public static final String HELP = "HELP";//HELP报警
	
	public static final String MAINTAIN = "MAINTAIN";//维护提醒
	public static final String LEVEL1_WARNING = "LEVEL1_WARNING";//1级告警
	public static final String LEVEL2_WARNING = "LEVEL2_WARNING";//2级告警
	public static final String ERROR = "ERROR";//故障提醒
	
	
	public static final String GASMETER_ERROR = "GASMETER_ERROR";//燃气表故障
	public static final String GASMETER_LOW_BALANCE = "GASMETER_LOW_BALANCE";//燃气表余额不足
	public static final String GASMETER_LOW_VOLTAGE = "GASMETER_LOW_VOLTAGE";//燃气表电压低
	public static final String GASMETER_UNKNOWN_ERROR = "GASMETER_UNKNOWN_ERROR";
}
