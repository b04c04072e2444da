/*
 * Pages through a fixed list of pre-built Views, with one page per list entry. instantiateItem
 * attaches the page's view to the container and returns that view as the page key, which
 * isViewFromObject matches by identity. destroyItem detaches the view again, and the views
 * themselves are reused rather than recreated.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器：每页是列表里已建好的一个View，页数即列表长度
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> list;

	public ViewPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A page view may still hang on the pager from an earlier pass.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
