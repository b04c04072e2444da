/*
 * Shows the current user's company messages, fetched as JSON from positionMsn.json. onCreate
 * prepares the shared image loader, the list and its adapter, then calls requestObject, which
 * starts the loading animation and sends an xUtils GET with uid set to BridgeApplication.getKey().
 * The request callbacks store the body in lresult or set hasError, and onFinished either hands the
 * body to parseObject or shows the failure text and a toast. parseObject refills and sorts the
 * adapter's list, then leaves only one of the list, the loading image and the message text
 * visible.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.tech.bridgebetweencolleges.domain.CompanyMessage;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ComparatorCompanyOrSystem;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

 public class MessageCompanyActivity extends Activity {
	private ImageView backiv,startiv;
	public ToastUtils toast; 
	private CustomListView listview;
	private CompanyAdapter adapter;
	private TextView nodatetv;
	private AnimationDrawable start_ad;
	private DisplayImageOptions options;
	/**
	 * One listener is shared by every row, so its URI memory makes each image fade in only on its
	 * first display.
	 */
	private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * hasError and lresult are written by the request callbacks and read together in onFinished to
	 * pick the success or failure path.
	 */
	private boolean hasError = false;
	private String lresult = null;
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecompany);
		// Initialises the application-wide loader with default settings before any row asks it for
		// an image.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		// An empty URI or a failed load both show company_default_bg. RGB_565 stores 2 bytes per
		// pixel instead of 4 for ARGB_8888, with no alpha.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.company_default_bg)
		.showImageOnFail(R.drawable.company_default_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		toast = new ToastUtils(this);
		backiv = (ImageView)findViewById(R.id.activity_messagecompany_back);
		backiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				// No enter animation; the closing screen plays activity_right_open. onKeyDown uses
				// the same pair for the back key.
				overridePendingTransition(0,R.anim.activity_right_open);
			}
		});
		nodatetv = (TextView) findViewById(R.id.activity_messagecompany_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_messagecompany_startiv);
		// The cast requires the layout to give startiv an animation-list drawable, and a different
		// drawable type throws here.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		listview = (CustomListView) findViewById(R.id.activity_messagecompany_listview);
		adapter = new CompanyAdapter(this);
		listview.setAdapter(adapter);
		requestObject();
	}
	
	public void requestObject(){
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		
		// AnimationDrawable.start does nothing while the animation is running, so it is stopped
		// first to restart it from its first frame.
		if(start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		new Thread(){
			@Override
			public void run() {
				key=BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUmsn/positionMsn.json";
				RequestParams params = new RequestParams(urlss);
				// The user key goes out as the uid query parameter.
				params.addQueryStringParameter("uid", key);
				x.http().get(params,
						new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result){
								// Only stores the body. Display waits for onFinished, which runs
								// after success, error or cancel.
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
								// A cancelled request sets neither field, so lresult stays null
								// and the failure text is shown.
								if(!hasError&&lresult!=null){
									
									parseObject(lresult);
								}else{
									nodatetv.setVisibility(View.VISIBLE);
									nodatetv.setText(StringUtils.getFailureString());
									listview.setVisibility(View.GONE);
									startiv.setVisibility(View.GONE);
									toast.showToast(StringUtils.getFailureString());
								}
							}
					});
			}
		}.start();
	}
	
	public void parseObject(String context){
		// Removing the list from itself empties it, so each parse replaces the rows instead of
		// appending to them.
		adapter.list.removeAll(adapter.list);
		JSONObject object;
		boolean error = false;
		try {
			object = new JSONObject(context);
			// A missing "error" field throws here, and the catch below marks the response as an
			// error, so the screen shows the error text.
			error = object.getBoolean("error");
			// Expected shape: an object whose "error" is false and whose "main" array holds
			// objects with title, content, from_id, logo, company_name and c_time. Any missing key
			// throws JSONException and leads to the error text.
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					CompanyMessage cm = new CompanyMessage();
					cm.setTitle(ob.getString("title"));
					cm.setContent(ob.getString("content"));
					cm.setFrom_id(ob.getString("from_id"));
					cm.setLogo(ob.getString("logo"));
					cm.setCompany_name(ob.getString("company_name"));
					cm.setC_time(ob.getString("c_time"));
					adapter.list.add(cm);
					// The list is re-sorted with ComparatorCompanyOrSystem after every add, so its
					// order is whatever that comparator defines.
					ComparatorCompanyOrSystem comparator = new ComparatorCompanyOrSystem();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		// error is true when the server sent "error": true or when parsing threw. A valid response
		// with an empty "main" array shows the empty-list text instead.
		if(!error){
			if(adapter.list.size()>0){
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Selecting position size, one past the last index, moves the list toward its
				// final rows.
				listview.setSelection(adapter.list.size());
			}else{
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("公司消息详情为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * list is private, but the enclosing activity fills and sorts it directly, which Java allows
	 * for a nested class.
	 */
	public class CompanyAdapter extends BaseAdapter{

		private Context context;
		private List<CompanyMessage> list;
		
		public CompanyAdapter(Context context){
			this.context = context;
			this.list = new ArrayList<CompanyMessage>();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each call inflates a new row and ignores the recycled view in arg1, so the
			// ViewHolder only groups the lookups for this one row.
			ViewHolder vh = new ViewHolder();
			View view = View.inflate(context, 
					R.layout.activity_messagecompany_listviewitem, null);
			vh.piciv = (ImageView) view.
					findViewById(R.id.activity_messagecompany_listviewitem_listviewitem_piciv);
			vh.timetv = (TextView) view.
					findViewById(R.id.activity_messagecompany_listviewitem_listviewitem_timetv);
			vh.contexttv = (TextView) view
					.findViewById(R.id.activity_messagecompany_listviewitem_listviewitem_contexttv);
			String fripath = list.get(arg0).getLogo();
			// A logo that is empty, null or the text "null" gets the default background and no
			// network load.
			if("".equals(fripath)||fripath == null||"null".equals(fripath)){
				vh.piciv.setBackgroundResource(R.drawable.company_default_bg);
			}else{
				BridgeApplication.imageLoader.displayImage(fripath, vh.piciv,options, animateFirstListener);
			}
			vh.timetv.setText(list.get(arg0).getC_time());
			String Company_name = list.get(arg0).getCompany_name();
			String title = list.get(arg0).getTitle();
			String context = list.get(arg0).getContent();
			// Example: title "A", company "B" and content "C" give "A\nB\nC", shown as three
			// lines.
			String result = title+"\n"+Company_name+"\n" +context; 
			vh.contexttv.setText(result);
			return view;
		}
		
	}
	
	public static class ViewHolder {
		private ImageView piciv;
		private TextView timetv,contexttv;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if(start_ad.isRunning()){
			start_ad.stop();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return isone;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs from onResume and onPause to mark
		// the start and end of each visit to this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// 图片状态下监听
		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

			/**
			 * Remembers every URI that has already faded in, so a row bound again to the same
			 * image shows it at once.
			 */
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// Fades the image in over 500 ms on its first display only.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				ImageView imageView = (ImageView) view;
				// Also puts the default picture in the background after a failed load, on top of
				// the showImageOnFail image set in the options.
				imageView.setBackgroundResource(R.drawable.company_default_bg);
			}
		}
}
