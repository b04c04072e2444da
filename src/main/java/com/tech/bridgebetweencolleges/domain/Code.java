/*
 * Holds one coupon record as eleven strings, with no parsing or validation. Flags, times and
 * amounts all stay as text, so callers compare flags with equals (for example
 * "1".equals(getIs_use())) and must parse prices and times themselves. Any field may be null if it
 * was never set.
 */
package com.tech.bridgebetweencolleges.domain;

/**
 * 优惠券的实体类
 */
public class Code {

	private String id;//优惠券id
	private String is_use;//是否已使用,1为已使用
	private String starttime;//开始时间
	private String endtime;//结束时间
	private String expire;//是否过期,1为过期
	/**
	 * Kept as text, so it has to be parsed before it can be compared with an amount, and a null or
	 * non-numeric value will fail to parse.
	 */
	private String toaprice;//满多少可用
	private String type;//使用范围
	/**
	 * Also text; no currency or decimal handling happens in this class.
	 */
	private String price;//优惠金额
	private String coupon_user_course;//可用课程
	private String alone_course;//单独课程
	/**
	 * Stored independently of type and coupon_user_course, so nothing here checks that these
	 * fields agree with each other.
	 */
	private String coupon_user_type;//可用类型
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_use() {
		return is_use;
	}
	public void setIs_use(String is_use) {
		this.is_use = is_use;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getToaprice() {
		return toaprice;
	}
	public void setToaprice(String toaprice) {
		this.toaprice = toaprice;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCoupon_user_course() {
		return coupon_user_course;
	}
	public void setCoupon_user_course(String coupon_user_course) {
		this.coupon_user_course = coupon_user_course;
	}
	public String getAlone_course() {
		return alone_course;
	}
	public void setAlone_course(String alone_course) {
		this.alone_course = alone_course;
	}
	public String getCoupon_user_type() {
		return coupon_user_type;
	}
	public void setCoupon_user_type(String coupon_user_type) {
		this.coupon_user_type = coupon_user_type;
	}
}
