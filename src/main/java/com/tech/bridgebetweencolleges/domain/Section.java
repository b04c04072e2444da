/*
 * Plain holder for one course section's id and title, stored as strings and returned unchanged.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程章节的实体类
 */
public class Section {

	private String id;//章节id
	private String title;//章节标题
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
