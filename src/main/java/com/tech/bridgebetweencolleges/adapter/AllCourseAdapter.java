/*
 * Supplies rows for the left list of course categories: each row shows an item's getGroup_name and
 * is drawn selected when its position equals the static CourseActivity.allcoursepositon. That
 * field is read only inside getView, so changing it takes effect only when the list redraws its
 * rows, for example after notifyDataSetChanged.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.CourseActivity;
import com.tech.bridgebetweencolleges.domain.AllCourse;

import java.util.List;

/**
 * 课程二级分类（左边父类）适配器
 * The row at CourseActivity.allcoursepositon is drawn as selected.
 */
public class AllCourseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference and sized on every getCount, so changes made to the same list show after a
	 * refresh.
	 */
	private List<AllCourse> list;

	public AllCourseAdapter(Context context, List<AllCourse> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; its child views are cached in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.allcourse_listviewitem, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.allcourse_listviewitem_layout);
			holder.titletv = (TextView) convertView.findViewById(R.id.allcourse_listviewitem_titletv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set colours, so a recycled row never keeps a stale highlight.
		if (CourseActivity.allcoursepositon == position) {
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_p));
		} else {
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_d));
		}
		holder.titletv.setText(list.get(position).getGroup_name());
		return convertView;
	}

	public static class ViewHolder {
		private RelativeLayout layout;
		private TextView titletv;
	}

}
