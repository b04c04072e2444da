/*
 * Reuses the parent adapter unchanged, so these rows get the same layout, image loading and null
 * handling.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;

import com.tech.bridgebetweencolleges.domain.TodayHead;

import java.util.List;

/**
 * 活动广场列表适配器：活动图片、简介、类型，与华为专区的行相同
 */
public class TodayHeadSquareAdapter extends TodayHeadHuaWeiAdapter {

	public TodayHeadSquareAdapter(Context context, List<TodayHead> list) {
		super(context, list);
	}
}
