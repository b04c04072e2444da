/*
 * Holds an id, a title and a picture value for one category as strings, stored and returned
 * unchanged and null until set.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程分类的实体类
 */
public class CourseClasss {

	private String id;//分类id
	private String title;//分类名称
	private String pic;//分类图片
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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
