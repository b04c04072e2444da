/*
 * Plain holder for one follow-list entry: five string fields, each with a getter and setter that
 * store and return the value unchanged, with no validation or conversion.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 关注列表条目的实体类
 */
public class Message {

	private String id;//会员id
	private String nick_name;//昵称
	private String context;//个性签名
	/**
	 * Kept as a String, so a follow check must compare text rather than test a boolean.
	 */
	private String ismark;//关注标志,1或0
	private String img;//头像
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getIsmark() {
		return ismark;
	}
	public void setIsmark(String ismark) {
		this.ismark = ismark;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
