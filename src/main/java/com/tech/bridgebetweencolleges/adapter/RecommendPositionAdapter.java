/*
 * Binds a list of Job records to list rows, each showing a company logo, position, company,
 * salary, area, experience requirement, job type and posting time. The constructor initialises the
 * shared BridgeApplication.imageLoader with a default configuration and builds one set of display
 * options with memory and disk caching. getView reuses recycled rows through a ViewHolder kept as
 * the view tag and rewrites every field on each call. Logos load asynchronously through the shared
 * loader. A single listener fades a logo in only the first time its URI finishes loading, and it
 * remembers seen URIs for as long as the adapter exists.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Job;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendPositionAdapter extends BaseAdapter {
	private List<Job> list;
	private Context context;
	/**
	 * Built once in the constructor and passed to every logo request; RGB_565 stores 2 bytes per
	 * pixel instead of the 4 of ARGB_8888 and drops alpha.
	 */
	private DisplayImageOptions options; // 缓存
	/**
	 * One instance serves all rows, so its record of already-shown URIs persists across rows and
	 * scrolling.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	public RecommendPositionAdapter(List<Job> list,Context context){
		this.list=list;
		this.context=context;
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		// The loader must be initialised before getView calls displayImage; this runs again each
		// time an adapter is constructed.
		BridgeApplication.imageLoader.init(config);
		// 创建缓存
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.position_default_bg)		//空URL图片
				.showImageOnFail(R.drawable.position_default_bg)			//加载失败图片
				.cacheInMemory(true)								//开启内存缓存
				.cacheOnDisc(true)									//开启SD缓存
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
		// The id is just the index, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are looked up once and stored in the holder.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.recommendposition_listviewitem,null);
			viewHolder=new ViewHolder();
			viewHolder.logoiv=(ImageView) convertView.findViewById(R.id.recommendposition_listviewitem_iv);
			viewHolder.positiontv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_positionnametv);
			viewHolder.companytv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_companynametv);
			viewHolder.salarytv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_salarytv);
			viewHolder.areatv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_areatv);
			viewHolder.experiencetv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_experiencetv);
			viewHolder.typetv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_typetv);
			viewHolder.timetv=(TextView) convertView.findViewById(R.id.recommendposition_listviewitem_timetv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//公司的logo
		String logo=list.get(position).getCompant_logo();
		// A logo is loaded only when it is non-empty, not the literal text "null", and not null;
		// anything else falls to the default image.
		if (!"".equals(logo)&&!"null".equals(logo)&&logo!=null) {
			BridgeApplication.imageLoader.displayImage(logo, viewHolder.logoiv, options, animateFirstListener);
		}else{
			// Cancels any pending load bound to this recycled ImageView, so a logo from the row's
			// earlier position cannot arrive after the rebind.
			BridgeApplication.imageLoader.cancelDisplayTask(viewHolder.logoiv);
			viewHolder.logoiv.setImageDrawable(null);
			viewHolder.logoiv.setBackgroundResource(R.drawable.position_default_bg);
		}
		//职位名称
		viewHolder.positiontv.setText(list.get(position).getPosition_name());
		//公司名称
		viewHolder.companytv.setText(list.get(position).getCompany_name());
		//职位薪资
		viewHolder.salarytv.setText(list.get(position).getSlary());
		//职位地区
		viewHolder.areatv.setText(list.get(position).getArea());
		//工作经验要求
		String experience=list.get(position).getExperience_require();
		// Same missing-value rule as the logo; the fallback text is used for empty, "null" or
		// null.
		if (!"".equals(experience)&&!"null".equals(experience)&&experience!=null) {
			viewHolder.experiencetv.setText(experience);
		}else {
			viewHolder.experiencetv.setText("工作经验无要求");
		}
		// Exact match on 全职 picks one background; any other value, including null, gets the other.
		if ("全职".equals(list.get(position).getJob_type())) {
			viewHolder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
		}else {
			viewHolder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
		}
		//职位类型
		viewHolder.typetv.setText(list.get(position).getJob_type());
		//发布时间
		viewHolder.timetv.setText(list.get(position).getAdd_time());
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		private ImageView logoiv;
		private TextView positiontv;
		private TextView companytv;
		private TextView salarytv;
		private TextView areatv;
		private TextView experiencetv;
		private TextView typetv;
		private TextView timetv;
	}
	/**
	 * Fades a loaded logo in on its first completed load and applies the default background when
	 * loading fails.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs already faded in; it is only added to, never cleared, and contains is a linear
		 * scan.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completion for URI A animates for 500 ms and records A, so a
				// later rebind showing A appears without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// Sets a background behind the ImageView, separate from the fail image that the
			// options already set.
			imageView.setBackgroundResource(R.drawable.position_default_bg);
		}
	}
}
