/*
 * Binds forum posts and their replies to an Android ExpandableListView. Each group row is a post
 * taken from fatherlist, and its children are the replies in the matching entry of mData, so the
 * two lists must be index-aligned. Group rows load an avatar and up to four picture thumbnails
 * through the shared BridgeApplication.imageLoader. Each load gets a fresh instance of one of two
 * inner listeners, which hide the image while it loads and show it when the load ends. Tapping a
 * post's text or reply counter opens its detail screen by id, and tapping a thumbnail opens the
 * full picture list at that slot's index.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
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
import com.tech.bridgebetweencolleges.activity.MineSpaceBasicDynamicDetailsActivity;
import com.tech.bridgebetweencolleges.activity.PositionCompanyBigImageActivity;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DynamicExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Avatar options: a default drawable stands in for an empty URI or a failed load, results are
	 * cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions optionss;
	/**
	 * Thumbnail options have no placeholder, so on failure the fallback background comes only from
	 * AnimateFirstDisplayListener.
	 */
	private DisplayImageOptions options;
	private LayoutInflater mInflater = null;
	/**
	 * One post per group, read by index in getGroupView but never used for counts, so it needs at
	 * least as many entries as mData.
	 */
	private List<Forum> fatherlist;
	/**
	 * One reply list per group; its size is the group count and each inner size is that group's
	 * child count and reply total.
	 */
	private List<List<Forum>> mData = null;

	private Context mContext;
	private Activity activity;
	public DynamicExpandAdapter(Activity activity,Context context,List<Forum> fatherlist,List<List<Forum>> child){
		this.mContext = context;
		this.activity=activity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fatherlist=fatherlist;
		mData=child;

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
		BridgeApplication.imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();


		ImageLoaderConfiguration configs = ImageLoaderConfiguration.createDefault(mContext);
		BridgeApplication.imageLoader.init(configs);
		optionss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.videos_defaulthost)
		.showImageOnFail(R.drawable.videos_defaulthost)
		.cacheInMemory(true)
		.cacheOnDisc(true)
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

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the index within the group, so the same ids repeat across groups;
		// hasStableIds returning false keeps the list from relying on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamiclist_fatherlistview,null);
		}
		// A new holder is filled on every call, so views are looked up again even for a recycled
		// convertView. Every visibility, text and listener set below must therefore be set for
		// each row, because a reused view still carries the previous post's state.
		GroupViewHolder holder = new GroupViewHolder();

		holder.fatheriv = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_piciv);
		holder.fathernametv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.fathertimetv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_timetv);
		holder.fathercontenttv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_titletv);
		holder.bottomtv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_bottomtv);
        holder.fatherimageviewlayout=(RelativeLayout) convertView.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout);
		holder.fatherimageview1 = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_iv1);
		holder.fatherimageview2 = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_iv2);
		holder.fatherimageview3= (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_iv3);
		holder.fatherimageview4 = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_iv4);
		holder.fathernametv.setText(fatherlist.get(groupPosition).getName());
		holder.fathertimetv.setText(fatherlist.get(groupPosition).getTime());
		holder.fathercontenttv.setText(fatherlist.get(groupPosition).getContent());
		
		String path = fatherlist.get(groupPosition).getPicpath();
		// Treats null, an empty string and the literal text "null" alike as no avatar.
		if(!"".equals(path)&& !"null".equals(path) && path != null){
			BridgeApplication.imageLoader.displayImage(path, holder.fatheriv,optionss, new AnimateFirstDisplayListeners());
		}else{
			// Cancelling stops a load still pending for this reused ImageView from finishing later
			// and covering the default background set here.
			BridgeApplication.imageLoader.cancelDisplayTask(holder.fatheriv);
			holder.fatheriv.setImageDrawable(null);
			holder.fatheriv.setVisibility(View.VISIBLE);
			holder.fatheriv.setBackgroundResource(R.drawable.video_default_bg);
		}
        //图片
         List<String> imglist = fatherlist.get(groupPosition).getImglist();
          // At most the first four URLs are shown; for example, six pictures fill all four slots,
          // and the other two are reachable only in the big-image screen, which receives the whole
          // list.
          if(imglist.size()>0){
         holder.fatherimageviewlayout.setVisibility(View.VISIBLE);
         if(imglist.size()==1){
         	holder.fatherimageview1.setVisibility(View.VISIBLE);
           	// Unused slots are hidden explicitly, because a recycled row may still show slots left
           	// visible by an earlier post.
           	holder.fatherimageview2.setVisibility(View.GONE);
           	holder.fatherimageview3.setVisibility(View.GONE);
           	holder.fatherimageview4.setVisibility(View.GONE);
         	BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1,options, new AnimateFirstDisplayListener());
         }else if(imglist.size()==2){
         	holder.fatherimageview1.setVisibility(View.VISIBLE);
           	holder.fatherimageview2.setVisibility(View.VISIBLE);
           	holder.fatherimageview3.setVisibility(View.GONE);
           	holder.fatherimageview4.setVisibility(View.GONE);
         	BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2,options, new AnimateFirstDisplayListener());
         }else if(imglist.size()==3){
         	holder.fatherimageview1.setVisibility(View.VISIBLE);
           	holder.fatherimageview2.setVisibility(View.VISIBLE);
           	holder.fatherimageview3.setVisibility(View.VISIBLE);
           	holder.fatherimageview4.setVisibility(View.GONE);
         	BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(2), holder.fatherimageview3,options, new AnimateFirstDisplayListener());
         }else if(imglist.size()>=4){
         	holder.fatherimageview1.setVisibility(View.VISIBLE);
           	holder.fatherimageview2.setVisibility(View.VISIBLE);
           	holder.fatherimageview3.setVisibility(View.VISIBLE);
           	holder.fatherimageview4.setVisibility(View.VISIBLE);
         	BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(2), holder.fatherimageview3,options, new AnimateFirstDisplayListener());
         	BridgeApplication.imageLoader.displayImage(imglist.get(3),holder.fatherimageview4,options, new AnimateFirstDisplayListener());
           }
         }else{
         	// With no pictures the whole thumbnail strip is hidden, so the row takes no space for
         	// it.
         	holder.fatherimageviewlayout.setVisibility(View.GONE);
         }
        //评论数
		int count=mData.get(groupPosition).size();
			// The counter shows the reply total, e.g. three replies give "3"; with none it shows
			// the fixed label instead of "0".
			if(count>0){
				holder.bottomtv.setText(new StringBuilder().append(count)
						.toString());
			}else{
				holder.bottomtv.setText("评论");
			}
			// A final copy lets the anonymous listeners capture the index. The listeners are set
			// again on every bind, so a recycled row always opens the post it currently shows.
			final int groupIndex = groupPosition;
			holder.fathercontenttv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MineSpaceBasicDynamicDetailsActivity.class);
					// The detail screen receives only the post id under "did".
					intent.putExtra("did", fatherlist.get(groupIndex).getId());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				
				}
			});
			holder.bottomtv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MineSpaceBasicDynamicDetailsActivity.class);
					intent.putExtra("did", fatherlist.get(groupIndex).getId());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			// The four thumbnail listeners differ only in the start position passed, 0 to 3,
			// matching the slot tapped.
			holder.fatherimageview1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PositionCompanyBigImageActivity.class);
					// putStringArrayListExtra takes an ArrayList, so getImglist's return type must
					// be one; the full list is sent, not just the four shown.
					intent.putStringArrayListExtra("list", fatherlist.get(groupIndex).getImglist());
					intent.putExtra("position", 0);
					// The post text goes along under "introduction".
					intent.putExtra("introduction", fatherlist.get(groupIndex).getContent());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			holder.fatherimageview2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", fatherlist.get(groupIndex).getImglist());
					intent.putExtra("position", 1);
					intent.putExtra("introduction", fatherlist.get(groupIndex).getContent());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			holder.fatherimageview3.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", fatherlist.get(groupIndex).getImglist());
					intent.putExtra("position", 2);
					intent.putExtra("introduction", fatherlist.get(groupIndex).getContent());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			holder.fatherimageview4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", fatherlist.get(groupIndex).getImglist());
					intent.putExtra("position", 3);
					intent.putExtra("introduction", fatherlist.get(groupIndex).getContent());
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
		// The same convertView, inflated or reused, is returned after all its fields are reset for
		// this group.
		return convertView;
	}

	private class GroupViewHolder{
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

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Child rows have their own layout, and findViewById looks the view ids up inside it.
			convertView = mInflater.inflate(R.layout.dynamiclist_sonlistview,null);
		}
		ChildViewHolder holder = new ChildViewHolder();
		holder.childimageview = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_imageview);
		holder.childimageviews = (ImageView) convertView.findViewById(R.id.dynamiclist_fatherlistview_imageviews);
		holder.childnametv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.childnumtv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_numtv);
		holder.childcontenttv = (TextView) convertView.findViewById(R.id.dynamiclist_fatherlistview_titletv);
		// The last reply of a group shows the second image view and hides the first; every other
		// reply shows the reverse. Both are always set, because rows are recycled.
		if(isLastChild){
			holder.childimageview.setVisibility(View.GONE);
			holder.childimageviews.setVisibility(View.VISIBLE);
		}else{
			holder.childimageview.setVisibility(View.VISIBLE);
			holder.childimageviews.setVisibility(View.GONE);
		}
		// Name and text come from the reply at this group and child index, via getChild.
		holder.childnametv.setText(getChild(groupPosition,childPosition).getName());
		holder.childcontenttv.setText(getChild(groupPosition, childPosition).getContent());
		// Replies are numbered from one with the floor suffix, e.g. childPosition 0 shows "1楼".
		holder.childnumtv.setText(new StringBuilder().append(childPosition+1).append("楼").toString());
	
		return convertView;
	}

	private class ChildViewHolder{
		private ImageView childimageview;
		private ImageView childimageviews;
		private TextView childnametv;
		private TextView childnumtv;
		private TextView childcontenttv;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click and selection events.
		return true;
	}

	/**
	 * Listener for the picture thumbnails: it hides the view when loading starts, fades it in on
	 * success and shows a fallback background on failure.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Meant to remember URIs that have already faded in. Each displayImage call creates a new
		 * listener, so this list starts empty each time, and every successful load takes the fade.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Hiding the view keeps a recycled slot from showing an old bitmap until the new one
			// arrives.
			super.onLoadingStarted(imageUri, view);
			((ImageView)view).setVisibility(View.GONE);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// If no bitmap arrives, the view stays hidden from onLoadingStarted.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the already-set bitmap in over 500 milliseconds, then records the URI.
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
			// The view is shown again after the start hid it, with a background drawable behind
			// whatever the loader set.
			ImageView imageView = (ImageView) view;
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.dynamic_default_bg);
		}

	}
	/**
	 * Same behaviour as AnimateFirstDisplayListener, but used for the avatar and falling back to a
	 * different drawable on failure.
	 */
	private class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			((ImageView)view).setVisibility(View.GONE);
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
				imageView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setVisibility(View.VISIBLE);
			// Matches the failure drawable in the avatar options, so a failed avatar shows the
			// same default image as its background.
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
}
