/*
 * Pairs an id and a name as strings; the id field is named ids, and its accessors follow that
 * name.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 地区的实体类
 */
public class Area {

	private String ids;//地区id
	private String name;//地区名称
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
