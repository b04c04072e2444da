/*
 * Describes one app package file: its path, package name, version code and name, an installed
 * marker and an icon Drawable. Each field has a plain getter and setter. The object fields start
 * null and the two ints start at zero.
 */
package com.tech.bridgebetweencolleges.domain;

import android.graphics.drawable.Drawable;

public class MyFile {
	private String FilePath;
	private String PackageName;
	private int VersionCode;
	private String VersionName;
	/**
	 * An int, not a boolean, so whatever meaning each value carries is set by the callers that
	 * write it.
	 */
	private int Installed;
	private Drawable Apk_icon;
	
	public Drawable getApk_icon() {
		return Apk_icon;
	}
	public void setApk_icon(Drawable apk_icon) {
		Apk_icon = apk_icon;
	}
	public int getInstalled() {
		return Installed;
	}
	public void setInstalled(int installed) {
		Installed = installed;
	}
	public int getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}

	public String getPackageName() {
		return PackageName;
	}
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	
	
	
	
}
