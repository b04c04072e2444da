/*
 * Shows one course's detail page (video, training or live), reloaded from the server each time the
 * screen resumes, and lets the user start or buy the course, add it to their course list, and
 * share it by WeChat, Weibo or email. onResume calls requserCourseObject, whose request callback
 * hands the JSON to parseCourseObject. That method fills the header, price and start button,
 * splits the introduction and outline HTML into text and image views, and fills the
 * related-position grid. Fields set by parsing (tech_way, isfreess, price, url, name) are read
 * later by onClick and the share methods, so taps before a load finishes see their defaults. The
 * course photo is fetched in the background into bitmap and reused as the share image.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.mywidget.CircleImageView;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.OrderDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.weiboapi.AccessTokenKeeper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频课程详情
 */
public class VideosActivity extends Activity implements OnClickListener,IWeiboHandler.Response{
	/**
	 * albumId is the course id from the launching intent and is sent as cid in both requests.
	 * tech_way starts as "video" and is overwritten by the type field of the course response. It,
	 * not the intent's type, selects the video, train or live branches in parsing and in clicks,
	 * and it is the type sent when toggling the course list.
	 */
	private String albumId,tech_way="video";
	/**
	 * Comes from the launching intent and is passed unchanged as the type query parameter of the
	 * course request only.
	 */
	private String type;
	private ImageView back_iv,loveiv,shareiv,xinweiboiv,weixiniv,weixinfriendiv,emailiv,closeiv,outlineiv,synopsisiv,
	moneyiv;
	private RelativeLayout havelayout,nolayout,outlinelayout,synopsislayout;
	private TextView notextview,lovetv,titletv,starttv,moneytv,typetv1,typetv2,typetv3,
	startnumtv,startnumtvss,synopsistv,outlinetv,hosttv,detailedtv;
	private LinearLayout showsynopsislayout,showoutlinelayout;
	private CircleImageView hostiv;
	
	private ToastUtils toast;
	/**
	 * options styles the host avatar with a loading stub; option1 and option2 carry identical
	 * settings and are used for images inside the introduction and the outline respectively.
	 */
	private DisplayImageOptions options,option1,option2;
	private ScrollView sv;
	
	/** 微信 **/
	private IWXAPI wxApi;
	/** 微博 **/
	private IWeiboShareAPI  mWeiboShareAPI;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Course values kept from the last parse for the order screen, the share text and the start
	 * button. isfreess ends as "1" only when the course has a positive price and paid is not "1";
	 * every other completed parse path leaves "0". onClick also uses it to pick the colour of the
	 * active tab indicator.
	 */
	private String uid,name,store,systme,price,url,bg_path,synopsis,synopsishtml,outline,outlinehtml,isfreess="0",
	gid,institutionsname,addr,paid;
	/**
	 * Per-request state: the error flag and the body are reset when a request starts, set from
	 * onError or onSuccess, and read in onFinished to choose between the failure text and parsing.
	 * Pair 1 belongs to the course request, pair 2 to the course-list toggle.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2= null;
	/**
	 * Created on the first share tap and reused afterwards; dismissPPW checks it for null, so it
	 * can be called before the window exists.
	 */
	public PopupWindow shareppw;
	private GridViewForScrollView gridview;
	private CoursePositionAdapter adapter;
	
