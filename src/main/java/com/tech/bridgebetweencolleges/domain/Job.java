/*
 * Adds six list-row strings to the members inherited from JobVacancy, with plain accessors and no
 * checks. The logo field and its accessors are spelled compant, so code must call getCompant_logo
 * and setCompant_logo, while company_name keeps the usual spelling.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 招聘职位列表条目的实体类
 */
public class Job extends JobVacancy {

	private String area;//工作地区
	private String job_type;//工作性质
	private String experience_require;//经验要求
	private String compant_logo;//公司LOGO
	private String company_name;//公司名称
	/**
	 * Stored as text, and this class enforces no fixed set of values for it.
	 */
	private String statuss;//申请状态
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getJob_type() {
		return job_type;
	}
	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}
	public String getExperience_require() {
		return experience_require;
	}
	public void setExperience_require(String experience_require) {
		this.experience_require = experience_require;
	}
	public String getCompant_logo() {
		return compant_logo;
	}
	public void setCompant_logo(String compant_logo) {
		this.compant_logo = compant_logo;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getStatuss() {
		return statuss;
	}
	public void setStatuss(String statuss) {
		this.statuss = statuss;
	}
}
