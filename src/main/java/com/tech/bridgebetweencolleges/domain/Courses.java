/*
 * Holds one course record as seven String fields on top of what BaseEntity contributes. Each field
 * has a getter and setter that store and return the value as given, with no checks.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 描述：课程实体类
 */
public class Courses extends BaseEntity{
	
	private String User_Id;
	private String Name;
	private String IntroDuction;//介绍
	private String Identified;//行业编号
	private String Add_Time;//添加时间
	/**
	 * Add_Time, like every other field here, is plain text, so no date parsing or format check
	 * happens when it is set.
	 */
	private String G_Order;
	private String Status;//课程状态
	public String getUser_Id() {
		return User_Id;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare
	 * assignment reaches the field. A parameter spelled exactly like the field would assign to
	 * itself and leave the field unchanged.
	 */
	public void setUser_Id(String user_Id) {
		User_Id = user_Id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getIntroDuction() {
		return IntroDuction;
	}
	public void setIntroDuction(String introDuction) {
		IntroDuction = introDuction;
	}
	public String getIdentified() {
		return Identified;
	}
	public void setIdentified(String identified) {
		Identified = identified;
	}
	public String getAdd_Time() {
		return Add_Time;
	}
	public void setAdd_Time(String add_Time) {
		Add_Time = add_Time;
	}
	public String getG_Order() {
		return G_Order;
	}
	public void setG_Order(String g_Order) {
		G_Order = g_Order;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	/**
	 * Prints only the seven fields declared here; it never calls super.toString, so nothing
	 * inherited from BaseEntity appears.
	 */
	@Override
	public String toString() {
		return "Courses [User_Id=" + User_Id + ", Name=" + Name
				+ ", IntroDuction=" + IntroDuction + ", Identified="
				+ Identified + ", Add_Time=" + Add_Time + ", G_Order="
				+ G_Order + ", Status=" + Status + "]";
	}
	
	

}
