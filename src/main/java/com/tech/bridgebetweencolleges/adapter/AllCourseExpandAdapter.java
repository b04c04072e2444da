/*
 * Feeds an expandable list from two parallel lists: group i is fatherlist.get(i) and its children
 * are mData.get(i). The group count comes from fatherlist alone, and every child count and child
 * lookup goes through children(). Group rows show a title and an arrow that follows the expanded
 * state; child rows show one title.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.AllCourse;

import java.util.List;

/**
 * 课程二级分类（右边三级分类）适配器
 * Group i shows fatherlist.get(i).getCareer_name(); its children are mData.get(i), each shown by
 * getGroup_name(). A null child list counts as no children.
 */
public class AllCourseExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<AllCourse> fatherlist;
	private List<List<AllCourse>> mData;

	public AllCourseExpandAdapter(Context context, List<AllCourse> fatherlist, List<List<AllCourse>> child) {
		mInflater = LayoutInflater.from(context);
		this.fatherlist = fatherlist;
		this.mData = child;
	}

	/**
	 * Out-of-range positions give null instead of throwing, e.g. with 3 groups but only 2 child
	 * lists, group 2 reports 0 children.
	 */
	private List<AllCourse> children(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= mData.size()) {
			return null;
		}
		return mData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return fatherlist.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<AllCourse> list = children(groupPosition);
		return list == null ? 0 : list.size();
	}

	@Override
	public AllCourse getGroup(int groupPosition) {
		return fatherlist.get(groupPosition);
	}

	/**
	 * Only valid for positions that getChildrenCount allows; it does not repeat the null check.
	 */
	@Override
	public AllCourse getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are positions within their own group, so the same id appears in several groups;
	 * hasStableIds returning false matches that.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so layout params on the layout's root are not applied;
			// the holder is cached in the tag for recycling.
			convertView = mInflater.inflate(R.layout.allcourse_fatherlistview, null);
			holder = new GroupViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.allcourse_fatherlistview_titletv);
			holder.iv = (ImageView) convertView.findViewById(R.id.allcourse_fatherlistview_iv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.titletv.setText(getGroup(groupPosition).getCareer_name());
		// The arrow points up while the group is open.
		holder.iv.setBackgroundResource(isExpanded ? R.drawable.ppw_up : R.drawable.ppw_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.allcourse_sonlistview, null);
			holder = new ChildViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.allcourse_sonlistview_titletv);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.titletv.setText(getChild(groupPosition, childPosition).getGroup_name());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or onChildClick never fires.
		return true;
	}

	private static class GroupViewHolder {
		private TextView titletv;
		private ImageView iv;
	}

	private static class ChildViewHolder {
		private TextView titletv;
	}

}
