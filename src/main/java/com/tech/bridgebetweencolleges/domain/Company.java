/*
 * Holds one company's profile as a plain mutable record. Every attribute is a String with an
 * unvalidated getter and setter, including the identifiers id, member_id and area_id. No
 * constructor is declared, so a new instance has every field null, and callers fill it by setter
 * calls in any order. The only method with logic is toString. It concatenates each field twice,
 * once read directly and once through its getter. It then appends the runtime class, the identity
 * hash code and Object's own toString.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * equals and hashCode are not overridden. Two instances with identical field values are therefore
 * unequal and usually hash differently in sets and maps.
 */
public class Company{
	/**
	 * Kept as text rather than a number, so no parsing or range check happens here; it stays null
	 * until setId is called.
	 */
	private String id;//自增id
	private String member_id;//会员id
	private String contact_name;//联系人姓名
	private String company_name;//企业名称
	private String short_name;//企业简称
	private String area_id;//所在地区
	private String company_type;//所在行业
	private String company_size;//公司规模
	private String introduction;//企业简介
	private String address;//公司地址
	private String bussness_website;//公司网址
	private String bussness_phone;//联系电话
	private String logo;//公司LOGO
	private String certificate_img;//营业执照
	private String recommend;//荐企服务
	private String setting;//公司来源标志
	private String huawei_partner;//华为认证伙伴
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getContact_name() {
		return contact_name;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getCompany_type() {
		return company_type;
	}
	public void setCompany_type(String company_type) {
		this.company_type = company_type;
	}
	public String getCompany_size() {
		return company_size;
	}
	public void setCompany_size(String company_size) {
		this.company_size = company_size;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBussness_website() {
		return bussness_website;
	}
	public void setBussness_website(String bussness_website) {
		this.bussness_website = bussness_website;
	}
	public String getBussness_phone() {
		return bussness_phone;
	}
	public void setBussness_phone(String bussness_phone) {
		this.bussness_phone = bussness_phone;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getCertificate_img() {
		return certificate_img;
	}
	public void setCertificate_img(String certificate_img) {
		this.certificate_img = certificate_img;
	}
	public String getSetting() {
		return setting;
	}
	public void setSetting(String setting) {
		this.setting = setting;
	}
	public String getHuawei_partner() {
		return huawei_partner;
	}
	public void setHuawei_partner(String huawei_partner) {
		this.huawei_partner = huawei_partner;
	}
	/**
	 * The getters return the fields unchanged, so each value appears twice in the output, and a
	 * null field prints as the text null. The hash part comes from Object's identity hashCode. Two
	 * companies with equal fields therefore produce different strings, and the result cannot serve
	 * as a comparison key.
	 */
	@Override
	public String toString() {
		// getClass() prints as the word class followed by the fully qualified name.
		// super.toString() prints that name, an at sign and the hash in hex, so the hash shows up
		// once in decimal and once in hex.
		return "Company [id=" + id + ", member_id=" + member_id
				+ ", contact_name=" + contact_name + ", company_name="
				+ company_name + ", short_name=" + short_name + ", area_id="
				+ area_id + ", company_type=" + company_type + ", company_size="
				+ company_size + ", introduction=" + introduction + ", address="
				+ address + ", bussness_website=" + bussness_website
				+ ", bussness_phone=" + bussness_phone + ", logo=" + logo
				+ ", certificate_img=" + certificate_img + ", recommend="
				+ recommend + ", setting=" + setting + ", huawei_partner="
				+ huawei_partner + ", getRecommend()=" + getRecommend()
				+ ", getId()=" + getId() + ", getMember_id()=" + getMember_id()
				+ ", getContact_name()=" + getContact_name()
				+ ", getCompany_name()=" + getCompany_name()
				+ ", getShort_name()=" + getShort_name() + ", getArea_id()="
				+ getArea_id() + ", getCompany_type()=" + getCompany_type()
				+ ", getCompany_size()=" + getCompany_size()
				+ ", getIntroduction()=" + getIntroduction()
				+ ", getAddress()=" + getAddress() + ", getBussness_website()="
				+ getBussness_website() + ", getBussness_phone()="
				+ getBussness_phone() + ", getLogo()=" + getLogo()
				+ ", getCertificate_img()=" + getCertificate_img()
				+ ", getSetting()=" + getSetting() + ", getHuawei_partner()="
				+ getHuawei_partner() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
	
	
}
