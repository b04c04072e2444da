/*
 * Shows one dynamic post and its replies, and lets the user reply to the post or to one reply.
 * onCreate runs initView and then requestJsonObject, which fetches the post by the "did" intent
 * extra; its onFinished hands the body to parseJson, which fills the header, up to four thumbnails
 * and the adapter's reply list. The send button checks the text and calls requestInputObject,
 * whose result goes to parseInputObject, which reloads the page on success. Each request passes
 * its outcome through shared fields (lresult1/hasError1, lresult2/hasError2) that
 * onSuccess/onError set and onFinished reads.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles taps for both the back arrow and the send button through onClick, switching on the view
 * id.
 */
public class MineSpaceBasicDynamicDetailsActivity extends Activity implements
		OnClickListener {
	
	/**
	 * Whole-page placeholder, shown instead of layout while the post loads or after the fetch
	 * fails.
	 */
	private TextView nohavetv;
	private RelativeLayout layout;
	private ImageView backiv;
	private ToastUtils toast;
	
	/**
	 * Header views for the post: author avatar, name, time, body text, the thumbnail row and the
	 * reply-count label.
	 */
	private ImageView hostiv;
	private TextView hostnametv;
	private TextView hosttimetv;
	private TextView hostcontenttv;
	private RelativeLayout imageviewlayout;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	private TextView replynumtv;
	
	/**
	 * Reply list placed inside the ScrollView sv; parseJson fills it through the adapter's list.
	 */
	private ListViewForScrollView listview;
	private TextView nodatetv;
	private DynamicDetaiReplyAdapter adapter;

	private RelativeLayout bottomlayout;
	private EditText replyet;
	private TextView replytv;
	private Button replybtn;

	/**
	 * Post id from the intent extra; it is sent with both the fetch and the reply submit.
	 */
	private String did;
	/**
	 * Read again from BridgeApplication.getKey at the start of each request, not once at creation.
	 */
	private String uid;
	/**
	 * Id of the tapped reply that the next submit answers; set by the row click listener and
	 * cleared to null in parseInputObject.
	 */
	private String fid;
	private String reply;
	/**
	 * Post body text, passed as "introduction" to the big-image screen together with imglist.
	 */
	private String  contentsss;
	
	private ProgressDialog mypDialog;
	
	/**
	 * hasError1 and lresult1 belong to the page fetch; hasError2 and lresult2 belong to the reply
	 * submit. A request's onFinished reads the pair its own callbacks filled in.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	
	private DisplayImageOptions options;		//默认头像工具类
	private DisplayImageOptions replyOptions;	//默认评论头像工具类
	private DisplayImageOptions imageOptions;	//默认图片工具类
	private ArrayList<String> imglist;
	/**
	 * Set to true once the server accepts a reply; nothing in this class sets it back.
	 */
	public static boolean issuccess = false;
	private ScrollView sv;

	/**
	 * initView must run first: requestJsonObject reads did and uses layout and nohavetv, which are
	 * all set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicdynamicdetails);
		initView();
		requestJsonObject();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		/** 获取传递过来的参数 */
		did = getIntent().getStringExtra("did");
		
		// 初始化加载图片的框架
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Initialize ImageLoader with configuration.
		BridgeApplication.imageLoader.init(configuration);
		// Options for the post author's avatar; unlike the other two sets, it shows a loading stub
		// while the image downloads.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_avatar_loading) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.videos_defaulthost) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.videos_defaulthost) // 加载失败时的图片
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisc(true) // 启用外存缓存
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		// 初始化加载图片的框架  
		ImageLoaderConfiguration configurationsss = ImageLoaderConfiguration
				.createDefault(this);
		// Initialize ImageLoader with configuration.
				BridgeApplication.imageLoader.init(configurationsss);
			// Options for reply-row avatars inside DynamicDetaiReplyAdapter, falling back to the
			// default avatar for empty or failed URIs.
			replyOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.videos_defaulthost) // 没有图片资源时的默认图片
					.showImageOnFail(R.drawable.videos_defaulthost) // 加载失败时的图片
					.cacheInMemory(true) // 启用内存缓存
					.cacheOnDisc(true) // 启用外存缓存
					.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
			// 初始化加载图片的框架  
			ImageLoaderConfiguration configurationssss = ImageLoaderConfiguration
					.createDefault(this);
			// Initialize ImageLoader with configuration.
					BridgeApplication.imageLoader.init(configurationssss);
			// Options for the post's thumbnails, falling back to today_default_bg rather than the
			// avatar drawable.
			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.today_default_bg) // 没有图片资源时的默认图片
					.showImageOnFail(R.drawable.today_default_bg) // 加载失败时的图片
					.cacheInMemory(true) // 启用内存缓存
					.cacheOnDisc(true) // 启用外存缓存
					.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		toast = new ToastUtils(MineSpaceBasicDynamicDetailsActivity.this);
		nohavetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_nodatetvsssss);
		layout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_havelayout);
		backiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_back);
		backiv.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.activity_minespacebasicdynamicdetails_scrollview);
		// Starts the page at the top of the scroll area.
		sv.smoothScrollTo(0, 0);
		hostiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_piciv);
		hostnametv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_rentv);
		hosttimetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_timetv);
		hostcontenttv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_titletv);
		imageviewlayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_host_imageviewlayout);
		imageview1 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv1);
		imageview2 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv2);
		imageview3 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv3);
		imageview4 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv4);
		replynumtv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_bottomtv);
		imglist = new ArrayList<String>();
		nodatetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_nodatetv);
		listview = (ListViewForScrollView) findViewById(R.id.activity_minespacebasicdynamicdetails_listview);
		// The adapter starts with an empty list; parseJson adds to adapter.list directly and then
		// calls notifyDataSetChanged.
		adapter = new DynamicDetaiReplyAdapter(MineSpaceBasicDynamicDetailsActivity.this);
		listview.setAdapter(adapter);
		initProgressDialog();
		bottomlayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_bottomlayout);
		replyet = (EditText) findViewById(R.id.activity_minespacebasicdynamicdetails_seedet);
		replytv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_showtv);
		replybtn = (Button) findViewById(R.id.activity_minespacebasicdynamicdetails_seedbtn);
		replybtn.setOnClickListener(this);
		
		// Row position indexes adapter.list directly. The tapped reply's id becomes fid, and its
		// author name is shown in replytv so the user can see who they are answering. The local
		// reply here hides the field of the same name.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				fid = adapter.list.get(postion).getId();
				String reply = adapter.list.get(postion).getName();
				replytv.setVisibility(View.VISIBLE);
				replytv.setText(reply);
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_minespacebasicdynamicdetails_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_minespacebasicdynamicdetails_seedbtn:
			// The text is cleaned by StringUtils and then has every newline removed, so input made
			// only of line breaks ends up with length 0.
			reply = StringUtils.removeSpaceEditText(replyet.getText().toString());
			reply = reply.replace("\n", "");
			boolean flag = true;
			// Submitting is refused if the raw field is empty or nothing is left after cleaning; a
			// toast says so and no request is sent.
			if (TextUtils.isEmpty(replyet.getText()) || (!(reply.length() > 0))) {
				flag = false;
			}
			if (flag) {
				requestInputObject(reply);
			}else{
				toast.showToast("输入评论不可为空");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 异步获取界面数据
	 */
	private void requestJsonObject(){
		// Hides the content and shows the loading text before the request, so a reload after a
		// reply also shows the placeholder.
		layout.setVisibility(RelativeLayout.GONE);
		nohavetv.setVisibility(TextView.VISIBLE);
		nohavetv.setText("数据加载中...");
		// The xUtils GET request is started from a new thread; the callbacks below deliver its
		// result.
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL + "NewVerUspace/dynaInfo.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("did", did);
				
				// The query string carries uid and did, for example uid=<key>&did=<post id>.
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// A missing body counts as a failure even when onError never fired.
						// hasError1 is not cleared here; parseInputObject clears it before a
						// reload.
						if (hasError1 || lresult1 == null) {
							layout.setVisibility(RelativeLayout.GONE);
							nohavetv.setVisibility(TextView.VISIBLE);
							nohavetv.setText(StringUtils.getFailureString());
						}else {
							layout.setVisibility(RelativeLayout.VISIBLE);
							nohavetv.setVisibility(TextView.GONE);
							parseJson(lresult1);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Clears both lists first, so a reload replaces the earlier post and replies instead of adding
	 * to them.
	 */
	private void parseJson(String result){
		adapter.list.removeAll(adapter.list);
		imglist.removeAll(imglist);
		// error starts as false. If parsing throws part way, error is set to true so the code
		// below shows the error text.
		boolean error = false;
		try {
			JSONObject object = new JSONObject(result);
			// The server's "error" flag. When it is true nothing is parsed: imglist stays empty,
			// so the thumbnail row is hidden and the error text is shown below.
			error = object.getBoolean("error");
			if (!error) {
				JSONObject hostobject = object.getJSONObject("theme");
				String mavtarstr = hostobject.getString("avatar");
				// Treats an empty value and the literal text "null" (what org.json's getString
				// returns for a JSON null) as no avatar.
				if (!("".equals(mavtarstr) || "null".equals(mavtarstr) || mavtarstr == null)) {
					// 加载头像
					BridgeApplication.imageLoader.displayImage(mavtarstr,
							hostiv, options,
							new AnimateFirstDisplayListener());
				}else{
					// With no avatar URI, the default avatar is set as the background and nothing
					// is loaded.
					hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
				}
				String hostname = hostobject.getString("uname");
				if (!("".equals(hostname) || "null".equals(hostname) || hostname == null)) {
					hostnametv.setText(hostname);
				}else{
					hostnametv.setText("姓名未填写");
				}
				hosttimetv.setText(hostobject.getString("c_time"));
				hostcontenttv.setText(hostobject.getString("content"));
				contentsss = hostobject.getString("content");
				// The post's "url" array gives the thumbnail URIs, kept in server order.
				JSONArray arrays = hostobject.getJSONArray("url");
				for (int i = 0; i < arrays.length(); i++) {
					imglist.add(arrays.getString(i));
					
				}
				// Each "feed" entry becomes a Forum. id is later used as fid, sname is the author
				// name, pname is the name of the person being replied to, and avatar is the row
				// picture.
				JSONArray array = object.getJSONArray("feed");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum forum = new Forum();
					forum.setId(ob.getString("id"));
					forum.setName(ob.getString("sname"));
					forum.setReplyname(ob.getString("pname"));
					forum.setContent(ob.getString("content"));
					forum.setPicpath(ob.getString("avatar"));
					forum.setTime(ob.getString("c_time"));
					adapter.list.add(forum);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		
		// Each count from one to four shows that many image views, in order, loads them, and hides
		// the rest.
		if (imglist.size() > 0) {
			imageviewlayout.setVisibility(RelativeLayout.VISIBLE);
			if (imglist.size() == 1) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.GONE);
				imageview3.setVisibility(View.GONE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						imageview1, imageOptions,
						new ImageAnimateFirstDisplayListener());
			}else if (imglist.size() == 2) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.GONE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						imageview1, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						imageview2, imageOptions,
						new ImageAnimateFirstDisplayListener());
			}else if (imglist.size() == 3) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.VISIBLE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						imageview1, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						imageview2, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(2),
						imageview3, imageOptions,
						new ImageAnimateFirstDisplayListener());
			}else if (imglist.size() == 4) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.VISIBLE);
				imageview4.setVisibility(View.VISIBLE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0),
						imageview1, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(1),
						imageview2, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(2),
						imageview3, imageOptions,
						new ImageAnimateFirstDisplayListener());
				BridgeApplication.imageLoader.displayImage(imglist.get(3),
						imageview4, imageOptions,
						new ImageAnimateFirstDisplayListener());
			}
			// Each thumbnail opens PositionCompanyBigImageActivity with the whole imglist and its
			// own index (0 to 3), so the viewer can page through every image starting at the
			// tapped one.
			imageview1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineSpaceBasicDynamicDetailsActivity.this,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 0);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

				}
			});
			imageview2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineSpaceBasicDynamicDetailsActivity.this,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 1);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

				}
			});
			imageview3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineSpaceBasicDynamicDetailsActivity.this,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 2);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

				}
			});
			imageview4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineSpaceBasicDynamicDetailsActivity.this,PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 3);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

				}
			});
		}else{
			imageviewlayout.setVisibility(RelativeLayout.GONE);
		}
		// The reply label shows the number of parsed replies, for example "3" for three feed
		// entries; with none it shows "评论" together with the empty-list text.
		if (!error) {
			if (adapter.list.size() > 0) {
				replynumtv.setText(new StringBuilder().append(adapter.list.size()).toString());
				listview.setVisibility(ListView.VISIBLE);
				nodatetv.setVisibility(TextView.GONE);
				adapter.notifyDataSetChanged();
				listview.setSelection(adapter.list.size() + 1);
			}else{
				replynumtv.setText("评论");
				nodatetv.setVisibility(TextView.VISIBLE);
				nodatetv.setText("暂无评论");
				listview.setVisibility(ListView.GONE);
			}
		}else{
			// After a parse failure, the thumbnail row is hidden even if some image URIs were read
			// before the exception.
			nodatetv.setVisibility(TextView.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(ListView.GONE);
			imageviewlayout.setVisibility(RelativeLayout.GONE);
		}
	}
	
	/**
	 * 异步提交数据
	 */
	public void requestInputObject(final String reply){
		mypDialog.show();
		bottomlayout.setVisibility(RelativeLayout.GONE);
		hasError2 = false;
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL + "NewVerUspace/dynaFeedback.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("did", did);
				// fid tells the server which reply is being answered; it is still null when no row
				// has been tapped since the last response.
				params.addQueryStringParameter("fid", fid);
				params.addQueryStringParameter("body", reply);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// On failure the input bar comes back with the typed text still in it, so
						// the user can resend; on success parseInputObject restores the bar.
						if (hasError2 || lresult2 == null) {
							toast.showToast(StringUtils.getFailureString());
							bottomlayout.setVisibility(RelativeLayout.VISIBLE);
							mypDialog.dismiss();
						}else {
							parseInputObject(lresult2);
							mypDialog.dismiss();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Runs whenever the server answered. It clears the reply target before checking the result, so
	 * the next submit goes to the post unless a row is tapped again.
	 */
	public void parseInputObject(String result){
		replytv.setVisibility(TextView.GONE);
		replytv.setText("");
		fid = null;
		bottomlayout.setVisibility(RelativeLayout.VISIBLE);
		try {
			JSONObject object = new JSONObject(result);
			boolean error = object.getBoolean("error");
			if (!error) {
				toast.showToast("提交成功");
				replyet.setText("");
				// hasError1 is cleared before the reload so that an earlier failed fetch does not
				// make this one show the failure text.
				hasError1 = false;
				requestJsonObject();
				issuccess = true;
			}else{
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast("提交失败");
		}
	}
	
	/**
	 * Fades in an avatar over 500 ms only the first time a given URI finishes loading. The static
	 * list is shared by every instance and lasts as long as the class stays loaded, so the same
	 * avatar shown again appears without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// After the library's own failure handling, the default avatar is set as the view's
			// background.
			super.onLoadingFailed(imageUri, view, failReason);
			// 加载失败返回默认头像
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * Same first-display fade for reply-row avatars, with its own static URI list, so an avatar
	 * already faded in the header still fades the first time in a row.
	 */
	private static class ReplyAnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// 加载失败返回默认头像
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * Same fade logic for the post's thumbnails; on failure it sets the thumbnail default image
	 * instead of the avatar.
	 */
	private static class ImageAnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// 加载失败返回默认图片
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
	
	
	/**
	 * Built once from initView; requestInputObject shows it and the submit callback's onFinished
	 * dismisses it on both paths. The back key can also close it.
	 */
	public void initProgressDialog() {
		mypDialog = new ProgressDialog(this);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setTitle("提交评论数据");
		// 设置ProgressDialog 标题
		mypDialog.setMessage("评论数据提交中...");
		// 设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回键取消
	}
	
	/**
	 * Reply rows backed by list, which the activity fills in parseJson; getItemId returns the
	 * position itself.
	 */
	public class DynamicDetaiReplyAdapter extends BaseAdapter {
		private Context context;
		private List<Forum> list;
		public DynamicDetaiReplyAdapter(Context context) {
			super();
			this.context = context;
			list = new ArrayList<Forum>();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int postion) {
			return list.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View conteview, ViewGroup viewgroup) {
			ViewHolder vh;
			// Inflates a row only when there is no view to reuse, and keeps its child views in a
			// ViewHolder tag so reused rows skip findViewById.
			if (conteview == null) {
				conteview = View.inflate(context, R.layout.dynamicdetailsreply_listview, null);
				vh = new ViewHolder();
				vh.iv = (ImageView) conteview.findViewById(R.id.dynamicdetailsreply_listview_piciv);
				vh.nametv = (TextView) conteview.findViewById(R.id.dynamicdetailsreply_listview_rentv);
				vh.typetv = (TextView) conteview.findViewById(R.id.dynamicdetailsreply_listview_typetv);
				vh.contenttv = (TextView) conteview.findViewById(R.id.dynamicdetailsreply_listview_contenttv);
				vh.timetv = (TextView) conteview.findViewById(R.id.dynamicdetailsreply_listview_timetv);
				conteview.setTag(vh);
			} else {
				vh = (ViewHolder) conteview.getTag();
			}
			vh.nametv.setText(list.get(postion).getName());
			String path = list.get(postion).getPicpath();
			// 加载头像
			if (!("".equals(path) || "null".equals(path) || path == null)) {
				BridgeApplication.imageLoader.displayImage(path, vh.iv,
						replyOptions,
						new ReplyAnimateFirstDisplayListener());
			}else{
				BridgeApplication.imageLoader.cancelDisplayTask(vh.iv);
				vh.iv.setImageDrawable(null);
				vh.iv.setBackgroundResource(R.drawable.videos_defaulthost);
			}
			String reply = list.get(postion).getReplyname();
			// Adds a "回复name：" prefix only when the reply targets someone; otherwise the label is
			// hidden and emptied so a reused row does not keep an old prefix.
			if (!("".equals(reply) || "null".equals(reply) || reply == null)) {
				vh.typetv.setVisibility(TextView.VISIBLE);
				vh.typetv.setText("回复" + list.get(postion).getReplyname() + "：");
			}else{
				vh.typetv.setVisibility(TextView.GONE);
				vh.typetv.setText("");
			}
			vh.contenttv.setText(list.get(postion).getContent());
			vh.timetv.setText(list.get(postion).getTime());
			return conteview;
		}
		
	}
	
	/**
	 * Holds one row's views; it is stored as the row's tag by getView.
	 */
	public static class ViewHolder {
		private ImageView iv;
		private TextView nametv;
		private TextView typetv;
		private TextView contenttv;
		private TextView timetv;
	}
	
	/**
	 * Back closes the screen with the same exit animation as the back arrow and returns false;
	 * every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			flag = false;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Reports the screen as resumed to the analytics agent; onPause reports the matching pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MineSpaceBasicDynamicDetailsActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MineSpaceBasicDynamicDetailsActivity.this);
	}
	
}
