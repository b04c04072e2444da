/*
 * Shows the second-level list of featured post titles, using the same row layout and colours as
 * HotEssenceAdapter. Here the highlighted row is the one whose index equals the static
 * CommunicationSquareListActivity.positionss. That field is read only in getView, so a change
 * shows once the list redraws.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.CommunicationSquareListActivity;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.List;

/**
 * 交流学问广场精华帖子适配器   第二级界面
 *
 */
public class HotEssenceAdapters extends BaseAdapter {
	
	private List<Forum> list;
	private Context context;
	
	public HotEssenceAdapters(Context context, List<Forum> list){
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
		ViewHolder holder;
		// A layout is inflated only when no recycled view is given; otherwise the holder cached in
		// its tag is reused.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.hotessencelistview_item, null);
			holder = new ViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.hotessencelistview_item_titletv);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.hotessencelistview_item_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets both the background and the colour, so no stale highlight survives view
		// recycling.
		if(CommunicationSquareListActivity.positionss == position){
			holder.layout.setBackgroundResource(R.drawable.top_p);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.course_free));
		}else{
			holder.layout.setBackgroundResource(R.drawable.top_d);
			holder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_d));
		}
		
		holder.titletv.setText(list.get(position).getTitle());
		
		return convertView;
	}
	
	public static class ViewHolder{
		private TextView titletv;//标题
		private RelativeLayout layout;
	}

}
