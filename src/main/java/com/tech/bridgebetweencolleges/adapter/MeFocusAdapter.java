/*
 * Lists the users the current user follows, showing each one's avatar, nickname, text and a mark
 * badge. Tapping the avatar opens that user's space by uid, and the send area opens a chat with
 * the user's id and nickname. The add icon unfollows right away: a new thread sends a GET to
 * dealRel.json with deal=del. Its callback parses the reply and removes the user from the shared
 * list. Avatars load through the app-wide image loader and fade in only the first time each URI is
 * shown.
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
 * 
 * 我的关注(个人关注适配器)
 */
public class MeFocusAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	/**
	 * The caller's list is used directly, so an unfollow also removes the entry from the caller's
	 * data.
	 */
	private List<Message> list;
	/**
	 * ToastUtils is built from the activity and shows every message here, including network
	 * failures.
	 */
	private ToastUtils toast;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public MeFocusAdapter(Activity activity, Context context, List<Message> list) {
		
		super();
		this.activity = activity;
		this.context = context;
		this.list = list;
		
		toast = new ToastUtils(activity);
		
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(context);
        // This re-initialises the static BridgeApplication loader with the default configuration
        // on each construction.
        BridgeApplication.imageLoader.init(configuration);

        // An empty URI or a failed load shows videos_defaulthost; images are cached in memory and
        // on disc as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.videos_defaulthost)
                .showImageOnFail(R.drawable.videos_defaulthost)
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder vh;
		
		// A new row inflates the layout and stores its view lookups in a holder on the tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.mefocus_listviewitem, null);
			
			vh = new ViewHolder();
			vh.hostiv = (ImageView) convertView.findViewById(R.id.mefocus_listviewitem_iv);
			vh.markiv = (ImageView) convertView.findViewById(R.id.mefocus_listviewitem_markiv);
			vh.nametv = (TextView) convertView.findViewById(R.id.mefocus_listviewitem_titletv);
			vh.msgtv = (TextView) convertView.findViewById(R.id.mefocus_listviewitem_contexttv);
			vh.addiv = (ImageView) convertView.findViewById(R.id.mefocus_listviewitem_addiv);
			vh.sendmsglayout = (RelativeLayout) convertView.findViewById(R.id.mefocus_listviewitem_sendmsglayout);
			
			convertView.setTag(vh);
		} else {
			
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.nametv.setText(list.get(position).getNick_name());
		vh.msgtv.setText(list.get(position).getContext());
		
		String path = list.get(position).getImg();
		
		// Null, empty and the text "null" mean no avatar. The pending load is then cancelled so an
		// earlier row's image cannot arrive in this recycled view.
		if (!"".equals(path) && !"null".equals(path) && path != null) {
			
		    BridgeApplication.imageLoader.displayImage(path, vh.hostiv, options, animateFirstListener);
			
		} else {
			BridgeApplication.imageLoader.cancelDisplayTask(vh.hostiv);
			vh.hostiv.setImageDrawable(null);
			vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
		}
		
		// "1" shows focus_bg3 and "0" shows focus_bg1. Any other value, null included, leaves
		// whatever background the recycled view already had.
		String mark = list.get(position).getIsmark();
		
		if ("1".equals(mark)) {
			vh.markiv.setBackgroundResource(R.drawable.focus_bg3);
		}
		
		if ("0".equals(mark)) {
			vh.markiv.setBackgroundResource(R.drawable.focus_bg1);
		}
		
		// The listeners read list.get(pp) when clicked, so they use whatever item is at that index
		// at that moment.
		final int pp = position;
		
		vh.hostiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//点击头像，进入个人空间页面
				String id = list.get(pp).getId();
				
				// A missing id shows a toast and does not navigate.
				if (!"".equals(id) && !"null".equals(id) && id != null) {
					
					Intent intentss = new Intent(activity,MineSpacesActivity.class);//跳转到个人空间
					intentss.putExtra("uid", id);
					// The start goes through context, while the slide transition is applied on
					// activity.
					context.startActivity(intentss);
					activity.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					toast.showToast("查看空间失败");
				}
				
			}
		});
		
		vh.addiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//取消关注
				String fid = list.get(pp).getId();
				
				// No confirmation is asked; the request is sent as soon as the icon is tapped.
				requestDelFocusObject(fid, pp);
				
			}
		});
		
		vh.sendmsglayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//跳转到消息聊天页面
				Intent intent = new Intent(context, MessageChatFocusActivity.class);
				intent.putExtra("id", list.get(pp).getId());
				intent.putExtra("name", list.get(pp).getNick_name());
				context.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Each request thread overwrites this field with the current key before it builds its request.
	 */
	private String uid;//用户的key
		
	//请求删除关注
	private void requestDelFocusObject(final String fid,final int pp){
		// The item is captured so indexOf can find its current index after other removals, or
		// return -1 if it is gone.
		final Message item = list.get(pp);
		
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/dealRel.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				// deal=del together with fid, the followed user's id, asks the server to remove
				// the follow relation.
				params.addQueryStringParameter("deal", "del");
				params.addQueryStringParameter("fid", fid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					private boolean hasError = false;
					private String lresult = null;

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						// A cancelled call sets neither field, so lresult stays null and it gets
						// the failure toast like an error does.
						if (!hasError && lresult != null) {
							parseDelFocusJson(lresult, list.indexOf(item));
						}else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
				});
			};
		}.start();
	}
		
	//解析删除关注的数据
	private void parseDelFocusJson(String content,int pp){
		
		JSONObject object;
		try {
			object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			// The server's message is shown in both branches. The row is removed only when error
			// is false and the item is still in the list.
			if (error == false) {
				toast.showToast(msg);
				if (pp >= 0) {
					list.remove(pp);
					notifyDataSetChanged();
				}
			}else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or lacks "error" or "main", is only logged, with no toast
			// and no removal.
			e.printStackTrace();
		}
	}
		
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The URIs that have already faded in; entries are only ever added, never removed.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade runs for 500 ms and only on a URI's first successful display.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
        
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            
            // After the superclass handling, the default avatar is set as the failed view's
            // background.
            super.onLoadingFailed(imageUri, view, failReason);

            ((ImageView)view).setBackgroundResource(R.drawable.videos_defaulthost);
        }
    }
	
	public static class ViewHolder{
		
		private ImageView hostiv;
		private ImageView markiv;
		private TextView nametv;
		private TextView msgtv;
		private ImageView addiv;
		private RelativeLayout sendmsglayout;
	}

}
