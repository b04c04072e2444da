/*
 * Holds one video list item: an icon Bitmap, name, lecturer and an expanded flag. isOpening
 * defaults to false, so an item starts collapsed until setOpening(true) is called. The boolean
 * getter keeps the field's is prefix, while the setter drops it.
 */
package com.tech.bridgebetweencolleges.domain;

import android.graphics.Bitmap;

public class VideoListInfo {
	private Bitmap videoIcon; //视频logo
	private String videoName; //视频名称
	private String videoLecturer;  //视频讲师
	private boolean isOpening; // 是否展开
	
	public Bitmap getVideoIcon() {
		return videoIcon;
	}
	public void setVideoIcon(Bitmap videoIcon) {
		this.videoIcon = videoIcon;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoLecturer() {
		return videoLecturer;
	}
	public void setVideoLecturer(String videoLecturer) {
		this.videoLecturer = videoLecturer;
	}
	public boolean isOpening() {
		return isOpening;
	}
	public void setOpening(boolean isOpening) {
		this.isOpening = isOpening;
	}
	

}
