/*
 * Groups the widgets of one join-us list row: four TextViews for title, company, time and pay, and
 * one ImageView. Each has a plain getter and setter. It stores view references, not their text, so
 * keeping an instance alive also keeps those views and their context reachable.
 */
package com.tech.bridgebetweencolleges.domain;

import android.widget.ImageView;
import android.widget.TextView;

public class JoinUsInfo {

	private TextView tv_join_us_title;
	private TextView tv_company_name;
	private TextView tv_join_us_time;
	private TextView tv_join_us_pay;
	private ImageView iv_join_us_go;
	public TextView getTv_join_us_title() {
		return tv_join_us_title;
	}
	public void setTv_join_us_title(TextView tv_join_us_title) {
		this.tv_join_us_title = tv_join_us_title;
	}
	public TextView getTv_company_name() {
		return tv_company_name;
	}
	public void setTv_company_name(TextView tv_company_name) {
		this.tv_company_name = tv_company_name;
	}
	public TextView getTv_join_us_time() {
		return tv_join_us_time;
	}
	public void setTv_join_us_time(TextView tv_join_us_time) {
		this.tv_join_us_time = tv_join_us_time;
	}
	public TextView getTv_join_us_pay() {
		return tv_join_us_pay;
	}
	public void setTv_join_us_pay(TextView tv_join_us_pay) {
		this.tv_join_us_pay = tv_join_us_pay;
	}
	public ImageView getIv_join_us_go() {
		return iv_join_us_go;
	}
	public void setIv_join_us_go(ImageView iv_join_us_go) {
		this.iv_join_us_go = iv_join_us_go;
	}
	
}
