/*
 * Turns stored rule data into display labels: a timed-task flag becomes its task name, and a set
 * of weekday numbers becomes a repetition label. Both methods read the label arrays in
 * PTFunFeaterConstant by index. Week sets that match no fixed pattern are handed to
 * ConstructTimeConditionUtil for formatting.
 */
package com.bridatec.vaneye2.funheaterpt.util;

import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;

import java.util.Set;

public class PTFunFeaterUtil {
	/**
	 * 根据规则的Property获得任务名字
	 * @param rule_property 规则的Property
	 * @return 页面展示形式的任务名字 
	 */
	public static String get_task_name_by_flag(String rule_property){
		// Unknown or null flags keep this default, so they display as the first task name.
		String task_name = PTFunFeaterConstant.pt_fun_feater_task_names[0];
		if(PTFunFeaterConstant.TIMING_WARM.equals(rule_property)){
			task_name = PTFunFeaterConstant.pt_fun_feater_task_names[0];
		}else if(PTFunFeaterConstant.TIMING_DRY.equals(rule_property)){
			task_name = PTFunFeaterConstant.pt_fun_feater_task_names[1];
		}else if(PTFunFeaterConstant.TIMING_AIR_CHANGE.equals(rule_property)){
			task_name = PTFunFeaterConstant.pt_fun_feater_task_names[2];
		}else if(PTFunFeaterConstant.TIMING_STANDBY.equals(rule_property)){
			task_name = PTFunFeaterConstant.pt_fun_feater_task_names[3];
		}
		return task_name;
	}
	
	/**
	 * 根据一周转换为页面展示数据字符串
	 * @param flags 星期set集合
	 * @return 页面展示形式的字符串 
	 */
	public static String get_repetition_desc_by_week(Set<Integer> flags){
		String repetition_name = PTFunFeaterConstant.fun_feater_repetition_names[0];
		if (flags.size() == 0) {
			repetition_name = PTFunFeaterConstant.fun_feater_repetition_names[0];
		} else if (flags.size() == 5 && !flags.contains(7) && !flags.contains(1) ) {// 不选周六、周日
			repetition_name = PTFunFeaterConstant.fun_feater_repetition_names[1];
		} else if (flags.size() == 7) {// 全部选中时
			repetition_name = PTFunFeaterConstant.fun_feater_repetition_names[2];
		} else {// 自定义
			repetition_name = ConstructTimeConditionUtil.get_content_by_weeks(flags);
		}
		return repetition_name;
	} 
}
