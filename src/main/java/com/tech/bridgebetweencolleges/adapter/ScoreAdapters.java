/*
 * Shows a list of Forum records one per row, using only each record's title rendered through
 * Html.fromHtml. getView inflates the row layout only when no recycled view is given and caches
 * its TextView in a ViewHolder tag, so later calls just rebind the text. Count and items are read
 * straight from the list passed in, which the adapter holds by reference.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.List;

/**
 * 积分使用记录适配器：每行一条记录（可含简单HTML）
 */
public class ScoreAdapters extends BaseAdapter {

	private Context context;
	private List<Forum> list;

	public ScoreAdapters(Context context, List<Forum> list) {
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
		// The row id is the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.score_listviewitem, null);
			holder = new ViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.score_listviewitem_titletv);
			// The holder is kept as the view's tag so the else branch can reach the TextView
			// without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records are rendered as HTML, as the sign-in growth records are.
		String title = list.get(position).getTitle();
		holder.titletv.setText(Html.fromHtml(title == null ? "" : title));
		return convertView;
	}

	public static class ViewHolder {
		private TextView titletv;
	}

}
