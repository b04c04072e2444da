/*
 * Records one job application made by the user. It holds a linking id, the position's id and name,
 * the company name and the time applied, all as Strings behind plain accessors. The position and
 * company names are carried beside position_id rather than looked up. toString prints all five
 * fields in declaration order.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * @describe我申请工作的实体类
 */
public class JobAskFor{

	private String member_company_id;//自增id
	private String position_id;//职位id
	/**
	 * Stored as text, so ordering applications by time depends on whatever format the caller
	 * supplies.
	 */
	private String add_time;//申请时间
	private String position_name;//申请职位
	private String company_name;//公司名称
	public String getMember_company_id() {
		return member_company_id;
	}
	public void setMember_company_id(String member_company_id) {
		this.member_company_id = member_company_id;
	}
	public String getPosition_id() {
		return position_id;
	}
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getPosition_name() {
		return position_name;
	}
	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	@Override
	public String toString() {
		return "JobAskFor [member_company_id=" + member_company_id
				+ ", position_id=" + position_id + ", add_time=" + add_time
				+ ", position_name=" + position_name + ", company_name="
				+ company_name + "]";
	}

	
}
