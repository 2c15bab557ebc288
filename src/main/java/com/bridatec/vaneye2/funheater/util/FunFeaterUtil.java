/*
 * Turns task flags and weekday sets into display text, using the arrays in FunFeaterConstant.
 */
package com.bridatec.vaneye2.funheater.util;

import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;

import java.util.Set;

public class FunFeaterUtil {
	/**
	 * 根据标识获取任务名称
	 * 
	 * @param flag
	 * @return
	 */
	public static String get_task_name_by_flag(String flag) {
		// A null or unknown flag falls through every branch and keeps this default, the first task
		// name.
		String task_name = FunFeaterConstant.fun_feater_task_names[0];
		if (FunFeaterConstant.AIR_HEATING_OPEN.equals(flag)) {
			task_name = FunFeaterConstant.fun_feater_task_names[0];
		} else if (FunFeaterConstant.AIR_HEATING_CLOSE.equals(flag)) {
			task_name = FunFeaterConstant.fun_feater_task_names[1];
		} else if (FunFeaterConstant.AIR_CHANGE_OPEN.equals(flag)) {
			task_name = FunFeaterConstant.fun_feater_task_names[2];
		} else if (FunFeaterConstant.AIR_CHANGE_CLOSE.equals(flag)) {
			task_name = FunFeaterConstant.fun_feater_task_names[3];
		}
		return task_name;
	}
	/**
	 * 根据星期集合获取重复描述
	 * 
	 * @param week
	 * @return
	 */
	public static String get_repetition_desc_by_week(Set<Integer> week) {
		// An empty set gives index 0 and a set of seven gives index 2. A set of five that lacks
		// both 1 and 7, such as {2,3,4,5,6}, gives index 1. Every other set, including five days
		// that contain 1 or 7, is described by get_content_by_weeks. A null set throws.
		String repetition_name = FunFeaterConstant.fun_feater_repetition_names[0];
		if (week.size() == 0) {
			repetition_name = FunFeaterConstant.fun_feater_repetition_names[0];
		} else if (week.size() == 5 && !week.contains(7) && !week.contains(1)) {
			repetition_name = FunFeaterConstant.fun_feater_repetition_names[1];
		} else if (week.size() == 7) {
			repetition_name = FunFeaterConstant.fun_feater_repetition_names[2];
		} else {
			repetition_name = ConstructTimeConditionUtil
					.get_content_by_weeks(week);
		}
		return repetition_name;
	}
}
