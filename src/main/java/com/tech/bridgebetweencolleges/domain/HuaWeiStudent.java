/*
 * Carries one exam result row: student name, school, class, exam time and score. All five are
 * Strings with plain accessors and start null. Because st_cj is text, any numeric sort or
 * threshold test must parse it first.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 华为预赛成绩实体类
 */
public class HuaWeiStudent {
	
	private String st_name;//华为考试学生的姓名
	private String university_name;//华为考试学生的学校
	private String class_name;//华为考试学生的班级
	private String c_time;//华为考试时间
	private String st_cj;//华为考试成绩

	public String getSt_name() {
		return st_name;
	}
	public void setSt_name(String st_name) {
		this.st_name = st_name;
	}
	public String getUniversity_name() {
		return university_name;
	}
	public void setUniversity_name(String university_name) {
		this.university_name = university_name;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getSt_cj() {
		return st_cj;
	}
	public void setSt_cj(String st_cj) {
		this.st_cj = st_cj;
	}	
}
