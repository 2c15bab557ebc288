/*
 * A push alert setting for a linkage service: an enable flag, message and sound, all stored as
 * strings with plain accessors and no validation.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 联动服务的推送提醒
 */
public class LinkageServiceModeAlert {
	/**
	 * Kept as text rather than a boolean, so callers compare it as a string.
	 */
	private String enable;
	private String message;
	private String sound;

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}
}
