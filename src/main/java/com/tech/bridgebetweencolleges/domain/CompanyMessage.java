/*
 * Holds one message as six strings with plain getters and setters and no checks. Sender fields
 * (from_id, logo, company_name) sit beside the message fields, and each stays null until it is
 * set.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 企业消息、系统消息的实体类
 */
public class CompanyMessage {

	private String title;//标题
	private String content;//内容
	private String from_id;//发送方id
	private String logo;//企业LOGO
	private String company_name;//企业名称
	/**
	 * Stays as the text given, because nothing in this class parses it.
	 */
	private String c_time;//发送时间
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFrom_id() {
		return from_id;
	}
	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
}
