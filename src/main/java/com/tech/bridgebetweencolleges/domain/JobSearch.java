/*
 * Holds a set of job search filters, each kept as a display name paired with an id string, plus a
 * free keyword that has no id. Each pair is set through two separate setters, so nothing keeps a
 * name and its id in step: code that changes one filter should set both, and clearing a filter
 * means nulling both. Every value starts as null.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 职位搜索条件的实体类,名称与id成对
 */
public class JobSearch {

	/**
	 * This is the only filter without a matching id field.
	 */
	private String keyword;//关键字
	private String address;//工作地址
	/**
	 * Returns null until setAddressId is called, even if setAddress has already been given a
	 * value.
	 */
	private String addressId;
	private String position;//职位类别
	private String positionId;
	private String industry;//行业类别
	private String industryId;
	private String workexp;//工作经验
	private String workexpId;
	private String degree;//学历
	private String degreeId;
	/**
	 * Kept as text, not a number, and nothing here parses it.
	 */
	private String salary;//月薪
	private String salaryId;
	private String scale;//公司规模
	private String scaleId;
	/**
	 * Text only; no date handling happens in this class.
	 */
	private String publish;//发布时间
	private String publishId;
	private String corporate;//公司性质
	private String corporateId;
	/**
	 * This is a different field from Job's job_type, and the two names differ in spelling.
	 */
	private String jobtype;//工作性质
	/**
	 * As with every other pair, this id is set independently of its name, so the two can disagree
	 * if only one setter is called.
	 */
	private String jobtypeId;
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getPositionId() {
		return positionId;
	}
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getIndustryId() {
		return industryId;
	}
	public void setIndustryId(String industryId) {
		this.industryId = industryId;
	}
	public String getWorkexp() {
		return workexp;
	}
	public void setWorkexp(String workexp) {
		this.workexp = workexp;
	}
	public String getWorkexpId() {
		return workexpId;
	}
	public void setWorkexpId(String workexpId) {
		this.workexpId = workexpId;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getDegreeId() {
		return degreeId;
	}
	public void setDegreeId(String degreeId) {
		this.degreeId = degreeId;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getSalaryId() {
		return salaryId;
	}
	public void setSalaryId(String salaryId) {
		this.salaryId = salaryId;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getScaleId() {
		return scaleId;
	}
	public void setScaleId(String scaleId) {
		this.scaleId = scaleId;
	}
	public String getPublish() {
		return publish;
	}
	public void setPublish(String publish) {
		this.publish = publish;
	}
	public String getPublishId() {
		return publishId;
	}
	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}
	public String getCorporate() {
		return corporate;
	}
	public void setCorporate(String corporate) {
		this.corporate = corporate;
	}
	public String getCorporateId() {
		return corporateId;
	}
	public void setCorporateId(String corporateId) {
		this.corporateId = corporateId;
	}
	public String getJobtype() {
		return jobtype;
	}
	public void setJobtype(String jobtype) {
		this.jobtype = jobtype;
	}
	public String getJobtypeId() {
		return jobtypeId;
	}
	public void setJobtypeId(String jobtypeId) {
		this.jobtypeId = jobtypeId;
	}
}
