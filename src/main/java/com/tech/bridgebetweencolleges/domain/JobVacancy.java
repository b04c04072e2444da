/*
 * Describes one posted job opening: its id, the owning member's id, position name, degree
 * requirement, posting time, company name, area and salary. All eight are Strings with plain
 * getters and setters, and every field starts null.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * @describe招聘职位的实体类
 */
public class JobVacancy{

	private String id;//id
	private String member_id;//企业id
	private String position_name;//职位名称
	private String degree_require;//学历要求
	private String add_time;//发布时间
	private String company_name_key;//公司名称
	/**
	 * Spelled areas_id here but area_id in Company, so any mapping between the two must use each
	 * class's own name.
	 */
	private String areas_id;//所在地区标志
	/**
	 * Salary is kept as whatever text is set; nothing converts or checks it as a number.
	 */
	private String slary;//月薪要求
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getPosition_name() {
		return position_name;
	}
	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}
	public String getDegree_require() {
		return degree_require;
	}
	public void setDegree_require(String degree_require) {
		this.degree_require = degree_require;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getCompany_name_key() {
		return company_name_key;
	}
	public void setCompany_name_key(String company_name_key) {
		this.company_name_key = company_name_key;
	}
	public String getAreas_id() {
		return areas_id;
	}
	public void setAreas_id(String areas_id) {
		this.areas_id = areas_id;
	}
	public String getSlary() {
		return slary;
	}
	public void setSlary(String slary) {
		this.slary = slary;
	}
	
	/**
	 * Lists all eight fields in declaration order; a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "JobVacancy [id=" + id + ", member_id=" + member_id
				+ ", position_name=" + position_name + ", degree_require="
				+ degree_require + ", add_time=" + add_time
				+ ", company_name_key=" + company_name_key + ", areas_id="
				+ areas_id + ", slary=" + slary + "]";
	}
	
	
}
