/*
 * Shows course types as text rows. The row whose position equals the static
 * CourseActivity.noopsychepositon gets a visible indicator icon and the NoopsycheAdapter_p colour,
 * and every other row gets NoopsycheAdapter_d with no icon.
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
import com.tech.bridgebetweencolleges.domain.Noopsyche;

import java.util.List;

/**
 * 
 * 咨询课程类型适配器
 */
public class NoopsycheAdapter extends BaseAdapter {

	private Context context;
	private List<Noopsyche> list;
	
	public NoopsycheAdapter(Context context, List<Noopsyche> list) {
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
		// The id is simply the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.noopsycheppw_listviewitem, null);
			holder = new ViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.noopsycheppw_listviewitem_titletv);
			holder.titleiv = (ImageView) convertView.findViewById(R.id.noopsycheppw_listviewitem_titleiv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the icon's visibility and the text colour, because a recycled row
		// keeps its earlier highlight otherwise.
		if (CourseActivity.noopsychepositon == position) {
			
			holder.titleiv.setVisibility(View.VISIBLE);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_p));
		} else {
		
			holder.titleiv.setVisibility(View.GONE);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_d));
		}
		
		// The text is set on every bind, so a recycled row shows the current item.
		holder.titletv.setText(list.get(position).getValues());
		
		return convertView;
	}
	
	public static class ViewHolder{
		
		private TextView titletv;
		private ImageView titleiv;
	}
}
