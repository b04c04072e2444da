/*
 * Binds an expandable list in which each group row shows one post and each child row shows one
 * reply under it. Group and child counts come from mData, but the group row's content comes from
 * fatherlist at the same index, so the two lists must line up and fatherlist must be at least as
 * long as mData. Tapping a group row's avatar, text or images starts another activity through the
 * stored Activity, passing ids or the image list as extras. All images go through the shared
 * BridgeApplication.imageLoader, with one option set for avatars and one for post images.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.MineSpaceBasicDynamicDetailssActivity;
import com.tech.bridgebetweencolleges.activity.MineSpacesActivity;
import com.tech.bridgebetweencolleges.activity.PositionCompanyBigImageActivity;
import com.tech.bridgebetweencolleges.domain.Forum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 个人空间的基本信息和动态
 * 
 */
@SuppressLint("ShowToast")
public class DynamicExpandAdapterss extends BaseExpandableListAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater = null; 
	/**
	 * One inner list per group holding that group's replies. Its outer size sets the group count,
	 * and each inner size sets both the child count and the number shown in the group's bottom
	 * text.
	 */
	private List<List<Forum>> mData = null; 
	/**
	 * Group row content, read by the same index as mData.
	 */
	private List<Forum> fatherlist;
	/**
	 * Options for post images. They set no empty or fail placeholder, so a failed load is handled
	 * only by AnimateFirstDisplayListener.
	 */
	private DisplayImageOptions options;
	/**
	 * Options for the avatar, with a default drawable for an empty URI or a failed decode.
	 */
	private DisplayImageOptions optionss;
	/**
	 * Used to start the target activities and run their transition; mContext only inflates views
	 * and builds the Intents.
	 */
	private Activity activity;

	public DynamicExpandAdapterss (Activity activity,Context ctx,List<Forum> fatherlist,List<List<Forum>> list){
		this.mContext=ctx;
		this.activity=activity;
		this.mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fatherlist=fatherlist;
		this.mData= list;
		//图片缓存请求
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(mContext);
		// The shared loader is given a default configuration from this context before any display
		// call, here and again just below.
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		//图片缓存请求
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(mContext);
		BridgeApplication.imageLoader.init(configurationss);
		optionss = new DisplayImageOptions.Builder()	
		.showImageForEmptyUri(R.drawable.videos_defaulthost)	//设置图片Uri为空或是错误的时候显示的图片		
		.showImageOnFail(R.drawable.videos_defaulthost)			//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public int getGroupCount() {
		// The group count follows mData, not fatherlist.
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
		// Ids are plain positions, and hasStableIds returns false, so the list does not treat them
		// as lasting keys.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertview, ViewGroup parent) {
		// A recycled view is reused, but the holder is not stored as a tag, so every bind runs all
		// the findViewById lookups again.
		if (convertview==null) {
			convertview=mInflater.inflate(R.layout.dynamiclist_fatherlistview, null); 
		}
		GroupViewHolder holder = new GroupViewHolder();
		holder.fatheriv=(ImageView) convertview.findViewById(R.id.dynamiclist_fatherlistview_piciv);
		holder.fathernametv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.fathertimetv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_timetv);
		holder.fathercontenttv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_titletv);
		holder.bottomtv=(TextView)convertview.findViewById(R.id.dynamiclist_fatherlistview_bottomtv);
		holder.fatherimageviewlayout=(RelativeLayout)convertview.findViewById(R.id.dynamiclist_fatherlistview_imageviewlayout);
		holder.fatherimageview1=(ImageView) convertview.findViewById(R.id.dynamiclist_fatherlistview_iv1);
		holder.fatherimageview2=(ImageView) convertview.findViewById(R.id.dynamiclist_fatherlistview_iv2);
		holder.fatherimageview3=(ImageView) convertview.findViewById(R.id.dynamiclist_fatherlistview_iv3);
		holder.fatherimageview4=(ImageView) convertview.findViewById(R.id.dynamiclist_fatherlistview_iv4);
		 //赋值
		holder.fathernametv.setText(fatherlist.get(groupPosition).getName());
		holder.fathertimetv.setText(fatherlist.get(groupPosition).getTime());
		holder.fathercontenttv.setText(fatherlist.get(groupPosition).getContent());
		String path=fatherlist.get(groupPosition).getPicpath();
		// An empty string, the literal text "null" or null all count as no avatar. The pending
		// load is cancelled so that a recycled view is not filled later with the previous row's
		// image, then the default background is shown.
		if("".equals(path)||"null".equals(path)||path==null){
			BridgeApplication.imageLoader.cancelDisplayTask(holder.fatheriv);
			holder.fatheriv.setImageDrawable(null);
			holder.fatheriv.setVisibility(View.VISIBLE);
			holder.fatheriv.setBackgroundResource(R.drawable.video_default_bg);
		}else{
			// A new listener is made on each bind, so its displayedImages list starts empty and
			// every completed avatar load fades in.
			BridgeApplication.imageLoader.displayImage(path, holder.fatheriv, optionss, new AnimateFirstDisplayListeners());
		}
		// imglist must not be null. Its size decides how many of the four slots show: with 2
		// images, slots 1 and 2 are visible and 3 and 4 are gone. With 5 or more, only the first
		// four are shown.
		List<String> imglist=fatherlist.get(groupPosition).getImglist();
		if (imglist.size()>0) {
			holder.fatherimageviewlayout.setVisibility(View.VISIBLE);
			if (imglist.size()==1) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.GONE);
				holder.fatherimageview3.setVisibility(View.GONE);
				holder.fatherimageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1, options, new AnimateFirstDisplayListener());
			}else if (imglist.size()==2) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.GONE);
				holder.fatherimageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2, options, new AnimateFirstDisplayListener());
			}else if (imglist.size()==3) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.VISIBLE);
				holder.fatherimageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(2), holder.fatherimageview3, options, new AnimateFirstDisplayListener());
			}else if (imglist.size()>=4) {
				holder.fatherimageview1.setVisibility(View.VISIBLE);
				holder.fatherimageview2.setVisibility(View.VISIBLE);
				holder.fatherimageview3.setVisibility(View.VISIBLE);
				holder.fatherimageview4.setVisibility(View.VISIBLE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), holder.fatherimageview1, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), holder.fatherimageview2, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(2), holder.fatherimageview3, options, new AnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(3), holder.fatherimageview4, options, new AnimateFirstDisplayListener());
			}
		}else{
			holder.fatherimageviewlayout.setVisibility(View.GONE);
		}
		// With 3 replies the bottom text reads "3". With none it shows the label "评论" instead.
		int count=mData.get(groupPosition).size();
		if(count>0){
			holder.bottomtv.setText(count+"");
		}else {
			holder.bottomtv.setText("评论");
		}
		
		// The listeners read fatherlist at click time through this index, so if the list changes
		// before a tap, they use whatever element is then at that position.
		final int pp=groupPosition;
		holder.fatheriv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String member_id=fatherlist.get(pp).getMember_id();
				// A member id that is empty, "null" or null shows a toast instead of opening the
				// space screen.
				if("".equals(member_id)||"null".equals(member_id)||member_id==null){
					Toast.makeText(activity, "查看空间失败", Toast.LENGTH_SHORT).show();
				}else {
					Intent intentss=new Intent(mContext,MineSpacesActivity.class);
					intentss.putExtra("uid", member_id);
					activity.startActivity(intentss);
					activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}
		});
		// The content text and the bottom text both open the same detail screen, passing the post
		// id as "did" and the member id as "uid".
		holder.fathercontenttv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intentss=new Intent(mContext,MineSpaceBasicDynamicDetailssActivity.class);
				intentss.putExtra("did", fatherlist.get(pp).getId());
				intentss.putExtra("uid", fatherlist.get(pp).getMember_id());
				activity.startActivity(intentss);
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
			}
		});
		holder.bottomtv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intentss=new Intent(mContext,MineSpaceBasicDynamicDetailssActivity.class);
				intentss.putExtra("did", fatherlist.get(pp).getId());
				intentss.putExtra("uid", fatherlist.get(pp).getMember_id());
				activity.startActivity(intentss);
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
			}
		});
		
		//动态图片的点击事件
		holder.fatherimageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets the whole image list plus the tapped slot's index (0 to 3 for
				// slots 1 to 4). Because getImglist's result is passed to putStringArrayListExtra,
				// it must be typed as an ArrayList of String.
				Intent intent = new Intent(mContext, PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list", fatherlist.get(pp).getImglist());
				intent.putExtra("position", 0);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent); 
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);			
			}
		});
		holder.fatherimageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list", fatherlist.get(pp).getImglist());
				intent.putExtra("position", 1);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent); 
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);			
			}
		});
		holder.fatherimageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list", fatherlist.get(pp).getImglist());
				intent.putExtra("position", 2);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent); 
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		holder.fatherimageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PositionCompanyBigImageActivity.class);
				intent.putStringArrayListExtra("list", fatherlist.get(pp).getImglist());
				intent.putExtra("position", 3);
				intent.putExtra("introduction", fatherlist.get(pp).getContent());
				activity.startActivity(intent); 
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		return convertview;
	}
	/**
	 * A new holder is made on each bind and only groups the looked-up views for that call.
	 */
	private class GroupViewHolder
	{
		private ImageView fatheriv;
		private TextView fathernametv;
		private TextView fathertimetv;
		private TextView fathercontenttv;
		private TextView bottomtv;
		private RelativeLayout fatherimageviewlayout;
		private ImageView fatherimageview1;  //图片
		private ImageView fatherimageview2;
		private ImageView fatherimageview3;
		private ImageView fatherimageview4;	
	};

 
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertview, ViewGroup parent) {
		if(convertview==null){
			convertview=mInflater.inflate(R.layout.dynamiclist_sonlistview, null);
		}
		ChildViewHolder holder =new ChildViewHolder();
		// This inner layout is hidden on every child row, whatever the data.
		holder.layout=(RelativeLayout) convertview.findViewById(R.id.dynamiclist_fatherlistviewlayoutsssdddfff);
		holder.childnametv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_rentv);
		holder.childnumtv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_numtv);
		holder.childcontenttv=(TextView) convertview.findViewById(R.id.dynamiclist_fatherlistview_titletv);
		// getChild is evaluated twice per row, once for the name and once for the content.
		holder.childnametv.setText(getChild(groupPosition, childPosition).getName());
		holder.childcontenttv.setText(getChild(groupPosition, childPosition).getContent());
		// The floor label is 1-based: childPosition 0 gives "1楼".
		holder.childnumtv.setText((childPosition+1)+"楼");
		holder.layout.setVisibility(View.GONE);
		return convertview;
	}
	private class ChildViewHolder
	{
		private RelativeLayout layout ;
		private TextView childnametv;
		private TextView childnumtv;
		private TextView childcontenttv;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
	 /**
	  * Loading listener for post images. It hides the view while loading and shows it again when a
	  * bitmap arrives or the load fails; on failure it sets dynamic_default_bg as the background.
	  */
	 private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	        /**
	         * Records the URIs that have already faded in. The list lives only as long as this
	         * listener instance.
	         */
	        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	super.onLoadingStarted(imageUri, view);
	            ImageView imageView = (ImageView) view;
	            // If loading completes with a null bitmap, nothing makes the view visible again,
	            // so it stays hidden.
	            imageView.setVisibility(View.GONE);
	        }
	        @Override
	        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	        	super.onLoadingFailed(imageUri, view, failReason);
	        	ImageView imageView = (ImageView) view;
	        	imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.dynamic_default_bg);
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                // Each URI fades in over 500 ms only the first time this instance sees it.
	                // Later completions just make the view visible.
	                boolean firstDisplay = !displayedImages.contains(imageUri);	                 
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	               imageView.setVisibility(View.VISIBLE);
	            }
	           
	        }
	    }
	 
	 /**
	  * Avatar counterpart of AnimateFirstDisplayListener. It differs only in the fail background,
	  * which is videos_defaulthost.
	  */
	 private class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {
	        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	super.onLoadingStarted(imageUri, view);
	            ImageView imageView = (ImageView) view;
	            imageView.setVisibility(View.GONE);
	        }
	        @Override
	        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	        	super.onLoadingFailed(imageUri, view, failReason);
	        	ImageView imageView = (ImageView) view;
	        	imageView.setVisibility(View.VISIBLE);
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
	               imageView.setVisibility(View.VISIBLE);
	            }
	           
	        }
	    }

}
