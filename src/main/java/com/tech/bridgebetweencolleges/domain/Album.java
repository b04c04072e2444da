/*
 * Plain holder of four string fields for one album; values are stored and returned exactly as
 * given, and each stays null until its setter runs.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 企业课程专辑的实体类
 */
public class Album {

	private String id;//课程id
	private String album_name;//课程名称
	private String cover;//课程图片
	private String type;//类型
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAlbum_name() {
		return album_name;
	}
	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
