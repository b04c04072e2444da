/*
 * Holds one resume summary: id, name, resume_perfect, resume_default and time, all Strings with
 * plain accessors that start null. resume_perfect and resume_default are text rather than number
 * or boolean, so callers compare them as strings.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * @describe简历
 */
public class Resume {

	private String id;
	private String resume_name;
	private String resume_perfect;
	private String resume_default;
	private String resume_time;
	public String getResume_time() {
		return resume_time;
	}
	public void setResume_time(String resume_time) {
		this.resume_time = resume_time;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResume_name() {
		return resume_name;
	}
	public void setResume_name(String resume_name) {
		this.resume_name = resume_name;
	}
	public String getResume_perfect() {
		return resume_perfect;
	}
	public void setResume_perfect(String resume_perfect) {
		this.resume_perfect = resume_perfect;
	}
	public String getResume_default() {
		return resume_default;
	}
	public void setResume_default(String resume_default) {
		this.resume_default = resume_default;
	}
	
	
}
