/*
 * Holds a name and a code as plain strings with no checks, and both stay null until set.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 地址列表条目的实体类
 */
public class AddressListItem {

	private String name;//名称
	private String pcode;//编码
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
