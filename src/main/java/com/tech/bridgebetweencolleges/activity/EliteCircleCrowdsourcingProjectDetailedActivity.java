/*
 * Shows one crowdsourcing project's details and its paged list of applications, and lets the user
 * apply, bookmark the project, or share it by WeChat, Weibo or email. onCreate calls initView,
 * which fires requestObject at once; its xUtils GET callback passes the JSON to parseJson, which
 * fills the header, splits the intro HTML into text and image views, and hands the application
 * list to a CrowdsourcingProjectAdapter. The footer "more" view raises page and calls
 * requestPageObject, whose parsePageJson appends to the same list and rolls page back on any
 * failure. The url, title and bitmap fields are filled while parsing and by requestBitmap, then
 * read by the share paths, which fall back to a fixed site address and the logo resource when they
 * are empty. When the apply screen sets its static success flag, onWindowFocusChanged reloads the
 * data without rebuilding the intro.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tech.bridgebetweencolleges.adapter.CrowdsourcingProjectAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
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
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 精英圈众包项目详情
 * 
 */
public class EliteCircleCrowdsourcingProjectDetailedActivity extends Activity implements OnClickListener, IWeiboHandler.Response{
	private ImageView backiv,hostiv,weixiniv,weixinfriendiv,xinweiboiv,emailiv,closeiv,collectioniv;
	private TextView titletv,typetv,scoretv,replytv,hostnametv,hosttimetv,errortv,
	nodatetv,moretv;
	private LinearLayout contentlayouts;
	private RelativeLayout layout,replylayout,contentlayout,sharelayout,collectionlayout;
	private ListViewForScrollView listview;
	private ScrollView sv;
	
	/**
	 * options is used for the poster's avatar and has a loading stub; optionss is used for images
	 * inside the intro and has no stub, only an empty-URI and failure background.
	 */
	private DisplayImageOptions options,optionss;
	private ToastUtils toast;
	/**
	 * Single backing list shared by parseJson, parsePageJson and every adapter built from it, so
	 * clearing or appending here changes what the list view shows.
	 */
	private List<Forum> list;
	private String uid,pid,html,member_id,title,store;
	/**
	 * Current application page: requestObject resets it to 1, the "more" click raises it before
	 * requestPageObject, and each failure path lowers it again so the next tap asks for the same
	 * page.
	 */
	private Integer page = 1;
	/**
	 * Set from the server's is_author field in parseJson; it starts as "0" until the first
	 * successful load.
	 */
	public String is_author = "0";
	private CrowdsourcingProjectAdapter adapter;
	/**
	 * Static copy of the reply count from the last parseJson run, so it outlives this instance.
	 */
	public static String reply = "";
	/**
	 * Poster avatar downloaded by requestBitmap and used as the share thumbnail for WeChat and
	 * Weibo; when it is still null at share time, the logo resource is decoded into it instead,
	 * and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	
	private IWXAPI wxApi;
	
	/**
	 * Default error text; parseJson and parsePageJson overwrite it with the server's "main"
	 * message when the response has error set to true.
	 */
	private String errors = StringUtils.getErrorString();
	public PopupWindow shareppw;
	
