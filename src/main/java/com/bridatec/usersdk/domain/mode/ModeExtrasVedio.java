/*
 * Holds the extra payload of a video push as a single text field, set through the constructor or
 * setter and never parsed here.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 摄像头定时推送的附加信息（appId/epId/epType 的 JSON）
 */
public class ModeExtrasVedio {
	private String timeInfo;

	public ModeExtrasVedio() {
	}

	public ModeExtrasVedio(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}
}
