/*
 * Fills a grid of job cards, one per Job, with the position name, salary and area exactly as
 * given. Each card also has a type label whose background depends on the job type. Cards reuse
 * inflated views through the ViewHolderS kept in each view's tag.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Job;

import java.util.List;

/**
 * 热招职位列表适配器
 *
 */
public class HotPositionAdapter extends BaseAdapter {

	private List<Job> list;
	private Context context;
	
	public HotPositionAdapter(Context context, List<Job> list){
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
		ViewHolderS holder;
		// Child views are looked up once per inflated card and fetched from the tag for recycled
		// ones.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.courseposition_gridviewitem, null);
			holder = new ViewHolderS();
			holder.positiontv = (TextView) convertView.findViewById(R.id.courseposition_gridviewitem_positiontv);
			holder.salarytv = (TextView) convertView.findViewById(R.id.courseposition_gridviewitem_salarytv);
			holder.areatv = (TextView) convertView.findViewById(R.id.courseposition_gridviewitem_areatv);
			holder.typetv = (TextView) convertView.findViewById(R.id.courseposition_gridviewitem_typetv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderS) convertView.getTag();
		}
		holder.positiontv.setText(list.get(position).getPosition_name());//职位名称
		// The salary string is shown unchanged, and a null value leaves the text view empty.
		holder.salarytv.setText(list.get(position).getSlary());//薪水
		holder.areatv.setText(list.get(position).getArea());//地区
		
		//根据岗位类型  显示不同背景图片
		if ("全职".equals(list.get(position).getJob_type())) {
			// Only the exact text "全职" gets the full-time background. Every other value, null
			// included, gets the other background, and the label always shows the raw type.
			holder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
		} else {
			holder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
		}
		
		holder.typetv.setText(list.get(position).getJob_type());
		return convertView;
	}
	
	public static class ViewHolderS{
		private TextView positiontv;//职位名称
		private TextView salarytv;//薪水
		private TextView areatv;//地区
		private TextView typetv;//岗位类型
	}

}
