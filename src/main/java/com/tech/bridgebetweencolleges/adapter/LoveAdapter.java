/*
 * Binds course entries to list rows. Each row shows a cover image from the shared image loader,
 * the course name, three labels for type, source and mode, and a price styled as free or paid.
 * Enrolment counts are also shown, in a format that depends on the course type. The image options
 * and a fade-in listener are built once in the constructor and reused by every getView call.
 * Author, status and price values that are empty, the text "null" or null are replaced by
 * placeholder text.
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
import com.tech.bridgebetweencolleges.domain.CourseLove;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 爱学课程  适配器
 *
 */
public class LoveAdapter extends BaseAdapter {
	
	private List<CourseLove> list;
	private Context context;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public LoveAdapter(Context context, List<CourseLove> list){
		this.context = context;
		this.list = list;
		// The default configuration is handed to the shared loader on every construction, before
		// getView asks it to display anything.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		//初始化
		BridgeApplication.imageLoader.init(config);// 初始化
		// Covers are cached in memory and on disk and decoded as RGB_565, which halves bitmap
		// memory compared with four-byte ARGB_8888.
		options = new DisplayImageOptions.Builder() 
				.showImageForEmptyUri(R.drawable.video_default_bg) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.video_default_bg) //设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) 
				.cacheOnDisc(true)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Views are inflated only when nothing is recycled; the nine child views are then
			// cached in the holder tag.
			convertView = View.inflate(context, R.layout.coursestab_lovelistview_item, null);
			holder = new ViewHolder();
			holder.courseiv = (ImageView) convertView.findViewById(R.id.course_lovelistview_iv);
			holder.titletv = (TextView) convertView.findViewById(R.id.course_lovelistview_titletv);
			holder.typetv1 = (TextView) convertView.findViewById(R.id.course_lovelistview_midtv1);
			holder.typetv2 = (TextView) convertView.findViewById(R.id.course_lovelistview_midtv2);
			holder.typetv3 = (TextView) convertView.findViewById(R.id.course_lovelistview_midtv3);
			holder.moneyiv = (ImageView) convertView.findViewById(R.id.course_lovelistview_moneyiv);
			holder.moneytv = (TextView) convertView.findViewById(R.id.course_lovelistview_moneytv);
			holder.numtv1 = (TextView) convertView.findViewById(R.id.course_lovelistview_numtvs);
			holder.numtv2 = (TextView) convertView.findViewById(R.id.course_lovelistview_numtvss);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path = list.get(position).getCourse_photo();
		// An empty string, the literal "null" and null all show the default course image, passing
		// a null URI to the loader so any earlier image on a recycled row is replaced.
		if("".equals(path) || "null".equals(path) || path == null){
			holder.courseiv.setBackgroundResource(R.drawable.video_default_bg);
			BridgeApplication.imageLoader.displayImage(null, holder.courseiv, options);
		}else{
			BridgeApplication.imageLoader.displayImage(path, holder.courseiv, options, animateFirstListener);
		}
		
		//课程名称
		holder.titletv.setText(list.get(position).getCourse_name());
		//课程类型
		String type = list.get(position).getType();
		//来源
		String author = list.get(position).getAuthor();
		//状态
		String status = list.get(position).getStatus();
		//已学习人数
		String num1 = list.get(position).getStudy_num();
		//预计招生人数
		String num2 = list.get(position).getExpect();
		//实招生人数
		String num3 = list.get(position).getFact();
		
