/*
 * A serializable bean of the user's profile details. Every value is kept as a string, with a plain
 * getter and setter and no format or range checks, so a null means the value was never set.
 */
package com.bridatec.usersdk.domain.user;

import java.io.Serializable;

/**
 * 用户扩展信息（昵称、头像、手机、邮箱、性别、积分、语音控制）
 */
public class UserMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nick_name;
	private String avatar;
	private String mobile;
	private String email;
	private String sex;
	/**
	 * The points total comes as text; a caller that adds or compares points must parse it and
	 * handle null.
	 */
	private String total_bonus;
	/**
	 * The voice control setting is also text, so its on/off meaning rests on the values the caller
	 * compares it against.
	 */
	private String voice_control;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTotal_bonus() {
		return total_bonus;
	}

	public void setTotal_bonus(String total_bonus) {
		this.total_bonus = total_bonus;
	}

	public String getVoice_control() {
		return voice_control;
	}

	public void setVoice_control(String voice_control) {
		this.voice_control = voice_control;
	}
}
