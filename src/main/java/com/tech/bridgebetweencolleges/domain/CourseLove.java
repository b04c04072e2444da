/*
 * Holds one course list entry as ten strings with no conversion. Numeric values such as price,
 * study_num, expect and fact stay as text, so any arithmetic, for example comparing expect with
 * fact, needs parsing first and must allow for null or non-numeric input.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程列表条目的实体类
 */
public class CourseLove {

	private String id;//课程id
	private String course_name;//课程名称
	private String course_photo;//课程图片
	private String price;//价格
	private String type;//类型
	/**
	 * Both status and type are free text here, and this class enforces no set of allowed values.
	 */
	private String status;//状态
	private String author;//来源
	private String study_num;//学习人数
	private String expect;//预计招生人数
	private String fact;//实招生人数
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getCourse_photo() {
		return course_photo;
	}
	public void setCourse_photo(String course_photo) {
		this.course_photo = course_photo;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getStudy_num() {
		return study_num;
	}
	public void setStudy_num(String study_num) {
		this.study_num = study_num;
	}
	public String getExpect() {
		return expect;
	}
	public void setExpect(String expect) {
		this.expect = expect;
	}
	public String getFact() {
		return fact;
	}
	public void setFact(String fact) {
		this.fact = fact;
	}
}
