/*
 * Plain holder for one job category, an id and a display name, both strings stored and returned
 * unchanged.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 职位类别的实体类
 */
public class Position {

	private String id;//id
	private String career_name;//类别名称
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCareer_name() {
		return career_name;
	}
	public void setCareer_name(String career_name) {
		this.career_name = career_name;
	}
}
