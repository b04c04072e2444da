/*
 * Plain key/value holder for one filter option; both strings are stored and returned unchanged,
 * with no checks.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 筛选条件的实体类
 */
public class Screening {

	private String keys;//条件键
	private String values;//条件名称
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