	/**
	 * Project link from the last parsed response; it is null before that, and every share path
	 * then uses the site's home address instead.
	 */
	private String url;
	
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI  mWeiboShareAPI;
	private  Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	
	/**
	 * befornum and afternum hold the list size before and after one page load; their difference is
	 * the count shown in the "loaded N" toast.
	 */
	private int befornum = 0;
	private int afternum = 0;
	/**
	 * Each request kind (detail, page, collection) has its own error flag and result string, so
	 * one request's callback cannot overwrite another's.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	
	private String lresult1 = null,lresult2 = null,lresult3 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclecrowdsourcingprojectdetailed);
		
		initView();
		// The share API, stored token, auth info and SSO handler must all exist before any
		// share-popup click, because the Weibo case reads mAccessToken and uses mSsoHandler
		// directly.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mWeiboShareAPI.registerApp();
		
		// When the activity is recreated from saved state, the launching intent is passed to the
		// Weibo API so a share result that arrived with it still reaches onResponse.
		if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
	}
	
	public void initView(){
		toast = new ToastUtils(this);
		// The project id from the launching intent; every request and the apply screen use it.
		pid = getIntent().getStringExtra("pid");
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// Initialize ImageLoader with configuration.
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_avatar_loading)			 // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.videos_defaulthost)	 // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.videos_defaulthost)			 // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)									 // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)										 // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(this);
		// Initialize ImageLoader with configuration.
		BridgeApplication.imageLoader.init(configurationss);
		optionss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.today_default_bg)	 // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.today_default_bg)			 // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)									 // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)										 // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		errortv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_errortv);
		layout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_showlayout);
		sv = (ScrollView) findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_contentlayout);
		// Starts the scroll view at the top so the header is visible first.
		sv.smoothScrollTo(0,0);
		backiv = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_backiv);
		backiv.setOnClickListener(this);
		titletv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_titletv);
		typetv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_typetv);
		scoretv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_readtv);
		replytv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_title_replytv);
		
		hostiv = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_hostiv);
		hostiv.setOnClickListener(this);
		hostnametv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_hostnametv);
		hosttimetv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_hosttimetv);
		
		contentlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_showcontentlayout);
		contentlayouts = (LinearLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_contentlinearlayout);
		
		listview = (ListViewForScrollView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_listview);
		LayoutInflater lif =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    // The footer is inflated against the list for its layout params but not attached (false),
	    // because addFooterView attaches it.
	    View bottomView = lif.inflate(R.layout.more, listview, false);
	    listview.addFooterView(bottomView);
	    moretv = (TextView) bottomView.findViewById(R.id.moretv);
	    moretv.setOnClickListener(this);
	    
	    nodatetv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_nodatetv);
	    
	    list = new ArrayList<Forum>();
	    
	    replylayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_replylayout);
	    replylayout.setOnClickListener(this);
	    sharelayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_sharelayout);
	    sharelayout.setOnClickListener(this);
	    collectionlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_collectionlayout);
	    collectioniv = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_collectioniv);
	    collectionlayout.setOnClickListener(this);
	    
	    // The "default" type makes parseJson build the intro views; later reloads pass "other" to
	    // skip that.
	    requestObject("default");
	}
	
	@Override
	public void onClick(View arg0) {
		// Views in the share popup also use this activity as their listener, so their ids are
		// handled here alongside the screen's own buttons.
		switch(arg0.getId()){
		case R.id.activity_elitecirclecrowdsourcingprojectdetailed_backiv:
			finish();
			// Plays this screen's exit animation instead of the default one.
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailed_hostiv:
			// Never opens a space: a non-empty member id only changes the toast text from a
			// generic failure to a notice that enterprise users cannot view spaces.
			if(!"".equals(member_id) && !"null".equals(member_id) && member_id != null){
				toast.showToast("企业用户不可查看空间");
			}else{
				toast.showToast("查看空间失败");
			}
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailed_replylayout:
			// Applying needs a logged-in user; otherwise the login screen opens by class name and
			// nothing is applied.
			if(BridgeApplication.isLoginState()){
				Intent intent = new Intent(this,EliteCircleCrowdsourcingProjectDetailedApplyActivity.class);
				intent.putExtra("pid", pid);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
			}else{
				Intent intents = new Intent();
				intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intents);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailed_sharelayout:
			// Builds or resets the popup, then shows it centered at the bottom of the root layout.
			getSharePopupWindowInstance();
			shareppw.showAtLocation((View) findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailed_layoutssddff), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailed_collectionlayout:
			if(BridgeApplication.isLoginState()){
				requsetCollectionObject();
			}else{
				Intent intents = new Intent();
				intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intents);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		case R.id.moretv:
			// The page number is raised before the request so requestPageObject sends the next
			// page; both failure paths undo this.
			page = page + 1;
			moretv.setText("更多申请加载中...");
			requestPageObject();
			dismissPPW();
			break;
		case R.id.sharepppopupview_closeiv:
			dismissPPW();
			break;
		case R.id.sharepppopupview_pengyouquaniv:
			// Flag 1 shares to the WeChat timeline and flag 0 to a chat session; without the
			// client installed only a toast is shown.
			boolean b2 = wxApi.isWXAppInstalled();
			if(!b2){
				toast.showToast("还未安装微信客户端");
			}else{
				wechatShare(1);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weixiniv:
			boolean b1 = wxApi.isWXAppInstalled();
			if(!b1){
				toast.showToast("还未安装微信客户端");
			}else{
				wechatShare(0);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weiboiv:
			// With a stored token the share goes out, through the web flow when the Weibo client
			// is missing and through the client otherwise; without one, only authorization runs,
			// and AuthListener just saves the token, so the user must tap share again.
			String access_token = mAccessToken.getToken();
			if(!"".equals(access_token) && !"null".equals(access_token) && access_token != null){
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if(!isInstalledWeibo){
					sendMessage("web", true, true, false, false, false, false);
					dismissPPW();
				}else{
					sendMessage("客户端", true, true, false, false, false, false);
					dismissPPW();
				}
			}else{
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if(!isInstalledWeibo){
					mSsoHandler.authorizeWeb(new AuthListener());
				}else{
					mSsoHandler.authorize(new AuthListener());
				}
			}
			
			dismissPPW();
			break;
		case R.id.sharepppopupview_emaiiv:
			// Opens a mail chooser with a fixed subject and a body that holds the project link, or
			// the site address when no link was parsed.
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			String[] add = {""};
			String sub = "知行众包项目";
			String con;
			if(!"".equals(url) && !"null".equals(url) && url != null){
				con = "我在知行众包项目发现了一个不错的项目推荐给你！\n"+"项目链接："+url;
			}else{
				con = "我在知行众包项目发现了一个不错的项目推荐给你！"+"\n"+"项目链接："+"http://www.campus-bridge.example/";
			}
			it.putExtra(android.content.Intent.EXTRA_EMAIL, add);
			it.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
			it.putExtra(android.content.Intent.EXTRA_TEXT, con);
			startActivity(Intent.createChooser(it, "选择邮箱工具"));
			dismissPPW();
			break;
		}
	}
	
	
	/**
	 * Hides the content and shows a loading text, then runs the GET on a new thread; the result is
	 * handled in parseJson with the given type.
	 */
	public void requestObject(String type){
		layout.setVisibility(View.GONE);
		errortv.setVisibility(View.VISIBLE);
		errortv.setText("数据加载中...");
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				// The page is reset inside the thread, so a full reload always asks for page 1
				// whatever the "more" button had reached.
				page = 1;
				String urlss = Bridge_URL.BASE_URL+"NewVerSelite/eitemDetail.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid",uid);
				params.addQueryStringParameter("pid",pid);
				params.addQueryStringParameter("page",page.toString());
				// 清除上一次请求的结果
				hasError1 = false;
				lresult1 = null;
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

