/*
 * Binds Screening entries to the rows of a second-level popup list. Only the row whose index
 * equals CourseActivity.screeningsonpositon shows the mark image and the highlight colour, and
 * every other row shows the normal colour. The static field is read on every getView call, so the
 * list must be redrawn after it changes.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.CourseActivity;
import com.tech.bridgebetweencolleges.domain.Screening;

import java.util.List;

public class ScreeningSonAdapter extends BaseAdapter {

	private Context context;
	private List<Screening> list;

	public ScreeningSonAdapter(Context context, List<Screening> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and caches the two child views only when no recycled row is supplied.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.screeningsonppw_listviewitem, null);
			viewHolder = new ViewHolder();
			viewHolder.titletv = (TextView) convertView
					.findViewById(R.id.screeningsonppw_listviewitem_titletv);
			viewHolder.titleiv = (ImageView) convertView
					.findViewById(R.id.screeningsonppw_listviewitem_titleiv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility and colour so that a recycled row never keeps a mark from
		// its earlier position.
		if (CourseActivity.screeningsonpositon == position) {
			viewHolder.titleiv.setVisibility(View.VISIBLE);
			viewHolder.titletv.setTextColor(context.getResources().getColor(
					R.color.NoopsycheAdapter_p));
		} else {
			// GONE, unlike INVISIBLE in ScreeningAdapter, also removes the image's layout space.
			viewHolder.titleiv.setVisibility(View.GONE);
			viewHolder.titletv.setTextColor(context.getResources().getColor(
					R.color.NoopsycheAdapter_d));
		}
		viewHolder.titletv.setText(list.get(position).getValues());
		return convertView;
	}

	public static class ViewHolder {
		private TextView titletv;
		private ImageView titleiv;
	}
}
