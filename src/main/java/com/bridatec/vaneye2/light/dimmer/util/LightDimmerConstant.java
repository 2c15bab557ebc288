/*
 * Holds the tokens that the dimmer adapter compares with the third ':'-separated field of a rule
 * description to pick a power label.
 */
package com.bridatec.vaneye2.light.dimmer.util;

public class LightDimmerConstant {

	public static final String CLOSE_POWER = "powerfalse";
	
	public static final String OPEN_POWER_30 = "powertrue30";
	
	public static final String OPEN_POWER_60 = "powertrue60";
	
	public static final String OPEN_POWER_100 = "powertrue100";
}
