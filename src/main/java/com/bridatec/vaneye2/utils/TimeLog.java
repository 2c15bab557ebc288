/*
 * Holds timestamps for the stages of loading and updating a screen: init, UI init, the data
 * request, data parsing and completion, UI completion and update, and a command's send start, send
 * completion and resulting UI update. It does no computing; callers store times with the setters
 * and read them back with the getters to compare stages.
 */
package com.bridatec.vaneye2.utils;

public class TimeLog {
	/**
	 * All fields are longs that start at 0, so a stage that was never recorded reads as 0. Their
	 * unit is whatever the caller stores.
	 */
	private long init_time;
	private long ui_init_time;
	private long data_load_start_time;//ui 请求数据时间
	private long ui_complete_time;
	private long ui_update_complete_time;
	private long data_parse_complete_time;
	private long data_complete_time;
	/**
	 * The three command fields time a single command: sending starts, sending completes, and then
	 * the UI reflects the result.
	 */
	private long send_cmd_start_time;
	private long send_cmd_complete_time;
	private long cmd_update_ui_time;
	
	public long getInit_time() {
		return init_time;
	}
	public void setInit_time(long init_time) {
		this.init_time = init_time;
	}
	public long getUi_init_time() {
		return ui_init_time;
	}
	public void setUi_init_time(long ui_init_time) {
		this.ui_init_time = ui_init_time;
	}
	public long getData_load_start_time() {
		return data_load_start_time;
	}
	public void setData_load_start_time(long data_load_start_time) {
		this.data_load_start_time = data_load_start_time;
	}
	public long getUi_complete_time() {
		return ui_complete_time;
	}
	public void setUi_complete_time(long ui_complete_time) {
		this.ui_complete_time = ui_complete_time;
	}
	public long getData_complete_time() {
		return data_complete_time;
	}
	public void setData_complete_time(long data_complete_time) {
		this.data_complete_time = data_complete_time;
	}

	public long getUi_update_complete_time() {
		return ui_update_complete_time;
	}

	public long getData_parse_complete_time() {
		return data_parse_complete_time;
	}
	public void setData_parse_complete_time(long data_parse_complete_time) {
		this.data_parse_complete_time = data_parse_complete_time;
	}
	public void setUi_update_complete_time(long ui_update_complete_time) {
		this.ui_update_complete_time = ui_update_complete_time;
	}
	
	public long getSend_cmd_start_time() {
		return send_cmd_start_time;
	}
	public void setSend_cmd_start_time(long send_cmd_start_time) {
		this.send_cmd_start_time = send_cmd_start_time;
	}
	public long getSend_cmd_complete_time() {
		return send_cmd_complete_time;
	}
	public void setSend_cmd_complete_time(long send_cmd_complete_time) {
		this.send_cmd_complete_time = send_cmd_complete_time;
	}
	public long getCmd_update_ui_time() {
		return cmd_update_ui_time;
	}
	public void setCmd_update_ui_time(long cmd_update_ui_time) {
		this.cmd_update_ui_time = cmd_update_ui_time;
	}
	
}
