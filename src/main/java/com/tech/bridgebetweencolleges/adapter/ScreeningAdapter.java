/*
 * Binds Screening filter entries to popup list rows and reads CourseActivity's static fields on
 * every getView call. For every row except the last, a mark image and the highlight colour appear
 * only when the index equals CourseActivity.screeningpositon. The last row always shows a
 * secondary label and image. That label holds CourseActivity.screeningson, or 不限 when the value is
 * empty, "null" or null. After changing these static fields, the list must be redrawn, for example
 * with notifyDataSetChanged, before they show.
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

public class ScreeningAdapter extends BaseAdapter {
	private Context context;
	private List<Screening> list;
	public ScreeningAdapter(Context context,List<Screening> list){
		this.context=context;
		this.list=list;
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
		ViewHolder viewHolder=null;
		if (convertView==null) {
			// A new row is inflated only when nothing is recycled, and its four child views are
			// cached in the holder.
			convertView=View.inflate(context, R.layout.screeningppw_listviewitem, null);
			viewHolder=new ViewHolder();
			viewHolder.titletv=(TextView) convertView.findViewById(R.id.screeningppw_listviewitem_titletv);
			viewHolder.titleiv=(ImageView) convertView.findViewById(R.id.screeningppw_listviewitem_titleiv);
			viewHolder.titletvs=(TextView) convertView.findViewById(R.id.screeningppw_listviewitem_titletvs);
			viewHolder.titleivs=(ImageView) convertView.findViewById(R.id.screeningppw_listviewitem_titleivs);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The last index is special: with 4 entries, position 3 takes this branch whatever
		// screeningpositon holds.
		if (position==list.size()-1) {
			viewHolder.titleivs.setVisibility(View.VISIBLE);
			viewHolder.titletvs.setVisibility(View.VISIBLE);
			if ("".equals(CourseActivity.screeningson)||"null".equals(CourseActivity.screeningson)||CourseActivity.screeningson==null) {
				viewHolder.titletvs.setText("不限");
			}else{
				viewHolder.titletvs.setText(CourseActivity.screeningson);
			}
			// The last row never shows the selection mark and always uses the normal colour.
			viewHolder.titleiv.setVisibility(View.INVISIBLE);
			viewHolder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_d));
		} else {
			// Both branches set every visibility and colour because a recycled row keeps the state
			// of its previous position, which may have been the last one.
			viewHolder.titleivs.setVisibility(View.INVISIBLE);
			viewHolder.titletvs.setVisibility(View.INVISIBLE);
			if (CourseActivity.screeningpositon==position) {
				viewHolder.titleiv.setVisibility(View.VISIBLE);
				viewHolder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_p));
			}else{
				viewHolder.titleiv.setVisibility(View.INVISIBLE);
				viewHolder.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_d));
			}
		}
		// The title text is set the same way for all rows, after the branch.
		viewHolder.titletv.setText(list.get(position).getValues());
		return convertView;
	}
	
	public static class ViewHolder{
		private TextView titletv;
		private ImageView titleiv;
		private TextView titletvs;
		private ImageView titleivs;
	}
}
