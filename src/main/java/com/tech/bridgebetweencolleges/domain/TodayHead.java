/*
 * Plain holder for one headline or carousel item: five string fields, each with a getter and
 * setter that store and return the value unchanged, so no field is checked, parsed or defaulted
 * here.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 头条、轮播图条目的实体类
 */
public class TodayHead {

	private String id;//id
	private String cell_img;//图片地址
	private String url;//链接
	private String bbs_type;//类型
	private String summary;//摘要
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCell_img() {
		return cell_img;
	}
	public void setCell_img(String cell_img) {
		this.cell_img = cell_img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getBbs_type() {
		return bbs_type;
	}
	public void setBbs_type(String bbs_type) {
		this.bbs_type = bbs_type;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
