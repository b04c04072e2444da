/*
 * Binds TodayHead items to rows showing a picture, a summary and an optional type tag. The
 * constructor initialises the shared BridgeApplication.imageLoader with a default configuration
 * and builds one set of display options for every row. getView inflates and caches row views in a
 * ViewHolder, then asks the loader to show each item's cell image with those options and the
 * shared listener. The literal string "null" is treated like a missing value for the path, the
 * summary and the type.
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
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.TodayHead;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 华为专区（及活动广场）列表适配器：活动图片、简介、类型
 */
public class TodayHeadHuaWeiAdapter extends BaseAdapter {

	private Context context;
	private List<TodayHead> list;
	private DisplayImageOptions options;
	// One listener for all rows, so each picture fades in only the first time.
	private AnimateFirstDisplayListener animateListener = new AnimateFirstDisplayListener();

	public TodayHeadHuaWeiAdapter(Context context, List<TodayHead> list) {
		this.context = context;
		this.list = list;
		// Each construction initialises the loader held by BridgeApplication with a default
		// configuration built from this context; the loader itself is not owned by the adapter.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		BridgeApplication.imageLoader.init(config);
		// Missing or failed pictures show today_default_bg, and decoded bitmaps use RGB_565, two
		// bytes per pixel, cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.today_default_bg)
				.showImageOnFail(R.drawable.today_default_bg)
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
		// The row id is the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.todayheadhuawei_listviewitem, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.todayheadhuawei_listviewitem_iv);
			holder.titletv = (TextView) convertView.findViewById(R.id.todayheadhuawei_listviewitem_titletv);
			holder.typetv = (TextView) convertView.findViewById(R.id.todayheadhuawei_listviewitem_typetv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TodayHead th = list.get(position);
		String path = th.getCell_img();
		// An empty uri makes the loader drop any pending load for this recycled view and show the
		// default picture.
		if ("null".equals(path) || path == null) {
			path = "";
		}
		BridgeApplication.imageLoader.displayImage(path, holder.iv, options, animateListener);
		String summary = th.getSummary();
		// A missing summary or the literal "null" sets empty text, which also clears any summary
		// left over on a recycled row.
		holder.titletv.setText("null".equals(summary) || summary == null ? "" : summary);
		// The type tag is hidden when the server sends none.
		String type = th.getBbs_type();
		if ("".equals(type) || "null".equals(type) || type == null) {
			holder.typetv.setVisibility(View.GONE);
		} else {
			// VISIBLE is set again here because a recycled row may have been hidden by the branch
			// above.
			holder.typetv.setVisibility(View.VISIBLE);
			holder.typetv.setText(type);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView iv;//活动图片
		private TextView titletv;//简介
		private TextView typetv;//类型
	}

	/**
	 * 加载图片：首次显示时淡入（失败时由options显示默认图）
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in; it is wrapped as a synchronized list, and in the shown
		 * code it only grows for the adapter's lifetime.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a successful load is animated, with a 500 ms fade; the URI is recorded so later
			// displays of the same URI, such as when scrolling back, appear without fading.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