					// onFinished runs after success, error or cancel; a cancelled call leaves the
					// result null and the flag false, so it falls into the failure text.
					@Override
					public void onFinished() {
						if(!hasError1 && lresult1 != null){
							parseJson(lresult1,type);
						} else {
							layout.setVisibility(View.GONE);
							errortv.setVisibility(View.VISIBLE);
							errortv.setText(StringUtils.getFailureString());
						}
					}
				});
			}

		}.start();
	}
	
	/**
	 * 解析
	 * @param context
	 */
	public void parseJson(String context ,String type){
		// Shows the content area before parsing; the error branch at the end hides it again if the
		// server reports an error.
		layout.setVisibility(View.VISIBLE);
		errortv.setVisibility(View.GONE);
		// Emptying the shared list makes a full reload replace the applications instead of
		// appending to them.
		list.removeAll(list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// error starts as false, so if any getString or getBoolean throws, the code after the
			// catch still takes the list branch and shows the entries added before the exception,
			// or the empty-list text.
			error = object.getBoolean("error");
			
			if(!error){
				errortv.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				
				JSONObject ob = object.getJSONObject("main");
				titletv.setText(ob.getString("title"));
				title = ob.getString("title");
				typetv.setText(ob.getString("type"));
				scoretv.setText(ob.getString("price"));
				replytv.setText(ob.getString("reply_num"));
				reply = ob.getString("reply_num");
				is_author = ob.getString("is_author");
				member_id = ob.getString("member_id");
				url = ob.getString("url");
				String path = ob.getString("avatar");
				// A usable avatar is both displayed and downloaded again on its own thread so it
				// can serve as the share thumbnail.
				if(path != null && !"".equals(path) && !"null".equals(path)){
					BridgeApplication.imageLoader.displayImage(path, hostiv, options, new AnimateFirstDisplayListener());
					requestBitmap(path);
				}else{
					hostiv.setImageResource(R.drawable.videos_defaulthost);
				}
				store = ob.getString("store");
				// Only "1" shows the filled heart; any other value shows the empty one.
				if("1".equals(store)){
					collectioniv.setBackgroundResource(R.drawable.love_p);
				}else{
					collectioniv.setBackgroundResource(R.drawable.love_d);
				}
				String name = ob.getString("uname");
				if(!"".equals(name) && !"null".equals(name) && name != null){
					hostnametv.setText(name);
				}else{
					hostnametv.setText("雇主名未填写");
				}
				hosttimetv.setText(ob.getString("c_time"));
				// Intro views are only appended to contentlayouts and never removed, so building
				// them only for "default" keeps a reload from showing the intro twice.
				if("default".equals(type)){
					html = ob.getString("intro");
					if(!"".equals(html) && !"null".equals(html) && html != null){
						contentlayout.setVisibility(View.VISIBLE);
						// The pattern matches one whole img tag, lazily, up to its closing angle
						// bracket.
						Pattern pat = Pattern.compile("<img.*?src\\s*=\\s*(.*?)[^>]*?>");
						Matcher matcher = pat.matcher(html);
						// 用分隔标记包住每个图片标签，再按标记拆分成文字和图片片段
						while (matcher.find()) {
							// Each tag is wrapped in the marker so the split keeps it as its own
							// piece: "abc<img src=a.jpg>def" becomes "abc", "<img src=a.jpg>" and
							// "def".
							html = html.replace(matcher.group(0), "CONTENTSPLITMARK" + matcher.group(0) + "CONTENTSPLITMARK");
						}
						String[] strs = html.split("CONTENTSPLITMARK");
						for (int i = 0; i < strs.length; i++) {
							ImageView iv = null; TextView tv = null;
							// Pieces that start with an img tag become images; every other piece
							// becomes text.
							if (strs[i].startsWith("<img")) {
								String imgpathstr = StringUtils.getImgStr(strs[i]);
								if(!"".equals(imgpathstr) && !"null".equals(imgpathstr) && imgpathstr != null){
									// A relative source is prefixed with the site host, so
									// "/up/a.jpg" turns into an absolute URL on that host; http
									// and https sources are kept as they are.
									if(!imgpathstr.startsWith("http://") && !imgpathstr.startsWith("https://")){
										imgpathstr = "http://www.campus-bridge.example" + imgpathstr;
									}
									// A final copy is needed for the click listener, which opens
									// the large-image screen with this path and the project title.
									final String pathss = imgpathstr;
									iv = new ImageView(this);
									BridgeApplication.imageLoader.displayImage(imgpathstr, iv, optionss, new AnimateFirstDisplayListeners());
									iv.setScaleType(ScaleType.FIT_START);
									iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));
									iv.setPadding(10, 10, 10, 10);
									iv.setAdjustViewBounds(true);
									iv.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(EliteCircleCrowdsourcingProjectDetailedActivity.this,PositionCompanyBigImagesActivity.class);
											intent.putExtra("path", pathss);
											intent.putExtra("introduction",title);
											startActivity(intent);
											overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
										}
									});
								}
							} else {
								String textviewstr = strs[i];
								if(!"".equals(textviewstr) && !"null".equals(textviewstr) && textviewstr != null){
									// Tags are stripped from the text piece, and a piece that is
									// empty afterwards adds no view.
									String content = StringUtils.RemoveHtml(textviewstr);
									if(!"".equals(content) && !"null".equals(content) && content != null){
										tv = new TextView(this);
										tv.setText(content);
										tv.setPadding(10, 10, 10, 10);
										tv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
										tv.setTextSize(13);
									}
								}
							}
							// Each piece yields at most one view, and the pieces are added in
							// order, so text and images keep their order from the HTML.
							if (tv != null) {
								contentlayouts.addView(tv);
							}
							if (iv != null) {
								contentlayouts.addView(iv);
							}
						}
					}else{
						contentlayout.setVisibility(View.GONE);
					}
					
				}

				// Each apply entry becomes a Forum; a missing key throws and ends the loop,
				// keeping the entries added so far.
				JSONArray array = object.getJSONArray("apply");
				for(int i=0;i<array.length();i++){
					JSONObject obss = (JSONObject)array.opt(i);
					Forum f = new Forum();
					f.setMember_id(obss.getString("member_id"));
					f.setTitle(obss.getString("body"));
					f.setZan(obss.getString("praise"));
					f.setDiscuss(obss.getString("discuss"));
					f.setName(obss.getString("nick_name"));
					f.setId(obss.getString("id"));
					f.setIs_take(obss.getString("is_take"));
					f.setIs_cover(obss.getString("is_cover"));
					f.setTime(obss.getString("c_time"));
					f.setPicpath(obss.getString("avatar"));
					
					list.add(f);
				}
				
			}else{
				errors = object.getString("main");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A new adapter is built on every load rather than notifying the old one.
		if(!error){
			if(list.size() > 0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				adapter = new CrowdsourcingProjectAdapter(this,this,list,pid);
				listview.setAdapter(adapter);
			}else{
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("申请记录暂为空");
			}
		}else{
			errortv.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			errortv.setText(errors);
		}
		
	}

	
	/**
	 * Unlike requestObject, the page is not reset, so the value raised by the "more" click is
	 * sent.
	 */
	public void requestPageObject(){
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerSelite/eitemDetail.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid",uid);
				params.addQueryStringParameter("pid",pid);
				params.addQueryStringParameter("page",page.toString());
				// 清除上一次请求的结果
				hasError2 = false;
				lresult2 = null;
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
						if(!hasError2 && lresult2 != null){
							parsePageJson(lresult2);
						} else {
							// A network failure lowers the page and restores the button text,
							// leaving the list unchanged.
							page = page - 1;
							toast.showToast(StringUtils.getFailureString());
							moretv.setText("加载更多");
						}
					}
				});
			}

		}.start();
	}
	
	/**
	 * 解析
	 * @param context
	 */
	public void parsePageJson(String context){
		moretv.setText("加载更多");
		// Records the size before appending so a failed parse can remove only this page's entries.
		befornum = list.size();
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			
			if(!error){
				errortv.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				
				JSONArray array = object.getJSONArray("apply");
				for(int i=0;i<array.length();i++){
					JSONObject obss = (JSONObject)array.opt(i);
					Forum f = new Forum();
					f.setMember_id(obss.getString("member_id"));
					f.setTitle(obss.getString("body"));
					f.setZan(obss.getString("praise"));
					f.setDiscuss(obss.getString("discuss"));
					f.setName(obss.getString("nick_name"));
					f.setId(obss.getString("id"));
					f.setIs_take(obss.getString("is_take"));
					f.setIs_cover(obss.getString("is_cover"));
					f.setTime(obss.getString("c_time"));
					f.setPicpath(obss.getString("avatar"));
					list.add(f);
				}
				
			}else{
				errors = object.getString("main");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Drops the entries added in this pass: with 10 before and 3 parsed before an
			// exception, indices 10 to 12 are cleared and the list is back to 10.
			list.subList(befornum, list.size()).clear();
			page = page - 1;
			toast.showToast(StringUtils.getFailureString());
			return;
		}
		
		if(!error){
			if(list.size() > 0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				adapter = new CrowdsourcingProjectAdapter(EliteCircleCrowdsourcingProjectDetailedActivity.this,EliteCircleCrowdsourcingProjectDetailedActivity.this,list,pid);
				listview.setAdapter(adapter);
			}else{
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("申请记录暂为空");
			}
		}else{
			// A server-side error adds nothing, so only the page is rolled back and the server's
			// message is shown.
			page = page - 1;
			toast.showToast(errors);
			return;
		}
		
		afternum = list.size();
		
		// With 10 entries before and 20 after, the toast reports 10 new applications; an empty
		// page reports that there are none.
		if(afternum - befornum > 0){
			toast.showToast("成功加载"+(afternum - befornum)+"条新申请");
		} else {
			toast.showToast("暂时没有新申请了");
		}
	}
	/**
	 * Builds a web-page message pointing at the project link or the site address, with the avatar
	 * or logo as thumbnail, and sends it to the scene chosen by flag.
	 */
	private void wechatShare(int flag){
		WXWebpageObject webpage = new WXWebpageObject();
		if(!"".equals(url) && !"null".equals(url) && url != null){
			webpage.webpageUrl = url;
		}else{
			webpage.webpageUrl = "http://www.campus-bridge.example/";
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "知行众包项目";
		msg.description = "我在知行众包项目发现了一个不错的项目！";
		if(bitmap == null){
			// If the avatar download has not finished or never ran, the logo is decoded once and
			// stored in bitmap, so later shares reuse it.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
		}
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	
	/**
	 * Downloads the avatar on a background thread into bitmap; shares made before it finishes use
	 * the logo instead.
	 */
	public void requestBitmap(final String pathss){
		new Thread(){
			public void run() {
				if(pathss != null && !"".equals(pathss) && !"null".equals(pathss)){
					URL url = null;
					try {
						// A malformed address leaves url null, so no stream is opened.
						url = new URL(pathss);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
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
	 * Fades each avatar in for 500 ms the first time its URI loads; the list is static, so a URI
	 * already shown in this process appears without the fade.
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
			super.onLoadingFailed(imageUri, view, failReason);
			// On failure the avatar default is set as the background of the image view.
			ImageView img = (ImageView) view;
			img.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * Same first-display fade as the avatar listener, but used for intro images, with the intro
	 * default image as the failure background.
	 */
	private static class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {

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
			ImageView img = (ImageView) view;
			img.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResponse(BaseResponse arg0) {
		// errCode 0, 1 and 2 show success, cancel and failure toasts; any other code shows
		// nothing.
		switch(arg0.errCode){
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
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse(BaseResponse)}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	
	/**
	 * Only stores the token produced by authorization; it starts no share, so the share button has
	 * to be tapped again.
	 */
	public class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {  
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A session that is not valid saves nothing, and any "code" value from the bundle is
            // appended to the failure toast.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(EliteCircleCrowdsourcingProjectDetailedActivity.this, mAccessToken);
                toast.showToast("保存Token成功");
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code");
                String message = "保存Token失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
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
	
    /**
     * 发送一条消息到微博。
     * 
     */
    private void sendMessage(String type,boolean hasText, boolean hasImage,boolean hasWebpage, boolean hasMusic, boolean hasVideo,
            boolean hasVoice) {
        
    	// Client sharing needs a client that supports the SDK API; at or above the version named
    	// in sendSingleMessage's note, text and image go together, below it only one object is
    	// sent. The "web" type always uses the multi-message path, and any other type sends
    	// nothing.
    	if("客户端".equals(type)){
    		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
    			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
    			if (supportApi >= 10351) {
    				sendMultiMessage(type,hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
    			} else {
    				sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
    			}
    		} else {
    			toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
    		}
    	}else{
    		if("web".equals(type)){
    			sendMultiMessage(type,hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
    		}
    	}
        
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMessage}
     */
    private void sendMultiMessage(String type,boolean hasText, boolean hasImage,boolean hasWebpage, boolean hasMusic, boolean hasVideo,
            boolean hasVoice) {
        
        
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Only the text and image flags are read here; the webpage, music, video and voice flags
        // have no effect.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        
        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }
        
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    	// 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // The client path just launches the client; the web path sends through the SDK's web flow
        // with the stored token.
        if("客户端".equals(type)){
    		// 3. 发送请求消息到微博，唤起微博分享界面
        	mWeiboShareAPI.sendRequest(this, request);
    	}else{
    		if("web".equals(type)){
    			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
    					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    			// The token is read fresh from storage and stays an empty string when none is
    			// stored; a token produced by this flow is saved in onComplete.
    			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
    			String token = "";
    			if (accessToken != null) {
    			    token = accessToken.getToken();
    			}
    			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
    			    
    			    @Override
    			    public void onWeiboException( WeiboException arg0 ) {
    			    }
    			    
    			    @Override
    			    public void onComplete( Bundle bundle ) {
    			        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
    			        AccessTokenKeeper.writeAccessToken(EliteCircleCrowdsourcingProjectDetailedActivity.this.getApplicationContext(), newToken);
    			    }
    			    
    			    @Override
    			    public void onCancel() {
    			    }
    			});
    		}
    	}
        
        
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage,
            boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
        
        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
        // The single message has one media slot, so when both flags are true, as in the share
        // click, the image replaces the text and only the image is sent.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
    	// 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
		// 3. 发送请求消息到微博，唤起微博分享界面
    	mWeiboShareAPI.sendRequest(this, request);
    }
    
    
    /**
     * 获取分享的文本。
     * 
     * @return 分享的文本。
     */
    private String getSharedText() {
        String text;
        // Uses the parsed project link, or the site address when no link has been parsed.
        if(!"".equals(url) && !"null".equals(url) && url != null){
    		text = "我在知行众包项目发现了一个不错的项目！"+"\n"+url;
    	}else{
    		text = "我在知行众包项目发现了一个不错的项目！"+"\n"+"http://www.campus-bridge.example/";
    	}
        return text;
    }
    
    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }
    
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
    	ImageObject imageObject = new ImageObject();
    	// Same logo fallback as wechatShare, stored in bitmap so later shares reuse it.
    	if(bitmap == null){
    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
    	}
		imageObject.setImageObject(bitmap);
        return imageObject;
    }
    
    /**
	 * 创建PopupWindow的实例
	 */
	public void getSharePopupWindowInstance() {
		// The first call builds the popup; later calls dismiss the existing one and return, and
		// the caller's showAtLocation then shows it again.
		if (null != shareppw) {
			shareppw.dismiss();
			return;
		} else {
			initSharePopuptWindow();
		}
	}
	
	/**
	 * 创建PopupWindow
	 */
	public void initSharePopuptWindow() {
		View view = View.inflate(this, R.layout.sharepppopupview, null);
		closeiv = (ImageView)view.findViewById(R.id.sharepppopupview_closeiv);
		weixiniv = (ImageView)view.findViewById(R.id.sharepppopupview_weixiniv);
		weixinfriendiv = (ImageView)view.findViewById(R.id.sharepppopupview_pengyouquaniv);
		xinweiboiv = (ImageView)view.findViewById(R.id.sharepppopupview_weiboiv);
		emailiv = (ImageView)view.findViewById(R.id.sharepppopupview_emaiiv);
		
		// The popup's icons use this activity as their listener, so their clicks go to onClick's
		// share cases.
		closeiv.setOnClickListener(this);
		weixiniv.setOnClickListener(this);
		weixinfriendiv.setOnClickListener(this);
		xinweiboiv.setOnClickListener(this);
		emailiv.setOnClickListener(this);

		shareppw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		shareppw.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		shareppw.setOutsideTouchable(true);

		shareppw.setAnimationStyle(R.style.AnimBottom);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// This replaces the earlier background drawable; a background is still set, so touching
		// outside still dismisses the popup.
		shareppw.setBackgroundDrawable(dw);

	}

	/**
	 * shareppw stays null until the first share tap, which is why every caller goes through this
	 * null check.
	 */
	public void dismissPPW() {
		if (null != shareppw) {
			shareppw.dismiss();
		}
	}
	
	
	/**
	 * Sends the bookmark request with a fixed type of "2"; the local url here shadows the field,
	 * so the project link is not changed.
	 */
	public void requsetCollectionObject(){
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL+"NewVerSelite/eliteStore.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid",uid);
				params.addQueryStringParameter("pid",pid);
				params.addQueryStringParameter("type","2");
				// 清除上一次请求的结果
				hasError3 = false;
				lresult3 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {

							@Override
							public void onSuccess(String result) {
								lresult3 = result;
							}
							
							
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								hasError3 = true;
							}

							@Override
							public void onCancelled(CancelledException cex) {
							}

							@Override
							public void onFinished() {
								// As in the other requests, a cancelled call ends in the failure
								// toast because the result stays null.
								if(!hasError3 && lresult3 != null){
									parseCollectionObject(lresult3);
								} else {
									toast.showToast(StringUtils.getFailureString());
								}
							}
						});
			}
		}.start();
	}
	
	/**
	 * The heart icon follows the server's error flag, and the server's "main" message is shown
	 * either way; a missing key shows the generic failure toast and leaves the icon as it was.
	 */
	public void parseCollectionObject(String content){
		boolean error = false;
		try {
			JSONObject object = new JSONObject(content);
			error = object.getBoolean("error");
			String msg = object.getString("main");
			if(!error){
				collectioniv.setBackgroundResource(R.drawable.love_p);
			}else{
				collectioniv.setBackgroundResource(R.drawable.love_d);
			}
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealt = false;
		// The back key does the same as the back icon and is consumed, so the default back
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
			dealt = true;
		}
		if (!dealt) {
			return super.onKeyDown(keyCode, event);
		} else {
			return dealt;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can track time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The apply screen raises its static success flag; the reload uses "other" so the intro is
		// not added again, and the flag is cleared so it runs only once per successful apply.
		if(hasFocus && EliteCircleCrowdsourcingProjectDetailedApplyActivity.issuccess){
			page = 1;
			list.removeAll(list);
			requestObject("other");
			EliteCircleCrowdsourcingProjectDetailedApplyActivity.issuccess = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPPW();
		// After recycling, bitmap must not be drawn or shared again.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
