/*
 * Holds one course comment as strings: its own id, author and content, plus fields that copy
 * details of the comment it answers. The rep_ fields have separate setters with no check that they
 * are set together, so any of them may be null on a given instance.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程评论的实体类
 */
public class Comment {

	private String id;//评论id
	private String course_id;//课程id
	private String pubid;//评论人id
	/**
	 * Kept as a string like the other ids, and nothing here checks that it matches an existing
	 * comment id.
	 */
	private String repid;//回复的评论id
	private String content;//内容
	private String c_time;//评论时间
	private String avatar;//头像
	private String nick_name;//昵称
	private String rep_user;//被回复人
	private String rep_time;//被回复评论的时间
	/**
	 * Stored as given, with no length limit or escaping applied here.
	 */
	private String rep_main;//被回复评论的内容
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public String getPubid() {
		return pubid;
	}
	public void setPubid(String pubid) {
		this.pubid = pubid;
	}
	public String getRepid() {
		return repid;
	}
	public void setRepid(String repid) {
		this.repid = repid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getRep_user() {
		return rep_user;
	}
	public void setRep_user(String rep_user) {
		this.rep_user = rep_user;
	}
	public String getRep_time() {
		return rep_time;
	}
	public void setRep_time(String rep_time) {
		this.rep_time = rep_time;
	}
	public String getRep_main() {
		return rep_main;
	}
	public void setRep_main(String rep_main) {
		this.rep_main = rep_main;
	}
}
