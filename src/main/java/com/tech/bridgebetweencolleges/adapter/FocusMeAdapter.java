/*
 * Backs a list of followed users, where each row shows a nickname, intro text, follow-state icon
 * and an avatar loaded through the shared image loader. Tapping the avatar opens that user's space
 * and tapping the message area opens a chat. Tapping the add icon sends a follow request whose
 * result marks the row as followed. The request thread, its xUtils callback and parseAddFocusJson
 * form one chain that ends in notifyDataSetChanged, so getView redraws the row with its new mark.
 * The list passed in is held by reference and edited in place.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.tech.bridgebetweencolleges.activity.MessageChatFocusActivity;
import com.tech.bridgebetweencolleges.activity.MineSpacesActivity;
import com.tech.bridgebetweencolleges.domain.Message;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的关注列表适配器
 */
public class FocusMeAdapter extends BaseAdapter {
	
	/**
	 * Row data, held by reference; parseAddFocusJson writes into it, so the caller's list changes
	 * too.
	 */
	private List<Message> list;
	private Context context;
	/**
	 * The activity builds the toast helper and runs the slide transition after each screen change,
	 * while context inflates rows and starts the activities.
	 */
	private Activity activity;
	private ToastUtils toast;
	private DisplayImageOptions options;
	/**
	 * Set from BridgeApplication.getKey() on each follow-request thread just before the URL is
	 * built, and read only there.
	 */
	private String uid;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public FocusMeAdapter(Activity activity, Context context, List<Message> list){
		this.activity = activity;
		this.context = context;
		this.list = list;
		toast = new ToastUtils(activity);
		// The default configuration is handed to the shared loader every time an adapter is built,
		// before getView asks it to display anything.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		//初始化
		BridgeApplication.imageLoader.init(config);// 初始化
		// Avatars are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		// instead of four, so a 200x200 avatar takes 80,000 bytes rather than 160,000.
		options = new DisplayImageOptions.Builder() 
				.showImageForEmptyUri(R.drawable.videos_defaulthost) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.videos_defaulthost) //设置图片加载或解码过程中发生错误显示的图片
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
		// The id is the row index, not the user's id, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A layout is inflated only when no recycled view is offered; its child views are then
		// cached in a ViewHolder tag so later binds skip findViewById.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.focusme_listviewitem, null);
			holder = new ViewHolder();
			holder.hostiv = (ImageView) convertView.findViewById(R.id.focusme_listviewitem_iv);
			holder.markiv = (ImageView) convertView.findViewById(R.id.focusme_listviewitem_markiv);
			holder.nametv = (TextView) convertView.findViewById(R.id.focusme_listviewitem_titletv);
			holder.msgtv = (TextView) convertView.findViewById(R.id.focusme_listviewitem_contexttv);
			holder.addiv = (ImageView) convertView.findViewById(R.id.focusme_listviewitem_addiv);
			holder.sendmsglayout = (RelativeLayout) convertView.findViewById(R.id.focusme_listviewitem_sendmsglayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nametv.setText(list.get(position).getNick_name());
		holder.msgtv.setText(list.get(position).getContext());
		
		// Only "1" and "0" set the icon; any other value, null included, leaves the background the
		// recycled row already had.
		String mark = list.get(position).getIsmark();
		if("1".equals(mark)){
			holder.markiv.setBackgroundResource(R.drawable.focus_bg3);
		}
		if("0".equals(mark)){
			holder.markiv.setBackgroundResource(R.drawable.focus_bg2);
		}
		String path = list.get(position).getImg();
		// For a missing avatar, the pending load for this recycled view is cancelled first so an
		// image requested for an earlier position cannot land here. The old bitmap is then cleared
		// and the default set as background.
		if("".equals(path) || "null".equals(path) || path == null){
			BridgeApplication.imageLoader.cancelDisplayTask(holder.hostiv);
			holder.hostiv.setImageDrawable(null);
			holder.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
		}else{
			BridgeApplication.imageLoader.displayImage(path, holder.hostiv, options, animateFirstListener);
		}
		
		// pp freezes the position for the listeners below, and each click reads list.get(pp) at
		// click time. Every bind replaces all three listeners, so a recycled row never keeps an
		// old index.
		final int pp = position;
		//进入个人空间界面
		 holder.hostiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				String id = list.get(pp).getId();
				// The id must be non-empty and not the text "null" before MineSpacesActivity is
				// started with it as "uid"; otherwise only a failure toast appears.
				if(!"".equals(id) && !"null".equals(id) && id != null){
					Intent intentss = new Intent(activity, MineSpacesActivity.class);
					intentss.putExtra("uid", id);
					context.startActivity(intentss);
					//添加动画效果
					activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}else{
					toast.showToast("查看空间失败");
				}
			}
		});
		//添加关注
		holder.addiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestAddFocusObject(list.get(pp).getId(), pp);
			}
		});
		
		holder.sendmsglayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the avatar click, the chat screen is opened with the row's id and
				// nickname without checking the id.
				Intent intent = new Intent(context, MessageChatFocusActivity.class);
				intent.putExtra("id", list.get(pp).getId());
				intent.putExtra("name", list.get(pp).getNick_name());
				context.startActivity(intent);
				//添加动画效果
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		private ImageView hostiv;//头像
		private ImageView addiv;
		private ImageView markiv;//关注状态图标
		private TextView nametv;//名字
		private TextView msgtv;//简介
		
		private RelativeLayout sendmsglayout;//对话
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this adapter.
	 * If two rows share an avatar URI, the second shows it without the fade. The URI list is
	 * synchronized and only grows.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
		 * On a failed load the default avatar is set as the view's background.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView iv = (ImageView) view;
			iv.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * 向服务器请求 关注
	 */
	private void requestAddFocusObject(final String fid, final int pp){
		// The follow request runs from a new thread. Each request keeps its own hasError and
		// lresult in its callback, so another request's result or failure is not reused.
		new Thread(){
			public void run(){
				// Read here, on the worker thread, so each request uses the key current when the
				// icon was tapped.
				uid = BridgeApplication.getKey();
				String urlss = new StringBuilder(Bridge_URL.BASE_URL).append("NewVerUspace/dealRel.json").toString();
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid",uid);
				params.addQueryStringParameter("deal","add");
				params.addQueryStringParameter("fid", fid);
				// xUtils runs the GET and reports success or error before onFinished, which is
				// where the outcome is judged.
				x.http().get(params, new Callback.CommonCallback<String>(){
					private boolean hasError = false;
					private String lresult = null;

					@Override
					public void onSuccess(String result) {
				         lresult = result;
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
					@Override
					public void onFinished() {
						// A cancelled request reaches onFinished with no error flag and no result,
						// so it also shows the failure toast.
						if(!hasError && lresult != null){
							parseAddFocusJson(lresult, pp);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * 解析 添加关注 json
	 * @param content
	 */
	private void parseAddFocusJson(String content, int pp){
		try {
			// Expects a boolean "error" and a string "main". If either is missing or the text is
			// not JSON, the JSONException is printed and no toast is shown.
			JSONObject json = new JSONObject(content);
			boolean error = json.getBoolean("error");
			String msg = json.getString("main");
			if(!error){
				toast.showToast(msg);
				// pp is the index captured when the add icon was tapped. Of the setters below,
				// only setIsmark gives a new value; the others write back what the item already
				// holds.
				Message forum = list.get(pp);
				forum.setId(forum.getId());
				forum.setNick_name(forum.getNick_name());
				forum.setContext(forum.getContext());
				forum.setIsmark("1");
				forum.setImg(forum.getImg());
				list.set(pp,forum);
				// Redraws the list so getView reads the mark "1" and shows focus_bg3 for this row.
				notifyDataSetChanged();
			}else{
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
