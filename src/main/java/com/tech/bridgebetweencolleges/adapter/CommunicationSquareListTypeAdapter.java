/*
 * Shows one Forum title per row for drop-down type choices, reusing a recycled row's cached
 * TextView.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.List;

/**
 * 下拉类型列表适配器（版块、文章类型、悬赏积分）：每行显示一个标题
 */
public class CommunicationSquareListTypeAdapter extends BaseAdapter {

	private Context context;
	private List<Forum> list;

	public CommunicationSquareListTypeAdapter(Context context, List<Forum> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in, which is held by reference, so it must not be
		// null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listtypeppw_listviewitem, null);
			holder = new ViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.listtypeppw_listviewitem_titletv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is set as plain text, so any markup in it is shown literally.
		holder.titletv.setText(list.get(position).getTitle());
		return convertView;
	}

	public static class ViewHolder {
		private TextView titletv;
	}

}
