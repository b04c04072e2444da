/*
 * Holds a search text and its time as strings; the text field is named context and is a String,
 * not an Android Context.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程或职位搜索记录的实体类
 */
public class CourseOrPosition {

	private String context;//搜索内容
	private String time;//搜索时间
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
