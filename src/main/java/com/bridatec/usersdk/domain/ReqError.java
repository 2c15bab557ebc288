/*
 * Holds a failed response's error fields as plain strings. All five stay null unless set, so a
 * reader has to check which pair was filled before showing a message.
 */
package com.bridatec.usersdk.domain;

/**
 * 请求失败时服务器返回的错误：error_code/error 或 error_code/description，或 code/msg
 */
public class ReqError {
	private String error_code;
	private String error;
	private String description;
	private String code;
	private String msg;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
