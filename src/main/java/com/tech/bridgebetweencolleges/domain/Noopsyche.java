/*
 * Plain key/value holder for one sort option; both strings are stored and returned unchanged.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 智能排序条件的实体类
 */
public class Noopsyche {

	private String keys;//排序键,即请求的sort
	private String values;//排序名称
	public String getKeys() {
		return keys;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
	public String getValues() {
		return values;
	}
	public void setValues(String values) {
		this.values = values;
	}
}
