/*
 * Plain data holder for one stored message, with a no-argument constructor and a getter and setter
 * for every field. The full constructor fills every field except id and phone, which stay 0 and
 * null until they are set.
 */
package com.bridatec.vaneye2.msg.bean;

/**
 * A pushed message kept in the local database for the message list: msgType 1 is a system
 * message (with an optional link), 2 a device message (with its endpoint).
 */
public class BMessage {
	private int id;
	private int eptype;
	/**
	 * time is kept as text; nothing here parses or checks its format.
	 */
	private String time;
	private String title;
	private String content;
	private int msgType;
	private int state;
	private String link;
	private String epId;
	private String phone;

	public BMessage() {
	}

	/**
	 * The arguments follow the field order minus id and phone. eptype, msgType and state are all
	 * ints, so swapping any of them still compiles.
	 */
	public BMessage(int eptype, String time, String title, String content, int msgType, int state,
			String link, String epId) {
		this.eptype = eptype;
		this.time = time;
		this.title = title;
		this.content = content;
		this.msgType = msgType;
		this.state = state;
		this.link = link;
		this.epId = epId;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getEptype() { return eptype; }
	public void setEptype(int eptype) { this.eptype = eptype; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getEpId() { return epId; }
	public void setEpId(String epId) { this.epId = epId; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
