/*
 * Feeds an expandable list where each group row shows a section title with an up or down arrow,
 * and each child row shows a numbered video title. Groups come from fatherlist, and children come
 * from the same index of mData through children(), which also returns null for indexes outside
 * mData, so the counts tolerate a child list shorter than the group list. The playing child is
 * read from the static fields of VideosVideosActivity each time a child is bound, so after those
 * fields change the highlight only moves once the rows are bound again.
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
import com.tech.bridgebetweencolleges.activity.VideosVideosActivity;
import com.tech.bridgebetweencolleges.domain.Section;

import java.util.List;

/**
 * 视频章节适配器
 * Group i is the section fatherlist.get(i); its videos are mData.get(i), null when the course has
 * no videos. The child at (VideosVideosActivity.f_positions, positions) is the one playing.
 */
public class VideoExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Section> fatherlist;
	private List<List<Section>> mData;

	public VideoExpandAdapter(Context context, List<Section> fatherlist, List<List<Section>> child) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.fatherlist = fatherlist;
		this.mData = child;
	}

	/**
	 * Returns null both for an index past the end of mData and for a group whose entry is null;
	 * for example, 3 sections with an mData of size 2 give group 2 no children.
	 */
	private List<Section> children(int groupPosition) {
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
		List<Section> list = children(groupPosition);
		// A null child list counts as zero, so that group expands to nothing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Section getGroup(int groupPosition) {
		return fatherlist.get(groupPosition);
	}

	@Override
	public Section getChild(int groupPosition, int childPosition) {
		// There is no null check here, so this relies on the list asking only for children that
		// getChildrenCount reported, which is zero when the list is null.
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (the first child of every group has id 0), which matches
		// hasStableIds returning false.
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
			convertView = mInflater.inflate(R.layout.videosection_fatherlistview, null);
			holder = new GroupViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.videosection_fatherlistview_titletv);
			holder.iv = (ImageView) convertView.findViewById(R.id.videosection_fatherlistview_iv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.titletv.setText(getGroup(groupPosition).getTitle());
		// The arrow is set on every bind so that a recycled group view never keeps the arrow of
		// another expansion state.
		holder.iv.setBackgroundResource(isExpanded ? R.drawable.ppw_up : R.drawable.ppw_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.videosection_sonlistview, null);
			holder = new ChildViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.videosection_sonlistview_titletv);
			holder.numtv = (TextView) convertView.findViewById(R.id.videosection_sonlistview_numtv);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Numbered from 1 within the section.
		holder.numtv.setText(String.valueOf(childPosition + 1));
		holder.titletv.setText(getChild(groupPosition, childPosition).getTitle());
		// Both branches set the colour, because child views are recycled.
		int color;
		// Both static indexes must match: f_positions 1 with positions 0 highlights only the first
		// video of the second section.
		if (VideosVideosActivity.f_positions == groupPosition && VideosVideosActivity.positions == childPosition) {
			color = context.getResources().getColor(R.color.VideosVideosActivity_p);
		} else {
			color = context.getResources().getColor(R.color.VideosVideosActivity_d);
		}
		holder.numtv.setTextColor(color);
		holder.titletv.setTextColor(color);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child returns true, so clicks on any video row are delivered.
		return true;
	}

	private static class GroupViewHolder {
		private TextView titletv;
		private ImageView iv;
	}

	private static class ChildViewHolder {
		private TextView numtv;
		private TextView titletv;
	}

}
