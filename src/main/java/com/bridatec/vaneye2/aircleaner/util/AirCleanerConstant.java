/*
 * Task codes found in a linkage description; the linkage adapter maps them to display labels.
 */
package com.bridatec.vaneye2.aircleaner.util;

/**
 * Description: 常量
 */
public class AirCleanerConstant {

	public final static String  OPEN_POWER="powertrue";
	
	public final static String  OPEN_POWER_AUTO="modeauto";
	
	public final static String  OPEN_POWER_SLEEP="modesleep";
	
	public final static String  CLOSE_POWER="powerfalse";
	
}
