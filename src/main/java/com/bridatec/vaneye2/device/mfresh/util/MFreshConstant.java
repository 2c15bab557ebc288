/*
 * Holds string flags for timing, sleep and run-time settings, and turns a timed task flag into its
 * Chinese display name through a fixed name table.
 */
package com.bridatec.vaneye2.device.mfresh.util;

public class MFreshConstant {
	
	public static final String TIMING_MODE_AUTO = "timing_mode_auto";
	public static final String TIMING_MODE_PUSH = "timing_mode_push";
	public static final String TIMING_MODE_NIGHT = "timing_mode_night";

	public static final String SLEEP_MODE_NIGHT = "sleep_mode_night";

	public static final String TIMING_MODE1 = "timing_mode1";
	public static final String TIMING_MODE2 = "timing_mode2";
	public static final String TIMING_MODE3 = "timing_mode3";
	
	public static final String TIMING_OPEN_POWER = "timing_power_true";
	public static final String TIMING_CLOSE_POWER = "timing_power_false";
	
	public static final String SLEEP_OPEN_POWER = "sleep_power_true";
	public static final String SLEEP_CLOSE_POWER = "sleep_power_false";
	
	public static final String MFRESH_RUN_TIME = "mfresh_run_time";
	
	/**
	 * Names sit in the order the branches of get_task_name_by_flag index them, so reordering this
	 * array changes which name each flag shows.
	 */
	static String[] taskNames = { "打开电源", "智能模式", "喷射模式", "夜间模式", "一档","二档","三档", "关闭电源" };


	/**
	 * The constant is on the left of each equals, so a null or unknown flag falls through to
	 * taskNames[0], the same name TIMING_OPEN_POWER gets. For example, 'timing_mode2' gives 二档.
	 * The sleep flags are not matched.
	 */
	public static String get_task_name_by_flag(String flag){
		String task_name = taskNames[0];
		if (TIMING_OPEN_POWER.equals(flag)) {
			task_name = taskNames[0];
		} else if (TIMING_MODE_AUTO.equals(flag)) {
			task_name = taskNames[1];
		} else if (TIMING_MODE_PUSH.equals(flag)) {
			task_name = taskNames[2];
		} else if (TIMING_MODE_NIGHT.equals(flag)) {
			task_name = taskNames[3];
		} else if (TIMING_MODE1.equals(flag)) {
			task_name = taskNames[4];
		} else if (TIMING_MODE2.equals(flag)) {
			task_name = taskNames[5];
		}else if (TIMING_MODE3.equals(flag)) {
			task_name = taskNames[6];
		} else if (TIMING_CLOSE_POWER.equals(flag)) {
			task_name = taskNames[7];
		}
		return task_name;
	}
}
