/*
 * Serializable position record with id, name and entry time as Strings. The fixed serialVersionUID
 * of 1 lets stored instances still deserialize after compatible changes to the class, such as
 * added fields.
 */
package com.tech.bridgebetweencolleges.domain;

import java.io.Serializable;

public class Positions implements Serializable{

	/**
	 * 
	 * 职位实体类
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String id; //自增ID
	private String position_name;
	private String c_time; //录入时间

	public String getPosition_name() {
		return position_name;
	}
	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	
	
}