		// The type string picks the labels. "video" shows only the study count, while "train" and
		// "live" show actual over expected enrolment. Any other type leaves these views as the
		// recycled row had them.
		if("video".equals(type)){
			holder.typetv1.setText("视频课程");
			if("".equals(author) || "null".equals(author) || author == null){
				holder.typetv2.setText("来源暂无");
			}else{
				holder.typetv2.setText(author);
			}
			if("".equals(status) || "null".equals(status) || status == null){
				holder.typetv3.setText("方式暂无");
			}else{
				holder.typetv3.setText(status);
			}
			
			// Video rows hide numtv1, so numtv2 carries the whole text; for example, study_num
			// "35" gives "学习人数：35".
			holder.numtv1.setVisibility(View.GONE);
			holder.numtv2.setVisibility(View.VISIBLE);
			holder.numtv2.setText("学习人数："+num1);
			
		}else if("train".equals(type)){
			holder.typetv1.setText("培训课程");
			if("".equals(author) || "null".equals(author) || author == null){
				holder.typetv2.setText("来源暂无");
			}else{
				holder.typetv2.setText(author);
			}
			if("".equals(status) || "null".equals(status) || status == null){
				holder.typetv3.setText("方式暂无");
			}else{
				holder.typetv3.setText(status);
			}
			
			holder.numtv1.setVisibility(View.VISIBLE);
			holder.numtv2.setVisibility(View.VISIBLE);
			// The counts are split across two views: fact "12" and expect "30" give "开班人数：12" and
			// "/30". A null count shows as "null" because of string concatenation.
			holder.numtv1.setText("开班人数："+num3);
			holder.numtv2.setText("/"+num2);
			
		}else if("live".equals(type)){
			holder.typetv1.setText("直播课程");
			if("".equals(author) || "null".equals(author) || author == null){
				holder.typetv2.setText("来源暂无");
			}else{
				holder.typetv2.setText(author);
			}
			if("".equals(status) || "null".equals(status) || status == null){
				holder.typetv3.setText("方式暂无");
			}else{
				holder.typetv3.setText(status);
			}
			
			holder.numtv1.setVisibility(View.VISIBLE);
			holder.numtv2.setVisibility(View.VISIBLE);
			// Same layout as training with a different label: fact "8" and expect "20" show
			// "班级人数：8" and "/20".
			holder.numtv1.setText("班级人数："+num3);
			holder.numtv2.setText("/"+num2);
		}
		
		//收费金额
		String price = list.get(position).getPrice();
		// A missing price shows "暂无" with the free icon and colour.
		if("".equals(price) || "null".equals(price) || price == null){
			holder.moneyiv.setBackgroundResource(R.drawable.videos_free);
			holder.moneytv.setTextColor(context.getResources().getColor(R.color.course_free));
			holder.moneytv.setText("暂无");
		}else{
			// Any other price must parse as a double. Zero or less, such as "0.00", counts as free
			// and shows "免费". A positive value such as "99.5" shows the string unchanged with the
			// paid icon and colour.
			if(Double.parseDouble(price) <= 0){
				holder.moneyiv.setBackgroundResource(R.drawable.videos_free);
				holder.moneytv.setTextColor(context.getResources().getColor(R.color.course_free));
				holder.moneytv.setText("免费");
			}else{
				holder.moneyiv.setBackgroundResource(R.drawable.videos_notfree);
				holder.moneytv.setTextColor(context.getResources().getColor(R.color.course_nofree));
				holder.moneytv.setText(list.get(position).getPrice()+"");
			}
		}
		
		return convertView;
	}
	
	public static class ViewHolder{
		private ImageView courseiv;//课程图片
		private TextView titletv;//课程名称
		private TextView typetv1;//课程类型
		private TextView typetv2;//课程来源
		private TextView typetv3;//培养方式
		private ImageView moneyiv;//收费图标
		private TextView moneytv;//收费金额
		private TextView numtv1;//实际招生人数
		private TextView numtv2;//预计招生人数
	}

	/**
	 * 加载图片
	 *
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in over 500 ms. Later loads of the same URI appear without
		 * the fade; the list is synchronized and never cleared.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500); 
					displayedImages.add(imageUri);
				}
			}
		}
		
		/**
		 * On a failed load the default course image is set as the view's background.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView iv = (ImageView) view;
			iv.setBackgroundResource(R.drawable.video_default_bg);
		}
	}
}
