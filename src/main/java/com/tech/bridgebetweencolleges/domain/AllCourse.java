/*
 * Carries one category record as five strings with no checks or conversion. Ids, including
 * parent_id, are strings, so any comparison between them must use equals rather than ==, and each
 * may be null if never set.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 课程、职位分类的实体类
 */
public class AllCourse {

	private String id;//id
	private String group_name;//分类名称
	private String career_name;//一级类别名称
	private String parent_id;//父id
	private String keywords;//关键字
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getCareer_name() {
		return career_name;
	}
	public void setCareer_name(String career_name) {
		this.career_name = career_name;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
