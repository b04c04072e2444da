/*
 * Collects the optional sections of a resume being created. It has one id plus String fields
 * grouped by section: work, education, project and training history, and one skill. Each section
 * holds a single entry, and the fields are independent, so any mix may be set or left null. The
 * class is Serializable with a fixed serialVersionUID of 1, so an instance can be written out and
 * read back whole through Java serialization.
 */
package com.tech.bridgebetweencolleges.domain;

import java.io.Serializable;

/**
 * @describe创建简历$字段为选填
 */
public class ResumeCreate implements Serializable{

	/**
	 * 创建简历实体类
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The only field without a section prefix and the only one no comment marks as optional.
	 */
	private String id;
	
	/**
	 * Names follow a pattern of section prefix plus suffix, with ctime and etime for the two
	 * times, then the entry's parts. The prefix repeats in educationeducation and projectproject
	 * because the section and the part share a word.
	 */
	private String experiencectime;//工作经历$开始时间$选填
	private String experienceetime;//工作经历$结束时间$选填
	private String experiencecompany;//工作经历$公司名称$选填
	private String experienceposition;//工作经历$所在职位$选填
	private String experiencecontent;//工作经历$工作内容$选填
	
	/**
	 * Start and end times are plain Strings. Nothing here checks that either is a valid date or
	 * that the end follows the start, and an empty string is stored as given.
	 */
	private String educationctime;//教育经历$开始时间$选填
	private String educationetime;//教育经历$结束时间$选填
	private String educationschool;//教育经历$毕业院校$选填
	private String educationeducation;//教育经历$学历$选填
	private String educationprofessional;//教育经历$专业$选填
	
	private String projectctime;//项目经历$开始时间$选填
	private String projectetime;//项目经历$结束时间$选填
	private String projectproject;//项目经历$项目名称$选填
	private String projectposition;//项目经历$所在职位$选填
	private String projectcontent;//项目经历$项目描述$选填
	/**
	 * Only the project section has this extra field, giving it six fields where the other history
	 * sections have five.
	 */
	private String projectlink;//项目经历$公司网址$选填
	
	/**
	 * The training section reuses the work section's suffixes with other meanings. Its company
	 * field holds the training body and its position field holds the course name, so read these
	 * fields by their comments, not their suffixes.
	 */
	private String trainedexperiencectime;//培训经历$开始时间$选填
	private String trainedexperienceetime;//培训经历$结束时间$选填
	private String trainedexperiencecompany;//培训经历$培训机构$选填
	private String trainedexperienceposition;//培训经历$课程名称$选填
	private String trainedexperiencecontent;//培训经历$课程描述$选填
	
	/**
	 * The skill name sits in a field ending in position, and its level in a String, so a numeric
	 * percentage must be parsed by whoever reads it.
	 */
	private String skillsshowposition;//技能$技能名称$选填
	private String skillsshowpercentage;//技能$掌握程度$选填
	
	
	///////////--get & set --////////////
	
	public String getExperiencectime() {
		return experiencectime;
	}
	public void setExperiencectime(String experiencectime) {
		this.experiencectime = experiencectime;
	}
	public String getExperienceetime() {
		return experienceetime;
	}
	public void setExperienceetime(String experienceetime) {
		this.experienceetime = experienceetime;
	}
	public String getExperiencecompany() {
		return experiencecompany;
	}
	public void setExperiencecompany(String experiencecompany) {
		this.experiencecompany = experiencecompany;
	}
	public String getExperienceposition() {
		return experienceposition;
	}
	public void setExperienceposition(String experienceposition) {
		this.experienceposition = experienceposition;
	}
	public String getExperiencecontent() {
		return experiencecontent;
	}
	public void setExperiencecontent(String experiencecontent) {
		this.experiencecontent = experiencecontent;
	}
	
	public String getEducationctime() {
		return educationctime;
	}
	public void setEducationctime(String educationctime) {
		this.educationctime = educationctime;
	}
	public String getEducationetime() {
		return educationetime;
	}
	public void setEducationetime(String educationetime) {
		this.educationetime = educationetime;
	}
	public String getEducationschool() {
		return educationschool;
	}
	public void setEducationschool(String educationschool) {
		this.educationschool = educationschool;
	}
	public String getEducationeducation() {
		return educationeducation;
	}
	public void setEducationeducation(String educationeducation) {
		this.educationeducation = educationeducation;
	}
	public String getEducationprofessional() {
		return educationprofessional;
	}
	public void setEducationprofessional(String educationprofessional) {
		this.educationprofessional = educationprofessional;
	}
	
	public String getProjectctime() {
		return projectctime;
	}
	public void setProjectctime(String projectctime) {
		this.projectctime = projectctime;
	}
	public String getProjectetime() {
		return projectetime;
	}
	public void setProjectetime(String projectetime) {
		this.projectetime = projectetime;
	}
	public String getProjectproject() {
		return projectproject;
	}
	public void setProjectproject(String projectproject) {
		this.projectproject = projectproject;
	}
	public String getProjectposition() {
		return projectposition;
	}
	public void setProjectposition(String projectposition) {
		this.projectposition = projectposition;
	}
	public String getProjectcontent() {
		return projectcontent;
	}
	public void setProjectcontent(String projectcontent) {
		this.projectcontent = projectcontent;
	}
	public String getProjectlink() {
		return projectlink;
	}
	public void setProjectlink(String projectlink) {
		this.projectlink = projectlink;
	}
	
	public String getTrainedexperiencectime() {
		return trainedexperiencectime;
	}
	public void setTrainedexperiencectime(String trainedexperiencectime) {
		this.trainedexperiencectime = trainedexperiencectime;
	}
	public String getTrainedexperienceetime() {
		return trainedexperienceetime;
	}
	public void setTrainedexperienceetime(String trainedexperienceetime) {
		this.trainedexperienceetime = trainedexperienceetime;
	}
	public String getTrainedexperiencecompany() {
		return trainedexperiencecompany;
	}
	public void setTrainedexperiencecompany(String trainedexperiencecompany) {
		this.trainedexperiencecompany = trainedexperiencecompany;
	}
	public String getTrainedexperienceposition() {
		return trainedexperienceposition;
	}
	public void setTrainedexperienceposition(String trainedexperienceposition) {
		this.trainedexperienceposition = trainedexperienceposition;
	}
	public String getTrainedexperiencecontent() {
		return trainedexperiencecontent;
	}
	public void setTrainedexperiencecontent(String trainedexperiencecontent) {
		this.trainedexperiencecontent = trainedexperiencecontent;
	}
	/**
	 * Getters and setters return and store references unchanged, so setting a field twice keeps
	 * only the last value.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSkillsshowposition() {
		return skillsshowposition;
	}
	public void setSkillsshowposition(String skillsshowposition) {
		this.skillsshowposition = skillsshowposition;
	}
	public String getSkillsshowpercentage() {
		return skillsshowpercentage;
	}
	public void setSkillsshowpercentage(String skillsshowpercentage) {
		this.skillsshowpercentage = skillsshowpercentage;
	}
	
	
	
}
