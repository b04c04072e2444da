/*
 * Backs an expandable list of posts and their replies. Each group row shows one post from the
 * parallel fatherlist (author, time, text, an avatar and up to four thumbnails), and its children
 * are the replies held in the matching inner list of mData. Images are loaded asynchronously
 * through the shared BridgeApplication.imageLoader. One of two listener classes hides each image
 * view while its image loads, then shows it again with a fade or a fallback background. Clicking
 * the post text or the reply counter opens the post's detail screen. Clicking a thumbnail opens
 * the full image list at that thumbnail's index.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.MineSpaceBasicDynamicDetailssActivity;
import com.tech.bridgebetweencolleges.activity.PositionCompanyBigImageActivity;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DynamicExpandAdapters extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Outer index is the group (post) position and each inner list holds that post's replies;
	 * mData drives the group count.
	 */
	private List<List<Forum>> mData = null;
	private Context mContext;
	private Activity activity;
	/**
	 * Read by the same group index as mData, so it must hold at least as many posts as mData has
	 * groups, or getGroupView throws.
	 */
	private List<Forum> fatherlist;
	/**
	 * Thumbnail options: cached in memory and on disc, decoded as RGB_565, with no placeholder
	 * drawable.
	 */
	private DisplayImageOptions options;
	/**
	 * Avatar options: the same caching as options, plus videos_defaulthost shown for an empty URI
	 * or a failed load.
	 */
	private DisplayImageOptions optionss;

	public DynamicExpandAdapters(Activity activity, Context ctx,
			List<Forum> fatherlist, List<List<Forum>> list) {
		// The inflater comes from ctx, while activity is only used to start screens and set
		// transitions.
		mContext = ctx;
		this.activity = activity;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fatherlist = fatherlist;
		mData = list;
		// The shared loader is initialized here before either options object is used by
		// getGroupView.
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(mContext);
		BridgeApplication.imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configss = ImageLoaderConfiguration
				.createDefault(mContext);
		BridgeApplication.imageLoader.init(configss);
		optionss = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.videos_defaulthost)
				.showImageOnFail(R.drawable.videos_defaulthost)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getGroupCount() {

		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return mData.get(groupPosition).size();
	}

	@Override
	public List<Forum> getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Forum getChild(int groupPosition, int childPosition) {

		return mData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Ids are positions and hasStableIds is false, so ids are not meant to survive data changes;
	 * child ids repeat across groups.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Fills a post row. A recycled convertView is reused, but its holder is rebuilt by
	 * findViewById on every call because it is never stored as a tag.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamiclist_fatherlistview,
					null);
		}
		GroupViewHolder holder = new GroupViewHolder();
		holder.fatheriv = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_piciv);
		holder.fathernametv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.fathertimetv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_timetv);
		holder.fathercontenttv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_titletv);
		holder.bottomtv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_bottomtv);

		holder.fatherimageviewlayout = (RelativeLayout) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout);
		holder.fatherimageview1 = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_iv1);
		holder.fatherimageview2 = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_iv2);
		holder.fatherimageview3 = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_iv3);
		holder.fatherimageview4 = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_iv4);

		holder.fathernametv.setText(fatherlist.get(groupPosition).getName());
		holder.fathertimetv.setText(fatherlist.get(groupPosition).getTime());
		holder.fathercontenttv
				.setText(fatherlist.get(groupPosition).getContent());
		final String path = fatherlist.get(groupPosition).getPicpath();
		// Covers an empty path, the literal text "null" and a real null. The equals calls on the
		// constants cannot throw, so the null check can come last.
		if ("".equals(path) || "null".equals(path) || path == null) {
			// A recycled row may still have a pending avatar load for another post; cancelling it
			// stops that image from landing over the default background.
			BridgeApplication.imageLoader.cancelDisplayTask(holder.fatheriv);
			holder.fatheriv.setImageDrawable(null);
			holder.fatheriv.setVisibility(View.VISIBLE);
			holder.fatheriv.setBackgroundResource(R.drawable.video_default_bg);
		} else {
			BridgeApplication.imageLoader.displayImage(path, holder.fatheriv,
					optionss,
					new DynamicExpandAdapters.AnimateFirstDisplayListeners());
		}

		// imglist must be non-null. Thumbnails map in order to imglist indices 0..3; a longer
		// list shows its first four.
		final List<String> imglist = fatherlist.get(groupPosition)
				.getImglist();
		// Each branch shows exactly as many slots as there are images, capped at four, and hides
		// the rest. For example, a list of 2 leaves iv3 and iv4 GONE. Visibility must be reset in
		// every branch because recycled rows keep the previous post's state.
		if (imglist.size() > 0) {
			holder.fatherimageviewlayout.setVisibility(View.VISIBLE);
			if (imglist.size() == 1) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.GONE);
				holder.fatherimageview3.setVisibility(View.GONE);
				holder.fatherimageview4.setVisibility(View.GONE);
				// 1
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						holder.fatherimageview1, options,
						new AnimateFirstDisplayListener());
			} else if (imglist.size() == 2) {

				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.GONE);
				holder.fatherimageview4.setVisibility(View.GONE);
				// 1
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						holder.fatherimageview1, options,
						new AnimateFirstDisplayListener());
				// 2
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						holder.fatherimageview2, options,
						new AnimateFirstDisplayListener());

			} else if (imglist.size() == 3) {

				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.VISIBLE);
				holder.fatherimageview4.setVisibility(View.GONE);
				// 1
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						holder.fatherimageview1, options,
						new AnimateFirstDisplayListener());
				// 2
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						holder.fatherimageview2, options,
						new AnimateFirstDisplayListener());
				// 3
				BridgeApplication.imageLoader.displayImage(imglist.get(2),
						holder.fatherimageview3, options,
						new AnimateFirstDisplayListener());
			} else if (imglist.size() >= 4) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.VISIBLE);
				holder.fatherimageview4.setVisibility(View.VISIBLE);
				// 1
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						holder.fatherimageview1, options,
						new AnimateFirstDisplayListener());
				// 2
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						holder.fatherimageview2, options,
						new AnimateFirstDisplayListener());
				// 3
				BridgeApplication.imageLoader.displayImage(imglist.get(2),
						holder.fatherimageview3, options,
						new AnimateFirstDisplayListener());

				// 4
				BridgeApplication.imageLoader.displayImage(imglist.get(3),
						holder.fatherimageview4, options,
						new AnimateFirstDisplayListener());

			}
		} else {
			// With no images the whole thumbnail strip is hidden, but the thumbnail click
			// listeners below are still attached.
			holder.fatherimageviewlayout.setVisibility(View.GONE);
		}

		// The counter uses the reply list size, so 3 replies show "3", and zero replies show the
		// fixed label instead of a number.
		int count = mData.get(groupPosition).size();
		if (count > 0) {
			holder.bottomtv.setText(count + "");
		} else {
			holder.bottomtv.setText("评论");
		}

		// Final copy of the group position so the anonymous listeners can read it when clicked.
		final int pp = groupPosition;
		// Tapping the post text opens the detail screen with the post id as "did" and the author's
		// member id as "uid".
		holder.fathercontenttv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 Intent intentss = new Intent(mContext,MineSpaceBasicDynamicDetailssActivity.class);
				 intentss.putExtra("did", fatherlist.get(pp).getId());
				 intentss.putExtra("uid", fatherlist.get(pp).getMember_id());
					activity.startActivity(intentss);
					activity.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
			}
		});
		// The reply counter opens the same detail screen with the same extras as the post text.
		holder.bottomtv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intentss = new Intent(mContext,MineSpaceBasicDynamicDetailssActivity.class);
				 intentss.putExtra("did", fatherlist.get(pp).getId());
				 intentss.putExtra("uid", fatherlist.get(pp).getMember_id());
					activity.startActivity(intentss);
					activity.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);

			}
		});

		// putStringArrayListExtra needs an ArrayList, so getImglist must return one. The viewer
		// gets the whole list plus the tapped index, here 0.
		holder.fatherimageview1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list",
						fatherlist.get(pp).getImglist());
				intent.putExtra("position", 0);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent);
				activity.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		// Same as the first thumbnail, but the viewer opens at index 1.
		holder.fatherimageview2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list",
						fatherlist.get(pp).getImglist());
				intent.putExtra("position", 1);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent);
				activity.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

			}
		});
		// Same as the first thumbnail, but the viewer opens at index 2.
		holder.fatherimageview3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list",
						fatherlist.get(pp).getImglist());
				intent.putExtra("position", 2);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent);
				activity.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

			}
		});
		// Same as the first thumbnail, but the viewer opens at index 3. With more than four images
		// the viewer can still reach them, because the full list is sent.
		holder.fatherimageview4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list",
						fatherlist.get(pp).getImglist());
				intent.putExtra("position", 3);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent);
				activity.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

			}
		});
		

		return convertView;
	}

	/**
	 * Fills one reply row. Like getGroupView, it looks up its views again on every call.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamiclist_sonlistview,
					null);
		}
		ChildViewHolder holder = new ChildViewHolder();
		holder.childimageview = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_imageview);
		holder.childimageviews = (ImageView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_imageviews);
		holder.childnametv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.childnumtv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_numtv);
		holder.childcontenttv = (TextView) convertView
				.findViewById(R.id.dynamiclist_fatherlistview_titletv);

		// The last reply of a group swaps in the alternate image view, so the final row can be
		// drawn differently from the rows above it.
		if (isLastChild) {
			holder.childimageview.setVisibility(View.GONE);
			holder.childimageviews.setVisibility(View.VISIBLE);
		} else {
			holder.childimageview.setVisibility(View.VISIBLE);
			holder.childimageviews.setVisibility(View.GONE);
		}

		// getChild reads the same mData entry that getChildrenCount sized, so childPosition is
		// always in range here.
		holder.childnametv.setText(getChild(groupPosition, childPosition)
				.getName());
		holder.childcontenttv.setText(getChild(groupPosition, childPosition)
				.getContent());
		// The floor number is 1-based: child 0 shows "1楼" and child 4 shows "5楼".
		holder.childnumtv.setText((childPosition + 1) + "楼");

		return convertView;
	}

	/**
	 * Children report as selectable, so the list can treat taps on reply rows as clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Plain container for the views of one post row; it lives only for a single getGroupView call.
	 */
	private class GroupViewHolder {
		private ImageView fatheriv;
		private TextView fathernametv;
		private TextView fathertimetv;
		private TextView fathercontenttv;

		private TextView bottomtv;

		private RelativeLayout fatherimageviewlayout;
		private ImageView fatherimageview1;
		private ImageView fatherimageview2;
		private ImageView fatherimageview3;
		private ImageView fatherimageview4;
	}

	/**
	 * Container for the views of one reply row; the two image views are alternatives chosen by
	 * isLastChild.
	 */
	private class ChildViewHolder {
		private ImageView childimageview;
		private ImageView childimageviews;
		private TextView childnametv;
		private TextView childnumtv;
		private TextView childcontenttv;
	}

	/**
	 * Load listener for thumbnails. It hides the view while loading, fades it in on first success,
	 * and on failure shows dynamic_default_bg.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * getGroupView creates a new listener for every displayImage call, so this list only
		 * records URIs completed through that one instance.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView ima = (ImageView) view;
			// The view stays hidden until a callback below makes it visible again.
			ima.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// If the bitmap is null the view is left GONE from onLoadingStarted.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade, applied only the first time this listener sees the URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setVisibility(View.VISIBLE);
			// The fallback is set as the background, so any drawable still in the view would cover
			// it.
			imageView.setBackgroundResource(R.drawable.dynamic_default_bg);

		}

	}

	/**
	 * Avatar listener. It matches AnimateFirstDisplayListener except that failures show
	 * videos_defaulthost.
	 */
	private class AnimateFirstDisplayListeners extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView ima = (ImageView) view;
			ima.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap keeps the avatar hidden, even though optionss defines a failure image.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setVisibility(View.VISIBLE);
			// Same drawable as the showImageOnFail setting in optionss, used here as the
			// background.
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);

		}

	}

}
