/*
 * Holds one forum item as plain strings plus a list of image addresses, and nothing in the class
 * ties particular fields to a particular kind of item. Counts and flags (reply_num, zan, discuss,
 * is_take, is_pop, is_recommend) are stored as text, so callers must compare or parse them
 * themselves. Any field that is not set stays null; ScoreAdapters, for example, reads only the
 * title.
 */
package com.tech.bridgebetweencolleges.domain;

import java.util.ArrayList;

/**
 * 帖子、问答、回复等论坛条目的实体类
 */
public class Forum {

	/**
	 * id, ids and delid are three distinct strings, and setting one never updates the others.
	 */
	private String id;//id
	private String ids;//板块或类别id
	private String delid;//收藏记录id,删除时用
	private String member_id;//发布人id
	private String title;//标题
	private String content;//内容
	private String time;//发布时间
	private String name;//发布人昵称
	private String picpath;//头像或图片地址
	/**
	 * The setter stores the given ArrayList and the getter returns that same instance, so a change
	 * made through either reference shows in the other; the field may also be null.
	 */
	private ArrayList<String> imglist;//图片地址列表
	private String replyname;//被回复人昵称
	private String reply_num;//回复数
	private String looks;//浏览数或悬赏积分
	private String zan;//点赞数
	private String discuss;//评论数
	private String is_take;//是否采纳
	/**
	 * Stored and returned as text like the other flags, with no check on its value.
	 */
	private String is_cover;
	private String todaynum;//今日帖数
	private String is_pop;//是否热门
	private String is_recommend;//是否精华
	private String type;//类型
	/**
	 * This is separate from type; the two names differ by one letter, so take care to call the
	 * right accessor.
	 */
	private String types;//收藏类型标志
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getDelid() {
		return delid;
	}
	public void setDelid(String delid) {
		this.delid = delid;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	public ArrayList<String> getImglist() {
		return imglist;
	}
	public void setImglist(ArrayList<String> imglist) {
		this.imglist = imglist;
	}
	public String getReplyname() {
		return replyname;
	}
	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}
	public String getReply_num() {
		return reply_num;
	}
	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}
	public String getLooks() {
		return looks;
	}
	public void setLooks(String looks) {
		this.looks = looks;
	}
	public String getZan() {
		return zan;
	}
	public void setZan(String zan) {
		this.zan = zan;
	}
	public String getDiscuss() {
		return discuss;
	}
	public void setDiscuss(String discuss) {
		this.discuss = discuss;
	}
	public String getIs_take() {
		return is_take;
	}
	public void setIs_take(String is_take) {
		this.is_take = is_take;
	}
	public String getIs_cover() {
		return is_cover;
	}
	public void setIs_cover(String is_cover) {
		this.is_cover = is_cover;
	}
	public String getTodaynum() {
		return todaynum;
	}
	public void setTodaynum(String todaynum) {
		this.todaynum = todaynum;
	}
	public String getIs_pop() {
		return is_pop;
	}
	public void setIs_pop(String is_pop) {
		this.is_pop = is_pop;
	}
	public String getIs_recommend() {
		return is_recommend;
	}
	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
}
