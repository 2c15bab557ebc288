/*
 * A scene-mode push alert whose extras field holds one of two payload types, depending on the
 * constructor used. getExtras returns it as Object, so a reader must check its type before
 * casting.
 */
package com.bridatec.usersdk.domain.mode;

/**
 * 情景模式的推送提醒：类型、文字、声音与附加信息（{@link ModeExtras} 或 {@link ModeExtrasVedio}）
 */
public class ModeAlert {
	private int type;
	private String message;
	private String sound;
	/**
	 * Typed Object so that either a ModeExtras or a ModeExtrasVedio fits; it stays null after the
	 * one- and two-argument constructors.
	 */
	private Object extras;

	public ModeAlert() {
	}

	public ModeAlert(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public ModeAlert(int type, String message, ModeExtras extras) {
		// Chains to the two-argument constructor, so sound stays null unless set later.
		this(type, message);
		this.extras = extras;
	}

	public ModeAlert(int type, String message, ModeExtrasVedio extras) {
		this(type, message);
		this.extras = extras;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public Object getExtras() {
		return extras;
	}

	/**
	 * Accepts only ModeExtras, so a ModeExtrasVedio payload can be stored only through its
	 * constructor.
	 */
	public void setExtras(ModeExtras extras) {
		this.extras = extras;
	}
}
