/*
 * Holds one chat message as four strings; the message body is kept in the field named title, and
 * send_id and time are stored as text with no parsing.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 好友聊天消息的实体类
 */
public class FriendChat {

	private String id;//消息id
	private String title;//消息内容
	private String send_id;//发送人id
	private String time;//发送时间
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSend_id() {
		return send_id;
	}
	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
