/*
 * Fills a plain list where each row shows an item's title, the first eight characters of its
 * content and a round picture. Views are recycled through a holder stored as the row's tag, so
 * every field is reset on each bind. One loading listener is shared by all rows, so a picture URL
 * fades in only the first time it loads while the adapter exists.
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
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.RoundImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 精英圈的热门推荐的适配器
 *
 */
public class EliteCircleCecommendedAdapter extends BaseAdapter {

	private List<Forum> list;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * This listener is shared by all rows, and its displayedImages list lasts as long as the
	 * adapter, so a URL already shown is not faded in again.
	 */
	private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public EliteCircleCecommendedAdapter(Context context, List<Forum> list) {
		super();
		this.context = context;
		this.list = list;
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		// The shared loader gets a default configuration before any displayImage call.
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()	
		.showImageForEmptyUri(R.drawable.videos_defaulthost)	//设置图片Uri为空或是错误的时候显示的图片		
		.showImageOnFail(R.drawable.videos_defaulthost)			//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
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
	public View getView(int position, View convertview, ViewGroup arg2) {
		ViewHolder vh=null;
		// The holder is created and tagged only when a row is first inflated. Recycled rows take
		// it back from the tag.
		if (convertview==null) {
			convertview=View.inflate(context, R.layout.elitecirclerecommended_listviewitem, null);
			vh=new ViewHolder();
			vh.iv=(RoundImageView) convertview.findViewById(R.id.elitecirclerecommended_listviewitem_iv);
			vh.titletv=(TextView) convertview.findViewById(R.id.elitecirclerecommended_listviewitem_titletv);
			vh.typetv=(TextView) convertview.findViewById(R.id.elitecirclerecommended_listviewitem_typetv);
			convertview.setTag(vh);
		}else {
			vh=(ViewHolder) convertview.getTag();
		}
		String name=list.get(position).getTitle();
		// An empty, "null" or null title shows "未命名" in another colour. Both branches set the
		// colour because a recycled row keeps its last one.
		if("".equals(name)||"null".equals(name)||name==null){
			vh.titletv.setTextColor(context.getResources().getColor(R.color.course_free));
			vh.titletv.setText("未命名");
		}else {
			vh.titletv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));
			vh.titletv.setText(name);
		}
		// Content longer than 8 characters is cut, so a 12-character text shows its first 8.
		// getContent must not return null, or length() fails.
		String title=list.get(position).getContent();
		if (title.length()>8) {
			title=title.substring(0, 8);
		}
		vh.typetv.setTextSize(11);
		vh.typetv.setText(title);
		String path=list.get(position).getPicpath();
		// With no picture path, the pending load is cancelled so that a recycled row does not
		// later receive another row's image, then the default background is shown.
		if("".equals(path)||"null".equals(path)||path==null){
			BridgeApplication.imageLoader.cancelDisplayTask(vh.iv);
			vh.iv.setImageDrawable(null);
			vh.iv.setBackgroundResource(R.drawable.videos_defaulthost);
		}else{
			BridgeApplication.imageLoader.displayImage(path, vh.iv, options, animateFirstListener);
		}
		return convertview;
	}
	public  static class ViewHolder{
		private TextView typetv;
		private TextView titletv;
		private RoundImageView iv;
	}
	 /**
	  * Unlike the listeners in the expandable adapter, this one never hides the view. It only sets
	  * a fail background and fades in each URL once.
	  */
	 private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	        @Override
	        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	        	super.onLoadingFailed(imageUri, view, failReason);
	        	ImageView imageView = (ImageView) view;
				imageView.setBackgroundResource(R.drawable.videos_defaulthost);
	        }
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
	    }
}
