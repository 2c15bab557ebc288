/*
 * Holds the task flags read from linkage descriptions, together with display names for the tasks
 * and for the repeat types. Each flag's display name sits at the same index in
 * fun_feater_task_names as the flag's declaration order.
 */
package com.bridatec.vaneye2.funheater.util;

public class FunFeaterConstant {
	/** 打开风暖二档 */
	public static final String AIR_HEATING_OPEN = "air_heating_open";
	/** 关闭风暖 */
	public static final String AIR_HEATING_CLOSE = "air_heating_close";
	/** 打开换气 */
	public static final String AIR_CHANGE_OPEN = "air_change_open";
	/** 关闭换气 */
	public static final String AIR_CHANGE_CLOSE = "air_change_close";
	/** 任务名称 */
	public static final String [] fun_feater_task_names = {"打开风暖二档","关闭风暖","打开换气","关闭换气"};
	/**重复类型*/
	public static final String [] fun_feater_repetition_names = {"只执行一次","工作日","每天","自定义"};
}
