/*
 * Represents one part-time job listing with an Integer id and four Strings. It can be built empty
 * and filled through setters, or filled all at once by the five-argument constructor.
 */
package com.tech.bridgebetweencolleges.domain;

//加入我们兼职实体类
public class JoinUs {
	/**
	 * Integer rather than int, so it is null after the no-argument constructor; unboxing it before
	 * setId is called throws NullPointerException.
	 */
	private Integer id;//兼职id	建立唯一标识
	private String Companyname;//企业名称
	private String jobs_name;//兼职目前名称
	private String addtiem;//兼职目前发布时间
	private String wage_cn;//兼职目前工资
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCompanyname() {
		return Companyname;
	}
	public void setCompanyname(String companyname) {
		Companyname = companyname;
	}
	public String getJobs_name() {
		return jobs_name;
	}
	public void setJobs_name(String jobs_name) {
		this.jobs_name = jobs_name;
	}
	public String getAddtiem() {
		return addtiem;
	}
	public void setAddtiem(String addtiem) {
		this.addtiem = addtiem;
	}
	public String getWage_cn() {
		return wage_cn;
	}
	public void setWage_cn(String wage_cn) {
		this.wage_cn = wage_cn;
	}
	
	/**
	 * Takes the values in the order id, company name, job name, time, wage; swapping two String
	 * arguments compiles but stores them in the wrong fields.
	 */
	public JoinUs(Integer id,String Companyname, String jobs_name,
			String addtiem, String wage_cn) {
		super();
		this.id = id;
		// The parameter Companyname shadows the field of the same name, so the this. prefix is
		// what makes the assignment reach the field.
		this.Companyname = Companyname;
		this.jobs_name = jobs_name;
		this.addtiem = addtiem;
		this.wage_cn = wage_cn;
	}
	
	public JoinUs() {
		super();
	}
	/**
	 * The label printed is JoinUsJob, not the class name, so a search of logs must use that label.
	 */
	@Override
	public String toString() {
		return "JoinUsJob [id=" + id +", Companyname=" + Companyname + ", jobs_name=" + jobs_name + ", addtiem="
				+ addtiem + ", wage_cn=" + wage_cn + "]";
	}
	
	

}