	private TextView nodatetv;
	private OrderDialog orderdialog;
	/**
	 * Course photo downloaded by requestBitmap, used as the WeChat thumbnail and the Weibo image.
	 * When it is still null at share time the app logo is decoded into it instead, and onDestroy
	 * recycles it.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos);
		// initView must run first: it creates the toast, the WeChat API, the grid and its adapter,
		// which the rest of onCreate and the listeners rely on.
		initView();
		
		// The Weibo share API, the cached access token and the SSO handler are set up here; the
		// token decides in onClick whether a Weibo share goes out directly or first asks for
		// authorization.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		//读取缓存。
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	    mSsoHandler = new SsoHandler(this, mAuthInfo);
        mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        
        // On recreation the launching intent is handed to the Weibo API so any share result it
        // carries reaches onResponse; later results arrive through onNewIntent.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
        gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VideosActivity.this, PositiondetailedActivity.class);
				// Grid positions index into adapter.list, which parseCourseObject fills in the
				// same order the grid shows, so the tapped cell's job id is passed to the detail
				// screen.
				intent.putExtra("jobid", adapter.list.get(position).getId());
				startActivity(intent);
				VideosActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}
	
	/**
	 * Reads the course id and type extras, wires the page's views and click listeners, registers
	 * with WeChat, builds the image option sets and attaches an empty position adapter. No data is
	 * loaded here; that happens in onResume.
	 */
	public void initView(){
		Intent intent = getIntent();
		albumId = intent.getStringExtra("albumId");
		type = intent.getStringExtra("type");
		
		toast = new ToastUtils(this);
		sv = (ScrollView) this.findViewById(R.id.activity_videos_scrollview);
		// Scrolls the page to the top before any content is added.
		sv.smoothScrollTo(0, 0);
		
		// Created and registered once per screen; wechatShare and the isWXAppInstalled checks in
		// onClick use this instance.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		havelayout = (RelativeLayout) this.findViewById(R.id.activity_videos_havedatelayout);
		nolayout = (RelativeLayout) this.findViewById(R.id.activity_videos_nodatelayout);
		notextview = (TextView) this.findViewById(R.id.activity_videos_nodate);
		loveiv = (ImageView) this.findViewById(R.id.activity_videos_loveiv);
		lovetv = (TextView) this.findViewById(R.id.activity_videos_lovetv);
		// Only the text label receives clicks for the course-list toggle; the heart icon beside it
		// just mirrors the state.
		lovetv.setOnClickListener(this);
		shareiv = (ImageView) this.findViewById(R.id.activity_videos_shareiv);
		shareiv.setOnClickListener(this);
		back_iv = (ImageView) this.findViewById(R.id.activity_videos_backiv);
		back_iv.setOnClickListener(this);
		titletv = (TextView) this.findViewById(R.id.activity_videos_titletv);
		starttv = (TextView) this.findViewById(R.id.activity_videos_startstudenttv);
		starttv.setOnClickListener(this);
		moneyiv = (ImageView) this.findViewById(R.id.activity_videos_isfreeiv);
		moneytv = (TextView) this.findViewById(R.id.activity_videos_isfreetv);
		typetv1 = (TextView) this.findViewById(R.id.activity_videos_midtv1);
		typetv2 = (TextView) this.findViewById(R.id.activity_videos_midtv2);
		typetv3 = (TextView) this.findViewById(R.id.activity_videos_midtv3);
		startnumtv = (TextView) this.findViewById(R.id.activity_videos_startnumtv);
		startnumtvss = (TextView) this.findViewById(R.id.activity_videos_startnumtvss);
		synopsislayout = (RelativeLayout) this.findViewById(R.id.activity_videos_navigation_synopsislayout);
		synopsislayout.setOnClickListener(this);
		outlinelayout = (RelativeLayout) this.findViewById(R.id.activity_videos_navigation_outlinelayout);
		outlinelayout.setOnClickListener(this);
		synopsisiv = (ImageView) this.findViewById(R.id.activity_videos_navigation_synopsisiv);
		outlineiv = (ImageView) this.findViewById(R.id.activity_videos_navigation_outlineiv);
		synopsistv = (TextView) this.findViewById(R.id.activity_videos_navigation_synopsistv);
		outlinetv = (TextView) this.findViewById(R.id.activity_videos_navigation_outlinetv);
		showsynopsislayout = (LinearLayout) this.findViewById(R.id.activity_videos_navigation_synopsiscontentlayout);
		showoutlinelayout = (LinearLayout) this.findViewById(R.id.activity_videos_navigation_outlinecontentlayout);
		hosttv = (TextView) this.findViewById(R.id.activity_videos_hostdetailed_hosttv);
		detailedtv = (TextView) this.findViewById(R.id.activity_videos_hostdetailed_detailedtv);
		hostiv = (CircleImageView) this.findViewById(R.id.activity_videos_hostiv);
		
		//初始化imageloader
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// The image loader is initialised with a default configuration before each option set is
		// built; all three calls pass equivalent defaults.
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_avatar_loading)//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.videos_defaulthost)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.videos_defaulthost)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		
		ImageLoaderConfiguration configuration1 = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration1);
		option1 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.today_default_bg)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.today_default_bg)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		
		ImageLoaderConfiguration configuration2 = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration2);
		option2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.today_default_bg)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.today_default_bg)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		
		// The grid sits inside the ScrollView and stays empty until parseCourseObject adds
		// positions and notifies the adapter.
		gridview = (GridViewForScrollView) this.findViewById(R.id.activity_videos_bottomlayoutss_gridview);
		adapter = new CoursePositionAdapter(this);
		gridview.setAdapter(adapter);
		nodatetv = (TextView) this.findViewById(R.id.activity_videos_bottomlayoutss_nodatetv);
	}
	
	/**
	 * 开始微信分享
	 */
	private void wechatShare(int flag){
		// Builds a web-page message pointing at the course url, or at the site home page when url
		// is empty, missing or the literal text "null". flag 0 targets a chat session and any
		// other value the timeline; onClick passes 0 for the friend icon and 1 for the moments
		// icon.
		WXWebpageObject webpage = new WXWebpageObject();
		if(!"".equals(url)&&!"null".equals(url)&&url != null){
			webpage.webpageUrl = url;
		}else{
			webpage.webpageUrl = "http://www.xuetu.example/";
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "学途课程";
		msg.description = "我在学途学习了课程";
		// Falls back to the bundled logo when the course photo has not arrived, so a thumbnail is
		// set even before the download finishes.
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
		}
		msg.setThumbImage(bitmap);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that ties the WeChat reply
		// to this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * 获取课程的基本信息
	 */
	public void requserCourseObject(){
		// Hides the content and shows the loading text until the response is handled. onResume
		// calls this on every resume, so returning from the order or purchase screens reloads
		// price, paid state and the course-list flag.
		havelayout.setVisibility(View.GONE);
		nolayout.setVisibility(View.VISIBLE);
		notextview.setVisibility(View.VISIBLE);
		notextview.setText("数据加载中...");
		new Thread(){
			@Override
			public void run(){
				hasError1 = false;
				lresult1 = null;
				// uid is read on each request, so a login made on another screen is picked up; it
				// is sent alongside cid and the intent's type.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerCourse/courseIntro.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("cid", albumId);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("type", type);
				// The request is asynchronous: onSuccess or onError record the outcome and
				// onFinished, which runs after either, decides what to show. A null body is
				// treated the same as an error.
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}
					@Override
					public void onFinished() {
						if (hasError1 || (lresult1 == null)) {
							havelayout.setVisibility(View.GONE);
							nolayout.setVisibility(View.VISIBLE);
							notextview.setVisibility(View.VISIBLE);
							notextview.setText(StringUtils.getFailureString());
						} else {
							parseCourseObject(lresult1);
						}
					}
					@Override
					public void onSuccess(String arg0) {
						lresult1 = arg0;
					}
				});
			}
		}.start();
	}
	
	/**
	 * 解析课程基本信息
	 */
	public void parseCourseObject(String content){
		// Clears the old positions first so a reload on resume does not append duplicates to the
		// grid.
		adapter.list.removeAll(adapter.list);
		boolean error = false;
		String msg = "";
		try {
			JSONObject object = new JSONObject(content);
			// The error flag decides the whole path: false fills the page, true leaves the page
			// hidden and shows the server's main text in the no-data area.
			error = object.getBoolean("error");
			if(!error){
				havelayout.setVisibility(View.VISIBLE);
				nolayout.setVisibility(View.GONE);
				notextview.setVisibility(View.GONE);
				JSONObject ob1 = object.getJSONObject("cs");
				
				name = ob1.getString("course_name");
				titletv.setText(name);
				bg_path = ob1.getString("course_photo");
				// Starts the background download of the course photo used as the share image.
				requestBitmap(bg_path);
				// The branches below handle video, train and live; any other value leaves the type
				// labels, price views and start button as they were.
				tech_way = ob1.getString("type");
				String author = ob1.getString("author");
				String status = ob1.getString("status");
				String num1= ob1.getString("study_num");
				String num2 = ob1.getString("expect");
				String num3 = ob1.getString("fact");
				price = ob1.getString("price");
				paid = ob1.getString("paid");
				url = ob1.getString("url");
				if("video".equals(tech_way)){
					typetv1.setText("视频课程");
					// author and status fall back to placeholder labels when empty, missing or the
					// text "null"; the same test is repeated in the train and live branches.
					if(!"".equals(author)&&!"null".equals(author)&&author != null){
						typetv2.setText(author);
					}else{
						typetv2.setText("来源暂无");
					}
					if(!"".equals(status)&&!"null".equals(status)&&status != null){
						typetv3.setText(status);
					}else{
						typetv3.setText("方式暂无");
					}
					startnumtv.setVisibility(View.GONE);
					startnumtvss.setVisibility(View.VISIBLE);
					startnumtvss.setText("学习人数：" + num1);
					// Price handling, e.g. price "0.00" gives the free colours and the
					// start-learning label with isfreess "0"; price "99" with paid "1" keeps
					// isfreess "0" and still shows start learning; price "99" with paid "0" sets
					// isfreess "1" and shows the buy label. An empty or "null" price hides the
					// price and the start button.
					if(!"".equals(price)&&!"null".equals(price)&&price != null){
						if(Double.parseDouble(price) <= 0.00) {
							isfreess = "0";
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
							moneyiv.setBackgroundResource(R.drawable.videos_free);
							moneytv.setTextColor(getResources().getColor(R.color.course_free));
							moneytv.setText("免费");
							starttv.setBackgroundResource(R.drawable.videosvideos_bg1);
							starttv.setText("开始学习");
						} else {
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.NoopsycheAdapter_p));
							moneyiv.setBackgroundResource(R.drawable.videos_notfree);
							moneytv.setTextColor(getResources().getColor(R.color.course_nofree));
							moneytv.setText(price + "");
							if("1".equals(paid)){
								isfreess = "0";
								if("video".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videosoffline_bg2);
									starttv.setText("开始学习");
								}
							} else {
								isfreess = "1";
								if("video".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videosoffline_bg2);
									starttv.setText("购买课程");
								}
							}
						}
					} else {
						isfreess = "0";
						synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
						moneyiv.setVisibility(View.GONE);
						moneytv.setVisibility(View.GONE);
						starttv.setVisibility(View.GONE);
					}
				} else if("train".equals(tech_way)){
					gid = ob1.getString("training_company");
					typetv1.setText("培训课程");
					if(!"".equals(author)&&!"null".equals(author)&&author != null){
						typetv2.setText(author);
					}else{
						typetv2.setText("来源暂无");
					}
					if(!"".equals(status)&&!"null".equals(status)&&status != null){
						typetv3.setText(status);
					}else{
						typetv3.setText("方式暂无");
					}
					startnumtv.setVisibility(View.VISIBLE);
					startnumtvss.setVisibility(View.VISIBLE);
					startnumtv.setText("开班人数：" + num3);
					startnumtvss.setText("/" + num2);
					if(!"".equals(price)&&!"null".equals(price)&&price != null){
						// A free training course hides price and start button; a priced one that
						// is paid relabels the button as order details, which onClick answers with
						// an OrderDialog, and an unpaid one shows the buy label.
						if(Double.parseDouble(price) <= 0.00) {
							isfreess = "0";
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
							moneyiv.setVisibility(View.GONE);
							moneytv.setVisibility(View.GONE);
							starttv.setVisibility(View.GONE);
						} else {
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.NoopsycheAdapter_p));
							moneyiv.setBackgroundResource(R.drawable.videos_notfree);
							moneytv.setTextColor(getResources().getColor(R.color.course_nofree));
							moneytv.setText(price + "");
							if("1".equals(paid)){
								isfreess = "0";
								if("train".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videosoffline_bg2);
									starttv.setText("订单详情");
								}
							} else {
								isfreess = "1";
								if("train".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videosoffline_bg2);
									starttv.setText("购买课程");
								}
							}
						}
					} else {
						isfreess = "0";
						synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
						moneyiv.setVisibility(View.GONE);
						moneytv.setVisibility(View.GONE);
						starttv.setVisibility(View.GONE);
					}
				} else if("live".equals(tech_way)){
					typetv1.setText("直播课程");
					if(!"".equals(author)&&!"null".equals(author)&&author != null){
						typetv2.setText(author);
					}else{
						typetv2.setText("来源暂无");
					}
					if(!"".equals(status)&&!"null".equals(status)&&status != null){
						typetv3.setText(status);
					}else{
						typetv3.setText("方式暂无");
					}
					startnumtv.setVisibility(View.VISIBLE);
					startnumtvss.setVisibility(View.VISIBLE);
					startnumtv.setText("开班人数：" + num3);
					startnumtvss.setText("/" + num2);
					if(!"".equals(price)&&!"null".equals(price)&&price != null){
						if(Double.parseDouble(price) <= 0.00) {
							isfreess = "0";
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
							moneyiv.setVisibility(View.GONE);
							moneytv.setVisibility(View.GONE);
							starttv.setVisibility(View.GONE);
						} else {
							// Set to "1" here and then overwritten by the paid check just below,
							// so the final value follows paid.
							isfreess = "1";
							synopsisiv.setBackgroundColor(getResources().getColor(R.color.NoopsycheAdapter_p));
							moneyiv.setBackgroundResource(R.drawable.videos_notfree);
							moneytv.setTextColor(getResources().getColor(R.color.course_nofree));
							moneytv.setText(price + "");
							if("1".equals(paid)){
								isfreess = "0";
								if("live".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videoslive_bg2);
									starttv.setText("直播课程");
									toast.showToast("此直播课程已购买请到PC端观看视频！");
								}
							} else {
								isfreess = "1";
								if("live".equals(tech_way)){
									starttv.setBackgroundResource(R.drawable.videoslive_bg2);
									starttv.setText("直播课程");
									toast.showToast("此直播课程未购买请到PC端购买课程！");
								}
							}
						}
					} else {
						isfreess = "0";
						synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
						moneyiv.setVisibility(View.GONE);
						moneytv.setVisibility(View.GONE);
						starttv.setVisibility(View.GONE);
					}
				}
				// store "1" means the course is already in the user's course list; the heart and
				// label mirror it, and parseCollectVideo updates them after a toggle.
				store = ob1.getString("store");
				if("1".equals(store)){
					loveiv.setBackgroundResource(R.drawable.love_p);
					lovetv.setText("已加入课表");
				} else{
					loveiv.setBackgroundResource(R.drawable.love_d);
					lovetv.setText("加入课表");
				}
				
				// institutionsname repeats the author field; together with systme and addr it is
				// only passed to the order screen.
				institutionsname = ob1.getString("author");
				systme = ob1.getString("course_all_time");
				addr = ob1.getString("course_training_place");
				
				
				// synopsis keeps the raw introduction for the empty test while synopsishtml is
				// rewritten: each img tag is wrapped in XUETUSPLIT markers and the string split on
				// them, so text and images alternate. For example "a<img src=x>b" becomes
				// "aXUETUSPLIT<img src=x>XUETUSPLITb" and splits into "a", "<img src=x>" and "b".
				synopsis = ob1.getString("course_intro");
				synopsishtml = ob1.getString("course_intro");
				Pattern pat=Pattern.compile("<img.*?src\\s*=\\s*(.*?)[^>]*?>");
				Matcher matcher=pat.matcher(synopsishtml);
				while(matcher.find()){
					synopsishtml = synopsishtml.replace(matcher.group(0), "XUETUSPLIT" + matcher.group(0) + "XUETUSPLIT");
				}
				// A leading image leaves an empty first piece, which still becomes an empty text
				// view; trailing empty pieces are dropped by split.
				String []	strs = synopsishtml.split("XUETUSPLIT");
				// Old views are removed so repeated loads on resume don't stack copies of the
				// introduction.
				showsynopsislayout.removeAllViewsInLayout();
				for (int i = 0; i < strs.length; i++) {
					TextView textview = null;
					ImageView imageview = null;
					if (strs[i].startsWith("<img")) {
						// An image piece needs a src that StringUtils.getImgStr can extract;
						// relative paths get the site address prefixed, and a piece with no usable
						// path adds no view at all.
						String imgpathstr = StringUtils.getImgStr(strs[i]);
						if(!"".equals(imgpathstr)&&!"null".equals(imgpathstr)&&imgpathstr != null){
							if(!imgpathstr.startsWith("http://")&&!imgpathstr.startsWith("https://")){
								imgpathstr = "http://www.xuetu.example" + imgpathstr;
							}
							final String pathss = imgpathstr;
							imageview = new ImageView(this);
							BridgeApplication.imageLoader.displayImage(imgpathstr, imageview, option1,new AnimateFirstDisplayListener1());
							imageview.setScaleType(ScaleType.FIT_START);
							imageview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							imageview.setPadding(10, 10, 10, 10);
							imageview.setAdjustViewBounds(true);
							// Tapping an inline image opens it full size, passing the resolved
							// path and the course name.
							imageview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(VideosActivity.this, PositionCompanyBigImagesActivity.class);
									intent.putExtra("path",pathss);
									intent.putExtra("introduction", name);
									startActivity(intent);
									VideosActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								}
							});
						}
					} else {
						String textviewstr = strs[i];
						textview = new TextView(this);
						// The fallback text depends on the whole introduction, not the piece: an
						// empty introduction splits into one piece and so yields one placeholder
						// view.
						if(!"".equals(synopsis)&&!"null".equals(synopsis)&&synopsis != null){
							String contentss = StringUtils.RemoveHtml(textviewstr);
							textview.setText(contentss);
						} else {
							textview.setText("课程简介暂无");
						}
						textview.setPadding(10, 10, 10, 10);
						textview.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
						textview.setTextSize(13);
					}
					if(textview != null) {
						showsynopsislayout.addView(textview);
					}
					if(imageview != null){
						showsynopsislayout.addView(imageview);
					}
			   }
				
				// The outline is split and laid out the same way as the introduction, into
				// showoutlinelayout with option2 and its own listener class.
				outline = ob1.getString("outline");
				outlinehtml = ob1.getString("outline");
				Pattern pats=Pattern.compile("<img.*?src\\s*=\\s*(.*?)[^>]*?>");
				Matcher matchers=pats.matcher(outlinehtml);
				while(matchers.find()){
					outlinehtml = outlinehtml.replace(matchers.group(0), "XUETUSPLIT" + matchers.group(0) + "XUETUSPLIT");
				}
				String []	strss = outlinehtml.split("XUETUSPLIT");
				showoutlinelayout.removeAllViewsInLayout();
				for (int i = 0; i < strss.length; i++) {
					TextView textview = null;
					ImageView imageview = null;
					if (strss[i].startsWith("<img")) {
						String imgpathstrsss = StringUtils.getImgStr(strss[i]);
						if(!"".equals(imgpathstrsss)&&!"null".equals(imgpathstrsss)&&imgpathstrsss != null){
							if(!imgpathstrsss.startsWith("http://")&&!imgpathstrsss.startsWith("https://")){
								imgpathstrsss = "http://www.xuetu.example" + imgpathstrsss;
							}
							final String pathss = imgpathstrsss;
							imageview = new ImageView(this);
							BridgeApplication.imageLoader.displayImage(imgpathstrsss, imageview, option2,new AnimateFirstDisplayListener2());
							imageview.setScaleType(ScaleType.FIT_START);
							imageview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							imageview.setPadding(10, 10, 10, 10);
							imageview.setAdjustViewBounds(true);
							imageview.setOnClickListener(new OnClickListener() {
				
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(VideosActivity.this, PositionCompanyBigImagesActivity.class);
									intent.putExtra("path",pathss);
									intent.putExtra("introduction", name);
									startActivity(intent);
									VideosActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								}
							});
						}
					} else {
						String textviewstrsss = strss[i];
						textview = new TextView(this);
						if(!"".equals(outline)&&!"null".equals(outline)&&outline != null){
							String contentss = StringUtils.RemoveHtml(textviewstrsss);
							textview.setText(contentss);
						} else {
							textview.setText("课程提纲暂无");
						}
						textview.setPadding(10, 10, 10, 10);
						textview.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
						textview.setTextSize(13);
					}
					if(textview != null) {
						showoutlinelayout.addView(textview);
					}
					if(imageview != null){
						showoutlinelayout.addView(imageview);
					}
			   }
				// ms describes the course host: role, profile text with a placeholder when
				// missing, and avatar, with the bundled default when the path is empty or "null".
				JSONObject ob2 = object.getJSONObject("ms");
				hosttv.setText(ob2.getString("user_role"));
				if(!"".equals(ob2.getString("pspace"))&&!"null".equals(ob2.getString("pspace"))&&ob2.getString("pspace") != null){
					detailedtv.setText(ob2.getString("pspace"));
				}else{
					detailedtv.setText("这个人很懒，什么都没留下");
				}
					String path = ob2.getString("avatar");
					if(path != null && !"".equals(path) && !"null".equals(path)){
						BridgeApplication.imageLoader.displayImage(path, hostiv, options, new AnimateFirstDisplayListener());
					} else {
						hostiv.setImageResource(R.drawable.videos_defaulthost);
					}
				
				// Each entry of ps becomes a Job for the grid; because the list was cleared at the
				// top, it holds only this response's positions.
				JSONArray array = object.getJSONArray("ps");
				for (int i1 = 0; i1 < array.length(); i1++) {
					JSONObject ob = (JSONObject) array.opt(i1);
					Job job = new Job();
							job.setId(ob.getString("id"));
							job.setPosition_name(ob.getString("position_name"));
							job.setSlary(ob.getString("salary"));
							job.setArea(ob.getString("area_id"));
							job.setJob_type(ob.getString("position_type"));
					adapter.list.add(job);
				}
			} else{
				 msg = object.getString("main");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The grid shows only when at least one position was parsed; otherwise the no-positions
		// text replaces it. On error the server's main message goes into the no-data area, or an
		// empty string if it could not be read.
		if(!error){
			havelayout.setVisibility(View.VISIBLE);
			nolayout.setVisibility(View.GONE);
			notextview.setVisibility(View.GONE);
			if(adapter.list.size() > 0){
				nodatetv.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("相关职位暂无");
				gridview.setVisibility(View.GONE);
			}
		} else {
			havelayout.setVisibility(View.GONE);
			nolayout.setVisibility(View.VISIBLE);
			notextview.setVisibility(View.VISIBLE);
			notextview.setText(msg);
		}
	}
	
	/**
	 * 添加收藏
	 */
	public void requestCollectVideo(){
		// Toggles the course in the user's course list; the server answers with the new store
		// flag. The type parameter uses tech_way from the parsed response rather than the intent's
		// type.
		new Thread(){
			@Override
			public void run(){
				hasError2 = false;
				lresult2 = null;
				uid = BridgeApplication.getKey();
				String urls = Bridge_URL.BASE_URL + "NewVerUcourse/courseHandle.json";
				RequestParams params = new RequestParams(urls);
				params.addQueryStringParameter("cid", albumId);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("type", tech_way);
				
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}
					@Override
					public void onFinished() {
						// A network failure or empty body shows the generic failure toast and
						// leaves the heart and label unchanged.
						if (hasError2 || (lresult2 == null)) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseCollectVideo(lresult2);
						}
					}
					@Override
					public void onSuccess(String arg0) {
						lresult2 = arg0;
					}
				});
				}
		}.start();
	}
	
	/**
	 * The main message is toasted whether or not error is set; the heart and label change only on
	 * success and follow the returned store value rather than flipping locally.
	 */
	public void parseCollectVideo(String content){
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if(!error){
				String store = object.getString("store");
				if("1".equals(store)){
					lovetv.setText("已加入课表");
					loveiv.setBackgroundResource(R.drawable.love_p);
				} else{
					lovetv.setText("加入课表");
					loveiv.setBackgroundResource(R.drawable.love_d);
				}
			}
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_videos_backiv:
			// The exit animation override must follow finish, and the share popup is dismissed so
			// it does not stay on screen over the closing activity.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
			break;
		case R.id.activity_videos_startstudenttv:
			// Guests are sent to login. For video, the start label or isfreess "0" opens the
			// player with the course id and photo, while the buy label or isfreess "1" opens the
			// order screen with the course values saved by parsing. Training opens an order dialog
			// instead of the player, and live only shows a toast.
			if(BridgeApplication.isLoginState()){//已经登录
				if("video".equals(tech_way)){
					if("开始学习".equals(starttv.getText().toString())||"0".equals(isfreess)){
						Intent intentss = new Intent(this,VideosVideosActivity.class);
						intentss.putExtra("albumId", albumId);
						intentss.putExtra("path", bg_path);
						startActivity(intentss);
						this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
					if("购买课程".equals(starttv.getText().toString())||"1".equals(isfreess)){
						Intent intentss = new Intent(this,ALiOrderActivity.class);
						intentss.putExtra("id", albumId);
						intentss.putExtra("ctype", tech_way);
						intentss.putExtra("name", name);
						intentss.putExtra("institutionsname", institutionsname);
						intentss.putExtra("gid", gid);
						intentss.putExtra("systme", systme);
						intentss.putExtra("addr", addr);
						intentss.putExtra("price", price);
						startActivity(intentss);
						this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				} else if("train".equals(tech_way)){
					if("订单详情".equals(starttv.getText().toString())||"0".equals(isfreess)){
						// The dialog receives the course id and tech_way so it can show this
						// course's order.
						orderdialog = new OrderDialog(this, R.style.Dialog, albumId, tech_way);
						if(orderdialog != null){
							orderdialog.show();
						}
					}
					if("购买课程".equals(starttv.getText().toString())||"1".equals(isfreess)){
						Intent intentss = new Intent(this,ALiOrderActivity.class);
						intentss.putExtra("id", albumId);
						intentss.putExtra("ctype", tech_way);
						intentss.putExtra("name", name);
						intentss.putExtra("institutionsname", institutionsname);
						intentss.putExtra("gid", gid);
						intentss.putExtra("systme", systme);
						intentss.putExtra("addr", addr);
						intentss.putExtra("price", price);
						startActivity(intentss);
						this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				} else if("live".equals(tech_way)){
					toast.showToast("目前客户端暂无直播课程，抱歉！");
				}
			} else {//跳转到登录
				Intent intent = new Intent();
				intent.setClassName(this,
						"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		// Tab switch: the selected tab's text is highlighted and the other's indicator reset; the
		// selected indicator's colour follows isfreess, matching the free or priced colour parsing
		// gave the introduction indicator.
		case R.id.activity_videos_navigation_synopsislayout:
			if("0".equals(isfreess)){
				synopsistv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
				outlinetv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
				synopsisiv.setBackgroundColor(getResources().getColor(R.color.course_free));
				outlineiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
				showsynopsislayout.setVisibility(View.VISIBLE);
				showoutlinelayout.setVisibility(View.GONE);
			} else {
				synopsistv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
				outlinetv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
				synopsisiv.setBackgroundColor(getResources().getColor(R.color.NoopsycheAdapter_p));
				outlineiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
				showsynopsislayout.setVisibility(View.VISIBLE);
				showoutlinelayout.setVisibility(View.GONE);
			}
			toast.showToast("切换到简介");
			break;
		case R.id.activity_videos_navigation_outlinelayout:
			if("0".equals(isfreess)){
				outlinetv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
				synopsistv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
				outlineiv.setBackgroundColor(getResources().getColor(R.color.course_free));
				synopsisiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
				showoutlinelayout.setVisibility(View.VISIBLE);
				showsynopsislayout.setVisibility(View.GONE);
			} else {
				outlinetv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
				synopsistv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
				outlineiv.setBackgroundColor(getResources().getColor(R.color.NoopsycheAdapter_p));
				synopsisiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
				showoutlinelayout.setVisibility(View.VISIBLE);
				showsynopsislayout.setVisibility(View.GONE);
			}
			toast.showToast("切换到提纲");
			break;
		// The course-list toggle needs a login; guests go to the login screen instead of calling
		// requestCollectVideo.
		case R.id.activity_videos_lovetv:
			if (BridgeApplication.isLoginState()) {
				requestCollectVideo();
			} else {
				Intent intent = new Intent();
				intent.setClassName(this,
						"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		case R.id.activity_videos_shareiv:
				// The first tap creates the popup; later taps dismiss the existing one, and the
				// line below shows it again at the bottom of the page either way.
				getSharePopupWindowInstance();
				shareppw.showAtLocation(
						(View) findViewById(R.id.activity_videoslayoutss), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.sharepppopupview_closeiv:
			dismissPPW();
			break;
		// The moments icon passes 1 (timeline) and the friend icon 0 (chat session); both first
		// check that WeChat is installed and only toast otherwise.
		case R.id.sharepppopupview_pengyouquaniv:
			if(!wxApi.isWXAppInstalled()){
				toast.showToast("还未安装微信客户端");
			} else {
				wechatShare(1);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weixiniv:
			if(!wxApi.isWXAppInstalled()){
				toast.showToast("还未安装微信客户端");
			} else {
				wechatShare(0);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weiboiv:
			// With a stored token the share goes out at once, through the web path when the Weibo
			// app is absent and the app path when present. Without one, authorization runs instead
			// (web or SSO), and the user must tap share again once AuthListener has saved the
			// token.
			String access_token = mAccessToken.getToken();
			if(!"".equals(access_token)&&!"null".equals(access_token)&&access_token != null){
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					// Only the text and image flags are true, so the message carries the share
					// text and the course photo or logo.
					this.sendMessage("web",true, true, false, false, false,false);
					dismissPPW();
				} else {
					this.sendMessage("客户端",true, true, false, false, false,false);
					dismissPPW();
				}
			} else {
				if(!mWeiboShareAPI.isWeiboAppInstalled()){
					mSsoHandler.authorizeWeb(new AuthListener());
				} else {
					 mSsoHandler.authorize(new AuthListener());
				}
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_emaiiv:
			// Email share fills the subject and a text ending with the course url (or the site
			// home page) and leaves the recipient empty for the user; the chooser lets any
			// installed mail app handle it.
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			String[] add = {""};
			String sub = "学途课程";
			String con = "";
			if(!"".equals(url)&&!"null".equals(url)&&url != null){
				con = "我在学途学习了课程觉得很不错，所以推荐给你快去看一看吧！\n课程链接：" + url;
			}else{
				con = "我在学途学习了课程觉得很不错，所以推荐给你快去看一看吧！\n课程链接：http://www.xuetu.example/";
			}
			it.putExtra(Intent.EXTRA_EMAIL, add);
			it.putExtra(Intent.EXTRA_SUBJECT, sub);
			it.putExtra(Intent.EXTRA_TEXT, con);
			startActivity(Intent.createChooser(it, "选择邮箱工具"));
			dismissPPW();
			break;
		}
	}
	
	/**
	 * Downloads the course photo on a new thread into bitmap for sharing. A blank or "null" path
	 * does nothing; a malformed URL or a failed open leaves the stream null, and the share methods
	 * decode the logo whenever bitmap is still null.
	 */
	public void requestBitmap(final String pathss) {
		new Thread(){
			@Override
			public void run(){
				if(pathss != null && !"".equals(pathss)&&!"null".equals(pathss)){
					URL url = null;
					try {
						url = new URL(pathss);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					InputStream is = null;
					if(url != null){
						try {
							is = url.openStream();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bitmap = BitmapFactory.decodeStream(is);
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 将授权结果交给 SsoHandler 处理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler needs this result to complete the authorization started from the share
		// window and report it to AuthListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		// errCode 0, 1 and 2 map to success, cancelled and failed toasts; other codes show
		// nothing.
		switch (response.errCode) {
			case 0:
				toast.showToast("分享成功");
				break;
			case 1:
				toast.showToast("分享取消");
				break;
			case 2:
				toast.showToast("分享失败");
				break;
		}
	}
	
	//接收微博客户端返回的分享结果
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo app returns to this activity with a new intent carrying the share result,
		// which is routed to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Handles Weibo authorization from the share window: a valid token is saved and becomes
	 * mAccessToken for the next share tap; an invalid one shows a failure toast, with the returned
	 * code appended when one is present.
	 */
	public class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(VideosActivity.this, mAccessToken);
				toast.showToast("保存Token成功");
			} else {
				String code = values.getString("code");
				String message = "保存Token失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: "+ code;
				}
				toast.showToast(message);
			}
		}
		@Override
		public void onCancel() {
			toast.showToast("授权取消");
		}
		@Override
		public void onWeiboException(WeiboException e) {
			toast.showToast(e.getMessage());
		}
	}
	
	private void sendMessage(String type, boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// "客户端" means the Weibo app: apps reporting API level 10351 or higher get a multi-part
		// message, older ones a single message, and an app without SDK support gets a toast. "web"
		// always takes the multi-part path; any other type sends nothing.
		if("客户端".equals(type)){
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI(); 
				if (supportApi >= 10351) {
					sendMultiMessage(type,hasText, hasImage, hasWebpage, hasMusic, hasVideo,hasVoice);
				} else {
					sendSingleMessage(
							hasText, hasImage, hasWebpage, hasMusic, hasVideo);
				}
			} else {
				toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
			}
		}else{
			if("web".equals(type)){
				sendMultiMessage(type,hasText, hasImage, hasWebpage, hasMusic, hasVideo,hasVoice);
			}
		}
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendMultiMessage(String type,boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {weiboMessage.textObject = getTextObj();}
		if (hasImage) {weiboMessage.imageObject = getImageObj();}
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction id is the current time in milliseconds, the same scheme used for WeChat
		// requests.
		request.multiMessage = weiboMessage;
		//判断是PC网页还是客户端的内容分享
		if("客户端".equals(type)){
			// The app path sends the request directly. The web path also passes auth info and the
			// stored token, and saves any fresh token the SDK returns through onComplete.
			mWeiboShareAPI.sendRequest(this, request);
		} else if("web".equals(type)){
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(getApplicationContext());
			// token stays empty when no stored token object exists.
			String token = "";
			if (accessToken != null) {token = accessToken.getToken();}
			mWeiboShareAPI.sendRequest( this,request, authInfo, token, new WeiboAuthListener() {
				@Override
				public void onWeiboException( WeiboException arg0) {}
				@Override
				public void onComplete( Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				}
				@Override
				public void onCancel() {}
			});
		}
	}
	
	/**
	 * 第三方应用发送单条请求消息到微博，唤起微博分享界面；用于客户端 API 版本低于 10351 时。
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// A single message holds one media object, so when both flags are set the image replaces
		// the text; sendMessage passes both, so older Weibo apps receive the image only.
		if (hasText) {weiboMessage.mediaObject = getTextObj();}
		if (hasImage) {weiboMessage.mediaObject = getImageObj();}
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}
	
	/**
	 * 获取分享的文本内容
	 * 
	 * @return 分享的文本内容
	 */
	private String getSharedText() {
		// e.g. name "Java" with a url gives 学途课程《Java》, a newline and the url; without a name only
		// the prefix and link remain, and without a url the site home page is used.
		String text = "";
		if(!"".equals(name)&&!"null".equals(name)&&name != null){
			if(!"".equals(url)&&!"null".equals(url)&&url != null){
				text = "学途课程《"+name+"》\n"+url;
			}else{
				text = "学途课程《"+name+"》\n"+"http://www.xuetu.example/";
			}
		}else{
			if(!"".equals(url)&&!"null".equals(url)&&url != null){
				text = "学途课程\n"+url;
			}else{
				text = "学途课程\n"+"http://www.xuetu.example/";
			}
		}
		return text;
	}
	
	/**
	 * 创建文本消息对象。
	 * @return 分享的文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	
	/**
	 * 创建图片消息对象。
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Uses the logo when the course photo has not been downloaded yet, so the image object is
		// never built from a null bitmap.
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	
	/**
	 * 已有分享弹窗时将其关闭，否则创建弹窗
	 */
	public void getSharePopupWindowInstance() {
		// Callers show the window right after this, so it must leave shareppw non-null.
		if (null != shareppw) {
			shareppw.dismiss();
		} else {
			initSharePopuptWindow();
		}
	}
	
	/**
	 * 创建分享 popup_window
	 */
	public void initSharePopuptWindow() {
		// 获取自定义布局文件sharepppopupview.xml的视图
		View popupWindow_view = View.inflate(this, R.layout.sharepppopupview,
				null);
		// Each popup icon uses the activity as its listener, so its taps land in onClick's share
		// cases by view id.
		closeiv = (ImageView) popupWindow_view.findViewById(R.id.sharepppopupview_closeiv);
		weixiniv = (ImageView) popupWindow_view.findViewById(R.id.sharepppopupview_weixiniv);
		weixinfriendiv = (ImageView) popupWindow_view.findViewById(R.id.sharepppopupview_pengyouquaniv);
		xinweiboiv = (ImageView) popupWindow_view.findViewById(R.id.sharepppopupview_weiboiv);
		emailiv = (ImageView) popupWindow_view.findViewById(R.id.sharepppopupview_emaiiv);
		closeiv.setOnClickListener(this);
		weixiniv.setOnClickListener(this);
		weixinfriendiv.setOnClickListener(this);
		xinweiboiv.setOnClickListener(this);
		emailiv.setOnClickListener(this);
		// 创建PopupWindow实例,
		shareppw = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This background is replaced a few lines below by the translucent ColorDrawable.
		shareppw.setBackgroundDrawable(new BitmapDrawable());
		shareppw.setOutsideTouchable(true);
		shareppw.setAnimationStyle(R.style.AnimBottom);
		// 设置半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		shareppw.setBackgroundDrawable(dw);
}
	public void dismissPPW(){
		// Closes the share window if it exists; used after every share action and on leaving the
		// screen.
		if(shareppw != null) shareppw.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the back icon, with the same exit animation and popup dismissal,
		// instead of the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
			return false;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the popup and frees the course bitmap's pixels once the screen is gone.
		dismissPPW();
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
	/**
	 * Fades an avatar in over 500 ms the first time its URI loads in the process; the static list
	 * is shared by all instances, so later loads of the same URI show at once. On failure the host
	 * placeholder is set as the background.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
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
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * Same first-display fade for introduction images, with the default background image on
	 * failure.
	 */
	private static class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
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
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
	
	/**
	 * Same first-display fade for outline images, with the default background image on failure.
	 */
	private static class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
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
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
	
	/**
	 * Caches a grid cell's text views in the view tag so recycled cells skip findViewById.
	 */
	public static class ViewHolder {
		private TextView positiontv, salarytv, areatv, typetv;
	}
	
	/**
	 * Backed by list, which parseCourseObject clears and refills before notifying; getItemId
	 * returns the position, and the job id is read from list in the click listener instead.
	 */
	private class CoursePositionAdapter extends BaseAdapter {
		private Context context;
		private List<Job> list;
		public CoursePositionAdapter(Context context) {
			this.context = context;
			list = new ArrayList<Job>();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = View.inflate(context,
						R.layout.courseposition_gridviewitem, null);
				holder = new ViewHolder();
				holder.positiontv = (TextView) view.findViewById(R.id.courseposition_gridviewitem_positiontv);
				holder.salarytv = (TextView) view.findViewById(R.id.courseposition_gridviewitem_salarytv);
				holder.areatv = (TextView) view.findViewById(R.id.courseposition_gridviewitem_areatv);
				holder.typetv = (TextView) view.findViewById(R.id.courseposition_gridviewitem_typetv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.positiontv.setText(list.get(position).getPosition_name());
			holder.salarytv.setText(list.get(position).getSlary());
			holder.areatv.setText(list.get(position).getArea());
			// The full-time type gets its own badge background; any other type, including null,
			// uses the other one.
			if("全职".equals(list.get(position).getJob_type())){
				holder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
			}else{
				holder.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
			}
			holder.typetv.setText(list.get(position).getJob_type());
			return view;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent, then reloads the course so the page reflects
		// purchases or course-list changes made on other screens.
		MobclickAgent.onResume(this);
		requserCourseObject();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume so the session length is recorded.
		MobclickAgent.onPause(this);
	}
}
