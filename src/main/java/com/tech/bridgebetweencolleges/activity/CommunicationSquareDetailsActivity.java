/*
 * Shows one forum post in full: its header, an avatar, a body that mixes text and images, and a
 * paged list of replies. From this screen a reader can reply, report a reply, bookmark the post,
 * and share it through WeChat, Weibo or email. requestObject, requestPageObject and
 * requestCollectionObject each start a thread that sends an asynchronous xUtils GET request. The
 * xUtils callbacks keep the result and an error flag in fields, and onFinished hands the text to
 * parseJson, parsePageJson or parseCollectionJson. Those parsers fill the shared reply list and
 * update the views. The share paths read state that parseJson stores earlier (url, name and the
 * avatar bitmap), and they fall back to fixed text and a bundled logo when that state is missing.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CommunicationSquareReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.CommunicationSquareReportDialog;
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
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("HandlerLeak")
public class CommunicationSquareDetailsActivity extends Activity implements OnClickListener,IWeiboHandler.Response
{
	/**
	 * Set from reply_num each time parseJson succeeds; it is static, so any class can read the
	 * current post's reply count without a reference to this activity.
	 */
	public static String reply="";
	/**
	 * Static flag checked in onWindowFocusChanged: when it is true and the window regains focus,
	 * the post and its replies are reloaded and the flag is cleared. onDestroy also clears it.
	 */
	public static boolean ReplyDialog=false;
	/**
	 * Thread id taken from the launching intent; it is sent as the "tid" query parameter on every
	 * post detail request.
	 */
	private String tid;
	/**
	 * Post id taken from the launching intent; it is sent on detail requests, used as "pid" when
	 * bookmarking, and passed to the reply and report dialogs.
	 */
	private String rid;
	/**
	 * Id of the reply being answered, set from Forum.getId() when a row's reply button is tapped.
	 */
	private String pid;
	private String uid;
	/**
	 * One-based reply page. requestObject and onWindowFocusChanged reset it to 1, the load-more
	 * footer increments it, and a failed page request decrements it again.
	 */
	private Integer page=1;
	
	private ImageView backiv;
	
	private TextView titletv;
	private TextView typetv;
	private TextView readtv;
	private TextView replytv;
	private TextView nodatetv;
	private ImageView hostiv;
	private TextView hostnametv;
	private TextView hosttimetv;
	private LinearLayout contentlayout;
	private ListViewForScrollView listview;
	private RelativeLayout replylayout;
	private RelativeLayout sharelayout;
	private RelativeLayout collectionlayout;
	private ImageView collectioniv;
	
	private IWXAPI wxApi;
	private ImageView closeiv;
	private ImageView weixiniv;
	private ImageView weixinfriendiv;
	private ImageView xinweiboiv;
	private ImageView emailiv;
	
	private TextView errortv;
	private RelativeLayout layout;
	private String url;
	
	private CommunicationSquareReplyDialog replydialog;
	private CommunicationSquareReportDialog reportdialog;
	
	/**
	 * Three option sets for the image loader: options is for the post author's avatar and shows a
	 * loading stub, optionss is for reply avatars and has no stub, and optionsss is for images in
	 * the body and falls back to a different default drawable.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionss;
	private DisplayImageOptions optionsss;
	private ToastUtils toast;
	/**
	 * Bookmark state from the server; "1" selects the filled heart icon and any other value
	 * selects the empty one.
	 */
	private String store;
	
	/**
	 * Raw body HTML. parseJson rewrites it in place, wrapping each img tag in split markers before
	 * cutting it into pieces.
	 */
	private String html;
	/**
	 * Share thumbnail. requestBitmap fills it from the author's avatar on a background thread;
	 * wechatShare and getImageObj replace null with the logo resource, and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	private ScrollView sv;
	
	/**
	 * Created lazily by initSharePopuptWindow and reused afterwards; dismissPPW checks it for null
	 * because it does not exist until the share button is first tapped.
	 */
	public PopupWindow shareppw;
	/**
	 * Text shown in errortv when a load fails. It starts as the generic error string, and the
	 * server's "main" message replaces it when the response has error set to true.
	 */
	private String errors=StringUtils.getErrorString();
	private TextView moretv;
	private String member_id;
	/**
	 * Replaced by a new adapter over the same list after every successful load, so the adapter and
	 * the activity always share one list instance.
	 */
	private CommentAdapter adapter;
	private List<Forum> list;
	
	/**
	 * Post title, kept after parsing for the share text and for the caption of the full-size image
	 * screen.
	 */
	private String name;
	
	/**
	 * Reply count before and after a page load; parsePageJson subtracts them to report how many
	 * new replies arrived.
	 */
	private int befornum=0;
	private int afternum=0;
	
	/**
	 * Error flag and result text, one pair for each request kind: 1 for the full post, 2 for reply
	 * pages, 3 for bookmarking. Each request clears its pair before sending, and its onFinished
	 * reads the pair.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	
	/** 微博 Web 授权类，提供登陆等功能  */
    private AuthInfo mAuthInfo;
	
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;
    
    /**
     * Weibo token read from storage in onCreate and replaced by AuthListener after authorization;
     * the Weibo share branch of onClick checks it to choose between authorizing and sharing.
     */
    private Oauth2AccessToken mAccessToken;
    
    /** 微博分享的接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI;

	/**
	 * Weibo objects are created after initView. A saved instance state means the activity was
	 * recreated, possibly while the Weibo client was returning, so the share response in the
	 * current intent is handled at that point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicationsquaredetails);
		
		initView();
		// 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
        // May hold an empty token if none was ever saved; the share branch treats an empty or
        // "null" token as a request to authorize first.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        
		// 注册第三方应用到新浪微博客户端中，注册成功后该应用将显示在微博的应用列表中
        mWeiboShareAPI.registerApp();
        
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
		
	}
	/**加载组件**/
	public void initView()
	{
		// tid and rid must be read before requestObject runs at the end of this method, because
		// the request sends both of them.
		Intent intent=getIntent();
		tid=intent.getStringExtra("tid");
		rid=intent.getStringExtra("rid");

		//通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		//将应用的appId注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		/**ImageLoader**/
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(CommunicationSquareDetailsActivity.this);
		// Each options builder is preceded by an init call with a default configuration. Only the
		// options objects differ: they control the stub, empty and failure images and the caching
		// for each kind of picture.
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_avatar_loading)
		.showImageForEmptyUri(R.drawable.videos_defaulthost)
		.showImageOnFail(R.drawable.videos_defaulthost)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(CommunicationSquareDetailsActivity.this);
		BridgeApplication.imageLoader.init(configurationss);
		optionss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.videos_defaulthost)
		.showImageOnFail(R.drawable.videos_defaulthost)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		
		ImageLoaderConfiguration configurationsss = ImageLoaderConfiguration.createDefault(CommunicationSquareDetailsActivity.this);
		BridgeApplication.imageLoader.init(configurationsss);
		optionsss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.today_default_bg)
		.showImageOnFail(R.drawable.today_default_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		

		
		toast=new ToastUtils(this);
		
		errortv=(TextView) findViewById(R.id.activity_communicationsquaredetails_errortv);
		layout=(RelativeLayout) findViewById(R.id.activity_communicationsquaredetails_showlayout);
		
		// The scroll view starts at the top so that the header is visible and not the embedded
		// reply list.
		sv=(ScrollView) findViewById(R.id.activity_communicationsquaredetails_contentlayout);
		sv.smoothScrollTo(0, 0);
		
		backiv=(ImageView) findViewById(R.id.activity_communicationsquaredetails_backiv);
		backiv.setOnClickListener(this);
		
		titletv=(TextView) findViewById(R.id.activity_communicationsquaredetails_titletv);
		typetv=(TextView) findViewById(R.id.activity_communicationsquaredetails_title_typetv);
		readtv=(TextView) findViewById(R.id.activity_communicationsquaredetails_title_readtv);
		replytv=(TextView) findViewById(R.id.activity_communicationsquaredetails_title_replytv);
		
		hostiv=(ImageView) findViewById(R.id.activity_communicationsquaredetails_hostiv);
	    hostiv.setOnClickListener(this);
		
		hostnametv=(TextView) findViewById(R.id.activity_communicationsquaredetails_hostnametv);
		hosttimetv=(TextView) findViewById(R.id.activity_communicationsquaredetails_hosttimetv);
		
        contentlayout=(LinearLayout) findViewById(R.id.activity_communicationsquaredetails_contentlinearlayout);
        
		listview=(ListViewForScrollView) findViewById(R.id.activity_communicationsquaredetails_replylistview);
		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout is attached as a footer, not a header, so that its text works as the
		// "load more" control under the last reply.
		View bottomView = lif.inflate(R.layout.communicationsquare_header, listview,false);
		listview.addFooterView(bottomView);
		
		moretv=(TextView) bottomView.findViewById(R.id.communicationsquare_header_tv);
		moretv.setOnClickListener(this);
		list=new ArrayList<Forum>();
		
		nodatetv=(TextView) findViewById(R.id.activity_communicationsquaredetails_replynodatetv);
		replylayout=(RelativeLayout) findViewById(R.id.activity_communicationsquaredetails_replylayout);
		replylayout.setOnClickListener(this);
		
		sharelayout=(RelativeLayout) findViewById(R.id.activity_communicationsquaredetails_sharelayout);
		sharelayout.setOnClickListener(this);
		
		collectionlayout=(RelativeLayout) findViewById(R.id.activity_communicationsquaredetails_collectionlayout);
		collectionlayout.setOnClickListener(this);
		
		collectioniv=(ImageView) findViewById(R.id.activity_communicationsquaredetails_collectioniv);	
		
		requestObject("default");
	}

	/**事件监听**/
	public void onClick(View arg0)
	{
		// Dispatches taps for the main screen, the reply-list footer and the share popup, because
		// all of them register this activity as their listener.
		switch(arg0.getId())
		{
	        case R.id.activity_communicationsquaredetails_backiv:
	        	finish();
	        	this.overridePendingTransition(0, R.anim.activity_right_open);
	        	dismissPPW();
	        	break;
	        	
	        case R.id.activity_communicationsquaredetails_hostiv://进入发帖人个人空间
	        	// The literal text "null" counts as a missing id, as do null and the empty string,
	        	// so no profile screen is opened for an author the server did not identify.
	        	if("".equals(member_id)||"null".equals(member_id)||member_id==null)
	        	{
					toast.showToast("查看空间失败");
	        	}
	        	else
	        	{
	        		Intent intentss=new Intent(CommunicationSquareDetailsActivity.this,MineSpacesActivity.class);
		        	intentss.putExtra("uid",member_id);
		    		startActivity(intentss);
		    		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	        	}
	        	
	    		break;

	        // The bottom reply bar answers the post itself by passing rid, whereas a row's reply
	        // button passes that reply's pid. Users who are not logged in are sent to the login
	        // screen.
	        case R.id.activity_communicationsquaredetails_replylayout:
	        	if(BridgeApplication.isLoginState())
	        	{
	        		replydialog=new CommunicationSquareReplyDialog(CommunicationSquareDetailsActivity.this, R.style.Dialog,rid);
	                if(replydialog!=null)
	                {
	                	replydialog.show();
	                }
	        	}
	        	else
	    		{
	    			Intent intent=new Intent();
	    			intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
	    			startActivity(intent);
	    			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    		}
	        	dismissPPW();
	        	break;

	        // The popup is created on first use, or closed if it already exists, and then shown
	        // anchored at the bottom centre of the root layout.
	        case R.id.activity_communicationsquaredetails_sharelayout:
	        	getSharePopupWindowInstance();
		        shareppw.showAtLocation((View) findViewById(R.id.activity_communicationsquaredetailslayoutsssssss), 
		        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        	break;

	        // Bookmarking needs a logged-in user; the result icon is set later in
	        // parseCollectionJson.
	        case R.id.activity_communicationsquaredetails_collectionlayout:
	        	if(BridgeApplication.isLoginState())
	        	{
	        		requestCollectionObject();
	        	}
	        	else
	    		{
	    			Intent intent=new Intent();
	    			intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
	    			startActivity(intent);
	    			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    		}
	        	break;
	        	
	        // The page is incremented before the request is sent, so the request asks for the next
	        // page; on failure requestPageObject's callback undoes the increment.
	        case R.id.communicationsquare_header_tv:
	        	page++;
	        	moretv.setText("更多回复加载中...");
	        	requestPageObject();
	        	dismissPPW();
		        break;
		        
	        //PopupWindows事件监听
	        case R.id.sharepppopupview_closeiv:
	        	dismissPPW();
	        	break;
	        // Both WeChat buttons check that the client is installed first. Argument 1 posts to
	        // the timeline and 0 sends to a chat, as wechatShare maps it.
	        case R.id.sharepppopupview_pengyouquaniv://分享到微信朋友圈
	        	if(!wxApi.isWXAppInstalled())
	        	{
	        		toast.showToast("还未安装微信客户端");
	        	}
	        	else
	        	{
	        		wechatShare(1);
	        	}
	        	dismissPPW();
	        	break;
	        case R.id.sharepppopupview_weixiniv://分享到微信
	        	if(!wxApi.isWXAppInstalled())
	        	{
	        		toast.showToast("还未安装微信客户端");
	        	}
	        	else
	        	{
	        		wechatShare(0);
	        	}
	        	dismissPPW();
	        	break;
	        case R.id.sharepppopupview_weiboiv://分享到微博
	        	/**
	    		 * 分享操作*/
	        	String accessToken=mAccessToken.getToken();
	    		// With no stored token, the user is authorized instead of sharing: in the browser
	    		// when the Weibo app is missing, through SSO otherwise. AuthListener only stores
	    		// the token, so sharing needs a second tap.
	    		if("".equals(accessToken)||"null".equals(accessToken)||accessToken==null)
	    		{
	    			/**
	    			 * 授权操作*/
	    			if (!mWeiboShareAPI.isWeiboAppInstalled())
	    			{
	    	            // The result of the web flow arrives through AuthListener; the result of
	    	            // SSO comes back through onActivityResult.
	    	            mSsoHandler.authorizeWeb(new AuthListener());
	    	        }
	    	        else
	    	        {
	    	            mSsoHandler.authorize(new AuthListener());
	    	        }
	    		}
	    		else
	    		{
	    			/**
	    			 * 分享操作*/
	    			if(!mWeiboShareAPI.isWeiboAppInstalled())
	    			{
	    				sendMessage("web", true, true, false,false,false,false) ;
	    				dismissPPW();
	    			}
	    			else
	    			{
	    				sendMessage("客户端", true, true,false,false,false,false);
	    				dismissPPW();
	    			}
	    		}
	    		
		        dismissPPW();
		        break;
		        
	        // Builds a plain-text send intent with an empty recipient, a fixed subject, and a body
	        // that contains the post link, then lets the user pick an email app from a chooser.
	        case R.id.sharepppopupview_emaiiv://分享到邮箱
		        Intent it = new Intent(Intent.ACTION_SEND);     
				it.setType("text/plain");
				String add[]={""};
				String sub="校企桥交流广场";
				String con;
				// Falls back to the site's home link when the server gave no post url, which
				// covers null, empty and "null".
				if(!"".equals(url)&&!"null".equals(url)&&url!=null)
				{
					con="我在校企桥交流广场发现了一个不错的帖子推荐给你！"+"\n帖子链接："+url;
				}
				else
				{
					con="我在校企桥交流广场发现了一个不错的帖子推荐给你！"+"\n帖子链接："+"http://www.campus-square.example/";
				}
				
				//设置邮件地址
				it.putExtra(android.content.Intent.EXTRA_EMAIL, add);  
				//设置邮件标题
				it.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);  
				//设置邮件内容
				 it.putExtra(android.content.Intent.EXTRA_TEXT,con);
				startActivity(Intent.createChooser(it, "选择邮箱工具")); 
				dismissPPW();
	        	break;
		}
	}
	
	/**微信分享**/
	private void wechatShare(int flag)
	{
        //初始化WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // Builds a WeChat web-page message that points to the post url, or to the site home when
        // no url is set, with a fixed title and description.
        if(!"".equals(url)&&!"null".equals(url)&&url!=null)
		{
        	webpage.webpageUrl = url;
		}
		else
		{
			webpage.webpageUrl="http://www.campus-square.example/";
		}
         
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "校企桥交流广场";
        msg.description = "我在校企桥交流广场发现了一个不错的帖子！";
        
        // Uses the logo when the avatar download has not finished or failed, so the message always
        // has a thumbnail.
        if(bitmap==null)
		{
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.logos);
		}

		msg.setThumbImage(bitmap);
        
        //构造SendWXMessage req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 selects the chat scene; any other value selects the timeline, so a caller passing
		// 2 would also post to the timeline.
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		
		//调用api接口发送消息到微信
		wxApi.sendReq(req);
	}
	
	/**
	 * Forwards results to the SSO handler; without this step authorization through the Weibo app
	 * never reaches AuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// SSO 授权回调
		if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void onResponse(BaseResponse arg0)
	{
		// Codes 0, 1 and 2 show the success, cancel and failure messages. Any other code shows
		// nothing.
		switch (arg0.errCode)
		{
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
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse(BaseResponse)}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
     */
    private void sendMessage(String type, boolean hasText, boolean hasImage, boolean hasWebpage,boolean hasMusic ,boolean hasVideo ,boolean hasVoice) {

        // Chooses how to share on Weibo: "客户端" goes through the installed app, "web" goes through
        // the browser-based request, and any other type does nothing.
        if("客户端".equals(type))
        {
        	if (mWeiboShareAPI.isWeiboAppSupportAPI())
            {
            	int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // Clients that report an API level of 10351 or higher take the multi-message path,
                // which can carry text and an image together; older clients get a single-object
                // message.
                if (supportApi >= 10351) {
                    sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
                } else {
                    sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
                }
                
            } else {
               toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
            }
        }
        else if("web".equals(type))
        {
        	sendMultiMessage(type,hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
        }
        
    }

	/**
	 * Builds a message with the post text and/or the thumbnail and tags it with the current time.
	 * It is then sent to the app directly, or through the browser path, which needs auth info and
	 * the saved token.
	 */
	private void sendMultiMessage(String type,boolean hasText, boolean hasImage, boolean hasWebpage,boolean hasMusic ,boolean hasVideo ,boolean hasVoice)
	{
	    // 1. 初始化微博的分享消息
	    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	    if(hasText) {
	        weiboMessage.textObject = getTextObj();
	    }
	    
	    if(hasImage) {
	    	weiboMessage.imageObject = getImageObj();
	    }

	    // 2. 初始化从第三方到微博的消息请求
	    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	    // 用transaction唯一标识一个请求
	    request.transaction = String.valueOf(System.currentTimeMillis());
	    request.multiMessage = weiboMessage;

	    // In the app path the client authorizes on its own, so no token is passed.
	    if("客户端".equals(type))
	    {
	    	// 3. 发送请求消息到微博，唤起微博分享界面
	    	mWeiboShareAPI.sendRequest(CommunicationSquareDetailsActivity.this, request);
	    }
	    else if("web".equals(type))
	    {
	    	// The browser path builds its own AuthInfo and rereads the token from storage instead
	    	// of using mAccessToken, so a token saved by an earlier run is picked up.
	    	AuthInfo authInfo=new AuthInfo(CommunicationSquareDetailsActivity.this,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
	    			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	    	Oauth2AccessToken accessToken;
	        accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
	        String Token="";
	        if(null!=accessToken)
	        {
	        	Token=accessToken.getToken();
	        }
	        // When the browser flow finishes, the listener parses a fresh token from the bundle
	        // and saves it, ready for the next share. Errors and cancels are not reported to the
	        // user.
	        mWeiboShareAPI.sendRequest(CommunicationSquareDetailsActivity.this, request, authInfo, Token, new WeiboAuthListener() {
	            
	            @Override
	            public void onWeiboException( WeiboException arg0 ) {
	            }
	            
	            @Override
	            public void onComplete( Bundle bundle ) {
	            	// The stored token is overwritten without a validity check, unlike in
	            	// AuthListener.
	            	Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
	            	AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
	            }
	            
	            @Override
	            public void onCancel() {
	            }
	        });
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
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,boolean hasMusic ,boolean hasVideo) {

        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
    	WeiboMessage weiboMessage = new WeiboMessage();
        // A single message holds one media object, so with both flags set the image replaces the
        // text. The call from sendMessage passes both, so only the image is sent.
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
        mWeiboShareAPI.sendRequest(CommunicationSquareDetailsActivity.this, request);
    }
    
    /**
     * 获取分享的文本内容
     */
    private String getSharedText() {
        // Combines the optional title and the optional url into four possible texts. For example,
        // a title "Jobs" and a known url give the site name, "《Jobs》", a line break and the url;
        // with neither, the text is the site name, a line break and the home link.
        String text;//分享文本
		if(!"".equals(name)&&!"null".equals(name)&&name!=null)
		{
			if(!"".equals(url)&&!"null".equals(url)&&url!=null)
			{
				text="校企桥交流广场《"+name+"》\n"+url;
			}
			else
			{
				text="校企桥交流广场《"+name+"》\n"+"http://www.campus-square.example/";
			}
		}
		else
		{
			if(!"".equals(url)&&!"null".equals(url)&&url!=null)
			{
				text="校企桥交流广场\n"+url;
			}
			else
			{
				text="校企桥交流广场\n"+"http://www.campus-square.example/";
			}
		}
        
        return text;
    }
    
    /**
     * 创建文本消息对象。
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        // Recomputes the text on each call, so it reflects whatever title and url the most recent
        // successful load stored.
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
        
        // The same lazy logo fallback as in wechatShare, so the image object never receives a null
        // bitmap.
        if(bitmap==null)
		{
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.logos);
		}
        
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    
    /**
     * Receives the result of web or SSO authorization. It saves a valid token in both mAccessToken
     * and storage, but it does not start a share.
     */
    public class AuthListener implements WeiboAuthListener
    {
        
        @Override
        public void onComplete(Bundle values)
        {
        	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session is reported; if the bundle has a "code" value, it is appended to
            // the toast to help diagnose the failure.
            if (mAccessToken.isSessionValid())
            {
            	AccessTokenKeeper.writeAccessToken(CommunicationSquareDetailsActivity.this, mAccessToken);
            	toast.showToast("保存Token成功");
            } else
            {
                String code = values.getString("code");
                String message = "保存Token失败";
                if (!TextUtils.isEmpty(code))
                {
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
	 * 分享PopupWindow实例*/
	public void getSharePopupWindowInstance()
	{
		// If the popup exists it is dismissed here and the caller shows it again at once;
		// otherwise it is built. In both cases shareppw is non-null when the method returns.
		if (shareppw != null)
		{
			shareppw.dismiss();
		}
		else
		{
			initSharePopuptWindow();
		}
	}
	
	/**
	 * 创建分享PopupWindow*/
	public void initSharePopuptWindow()
	{
		// 获取自定义布局文件sharepppopupview的视图
		View view = View.inflate(CommunicationSquareDetailsActivity.this, R.layout.sharepppopupview, null);
		
		// Each share icon sends its taps to this activity's onClick, which identifies the button
		// by view id.
		closeiv=(ImageView) view.findViewById(R.id.sharepppopupview_closeiv);
		weixiniv=(ImageView) view.findViewById(R.id.sharepppopupview_weixiniv);
		weixinfriendiv=(ImageView) view.findViewById(R.id.sharepppopupview_pengyouquaniv);
		xinweiboiv=(ImageView) view.findViewById(R.id.sharepppopupview_weiboiv);
		emailiv=(ImageView) view.findViewById(R.id.sharepppopupview_emaiiv);
		
		closeiv.setOnClickListener(this);
		weixiniv.setOnClickListener(this);
		weixinfriendiv.setOnClickListener(this);
		xinweiboiv.setOnClickListener(this);
		emailiv.setOnClickListener(this);
		
		// 创建PopupWindow实例
		shareppw = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// Outside touches are allowed, and a background drawable is set so that they can close the
		// popup. The ColorDrawable set later replaces this first background.
		shareppw.setBackgroundDrawable(new BitmapDrawable());
		shareppw.setOutsideTouchable(true);
		
		// 设置动画效果
		shareppw.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		shareppw.setBackgroundDrawable(dw);
	}
	
	// 关闭悬浮窗 
	public void dismissPPW()
	{
		// Safe to call before the popup exists; many click paths call it whether or not the popup
		// is showing.
		if (shareppw != null)
		{
			shareppw.dismiss();
		}
	}
	
	/**
     * requestObject
     */
    public void requestObject(final String type)
    {
    	// Shows the loading text and hides the content until a response is parsed. The type is
    	// passed through unchanged: "default" also builds the body views, while any other value
    	// refreshes only the header and replies.
    	errortv.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		errortv.setText("数据加载中...");
    	new Thread()
    	{
    		public void run()
    		{
    			// Always restarts at the first reply page, because parseJson replaces the whole
    			// list.
    			page=1;
   	 			uid=BridgeApplication.getKey();

   	 			// 清除上一次请求的状态
   	 			hasError1 = false;
   	 			lresult1 = null;

   	 			// The same endpoint as requestPageObject; the two differ only in the page they ask
   	 			// for and in how the reply is parsed.
   	 			String urlss = Bridge_URL.BASE_URL+"NewVerSns/postDetail.json";
   	 			RequestParams params = new RequestParams(urlss);
   	 			params.addQueryStringParameter("uid", uid);
   	 			params.addQueryStringParameter("tid", tid);
   	 			params.addQueryStringParameter("rid", rid);
   	 			params.addQueryStringParameter("page", page.toString());
   	 			// The thread only enqueues this asynchronous call. The result is read later in
   	 			// onFinished, which runs after either onSuccess or onError.
   	 			x.http().get(params, new Callback.CommonCallback<String>() {

    	 				@Override
    	 				public void onSuccess(String result) {
    	 					// result 即为服务器返回的结果
    	 					lresult1 = result;
    	 				}

    	 				@Override
    	 				public void onError(Throwable ex, boolean isOnCallback) {
    	 					hasError1 = true;
    	 				}

    	 				@Override
    	 				public void onCancelled(Callback.CancelledException cex) {

    	 				}

    	 				@Override
    	 				public void onFinished() {
    	 					// A missing result is treated as a failure too, for example after a
    	 					// cancel, since onCancelled sets neither field.
    	 					if(!hasError1 && lresult1 != null){
    	 						parseJson(lresult1,type);
    	 					}
    	 					else{
    	 						errortv.setVisibility(View.VISIBLE);
    	 						layout.setVisibility(View.GONE);
    	 						errortv.setText(StringUtils.getFailureString());
    	 					}
    	 				}
    	 			});
    		}
        }.start();
    }
    
	public void parseJson(String context,String type)
	{
		// Clears the shared list first, because this parser loads page one from scratch. The
		// adapter is rebuilt at the end over the same list.
		list.removeAll(list);
		boolean error=false;
		try
		{
			JSONObject object=new JSONObject(context);
			// error false means success. If the "error" key is missing, getBoolean throws and the
			// catch block marks the load as failed.
			error=object.getBoolean("error");
			if(!error)
			{
				errortv.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				
				// Each getString below throws if its key is absent, so one missing field fails the
				// whole load and shows the error text.
				JSONObject ob=object.getJSONObject("infos");
				
				name=ob.getString("title");
				titletv.setText(ob.getString("title"));
				typetv.setText(ob.getString("item"));
				readtv.setText(ob.getString("read_num"));
				replytv.setText(ob.getString("reply_num"));
				
				//回复总数
				reply=ob.getString("reply_num");
				
				// Stored for the share paths. A missing or "null" value makes them use the site
				// home link.
				url=ob.getString("url");
				
				member_id=ob.getString("member_id");
				
				//帖子主人头像
				String path=ob.getString("avatar");
				// Without an avatar, the default drawable is shown and no share thumbnail is
				// downloaded, so sharing later uses the logo.
				if(path==null||"".equals(path)||"null".equals(path))
				{
					hostiv.setImageResource(R.drawable.videos_defaulthost);
				}
				else
				{
					BridgeApplication.imageLoader.displayImage(path, hostiv,options,new AnimateFirstDisplayListener());
					requestBitmap(path);
				}
				
				store=ob.getString("store");
				// Sets the bookmark icon from the server's state; parseCollectionJson updates it
				// after the user toggles.
				if("1".equals(store))
		    	{
		    		collectioniv.setBackgroundResource(R.drawable.love_p);
		    	}
		    	else
		    	{
		    		collectioniv.setBackgroundResource(R.drawable.love_d);
		    	}
				
				hostnametv.setText(ob.getString("nick_name"));
				hosttimetv.setText(ob.getString("c_time"));
				
				// Body views are appended to contentlayout and never removed, so they are built
				// only on the "default" load; refreshes from onWindowFocusChanged pass "other" to
				// keep them from appearing twice.
				if("default".equals(type))
				{
					html=ob.getString("body");
					
			        // Matches a whole img tag lazily. For example, "a<img src='p.png'>b" is
			        // rewritten to "a", marker, the tag, marker, "b", which splits into three
			        // pieces: text, image, text.
			        String regex = "<img.*?src\\s*=\\s*(.*?)[^>]*?>";
			        Pattern pat = Pattern.compile(regex);
			        Matcher matcher = pat.matcher(html);
			        while (matcher.find())
			        {
			            html = html.replace(matcher.group(0), "CONTENTSPLITMARK"+matcher.group(0)+"CONTENTSPLITMARK");
			        }
			        
			        /* 按图片标签拆分正文 */
			        final String[] strs = html.split("CONTENTSPLITMARK");
			        // If the body starts with an image, split yields an empty first piece; the
			        // empty check below skips it, so no blank TextView is added.
			        for (int i = 0; i < strs.length; i++)
			        {
			        	/* 文本 */
			        	TextView textview=null;
			        	
			        	/* 图片 */
			        	ImageView imageview=null;
			        	
			        	/* 如果代表图片 */
			            if (strs[i].startsWith("<img"))
			            {
			            	// Extracts the source path from the tag; a tag with no usable source
			            	// adds no view.
			            	String imgpathstr=StringUtils.getImgStr(strs[i]);
			            	if("".equals(imgpathstr)||"null".equals(imgpathstr)||imgpathstr==null)
			            	{
			            		
			            	}
			            	else
			            	{
			            		//补全服务器上的图片链接
			            		if(!imgpathstr.startsWith("http://")&&!imgpathstr.startsWith("https://"))
			            		{
			            			// A relative path such as "/upload/a.jpg" gets the site host
			            			// prepended, so the image loader receives an absolute http
			            			// link.
			            			imgpathstr="http://www.campus-square.example"+imgpathstr;
			            		}
			            		
			            		// Copied to a final local so the click listener can open this
			            		// image's own path.
			            		final String pathss=imgpathstr;
				        		
			            		imageview=new ImageView(this);
			            		
			            		BridgeApplication.imageLoader.displayImage(imgpathstr, imageview,optionsss,new AnimateFirstDisplayListenerss());
				        		imageview.setScaleType(ScaleType.FIT_START);
				        		imageview.setLayoutParams(new LinearLayout.LayoutParams(
				                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				        		imageview.setPadding(10, 10, 10, 10);
				        		imageview.setAdjustViewBounds(true);
				        		// Tapping an image opens a full-size viewer with the image path
				        		// and the post title as its caption.
				        		imageview.setOnClickListener(new OnClickListener()
					        	{
									@Override
									public void onClick(View arg0)
									{
										Intent intent = new Intent(CommunicationSquareDetailsActivity.this,PositionCompanyBigImagesActivity.class);
										intent.putExtra("path", pathss);
										intent.putExtra("introduction", name);
										startActivity(intent);
										overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
									}
								});
			            	}
			            }
			            else
			            {
			            	// Text pieces are stripped of HTML; a piece that becomes empty, such
			            	// as one holding only tags or line breaks, adds no view.
			            	String textviewstr=strs[i];
			            	if("".equals(textviewstr)||"null".equals(textviewstr)||textviewstr==null)
			            	{
			            		
			            	}
				        	else
				        	{
				        		String content=StringUtils.RemoveHtml(textviewstr);
				        		if("".equals(content)||"null".equals(content)||content==null)
					        	{
					        		
					        	}
					        	else
					        	{
					        		textview=new TextView(this);
					        		textview.setText(content);
					        		textview.setPadding(10, 10, 10, 10);
					        		textview.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
					        		textview.setTextSize(13);
					        	}
				        	}
			            }
			            
			            // At most one of the two views is non-null in each pass, so pieces are
			            // added in the same order as in the body.
			            if(textview != null)
			            {
			            	contentlayout.addView(textview);
			            }

			            if(imageview != null)
			            {
			            	contentlayout.addView(imageview);
			            }
			        }
					
				}
				
				// Replies are read after the body. Each one maps pid to id, id to ids, and
				// authorid to member_id, as the adapter expects.
				JSONArray array=object.getJSONArray("rep");
				for(int i=0;i<array.length();i++)
				{
					JSONObject obs=(JSONObject) array.opt(i);
					
					Forum f=new Forum();
					f.setId(obs.getString("pid"));
					
					f.setIds(obs.getString("id"));
					
					f.setMember_id(obs.getString("authorid"));
					
					f.setTime(obs.getString("c_time"));
					
					f.setContent(obs.getString("content"));
					
					f.setName(obs.getString("nick_name"));
					
					f.setPicpath(obs.getString("avatar"));
					
					list.add(f);
				}
				
			}
			else
			{
				// The server's message becomes the error text, and the error branch at the end
				// shows it in place of the content.
				errors=object.getString("main");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			error=true;
		}
		
		// A parsing failure also sets error, so the error text is shown instead of the list.
		if(!error)
		{
			// An empty reply array shows the "no replies" text instead of an empty list.
			if(list.size()>0)
			{
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				
				adapter=new CommentAdapter(CommunicationSquareDetailsActivity.this, list);
				listview.setAdapter(adapter);
			}
			else
			{
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("此帖子暂无回复");
			}
		}
		else
		{
			errortv.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			errortv.setText(errors);
		}
	}
	
	/**
	 * CommentAdapter*/
	public class CommentAdapter extends BaseAdapter
	{
		/**
		 * Holds the activity's own list, not a copy, so rows always reflect the current contents
		 * of that list.
		 */
		private Context context;
		private List<Forum> list;
		
		public CommentAdapter(Context context, List<Forum> list)
		{
			this.context=context;
			this.list=list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder vh;
			// Standard holder reuse: views are looked up once per inflated row and fetched from
			// the tag when the row is recycled.
			if(convertView==null)
			{
				convertView=View.inflate(context, R.layout.communicationsquaredetails_replylistviewitem, null);
				
				vh=new ViewHolder();
				vh.hostiv=(ImageView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_piciv);
				vh.hosttv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_rentv);
				vh.timetv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_timetv);
		        vh.numtv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_hosttv);
		        vh.myselftv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_contexttv);
		        
		        vh.reporttv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_reporttv);
		        vh.replytv=(TextView) convertView.findViewById(R.id.communicationsquaredetails_replylistviewitem_replytv);
		        
				convertView.setTag(vh);
			}
			else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			
			String path=list.get(position).getPicpath();
			if("".equals(path)||"null".equals(path)||path==null)
			{
				// Recycled rows may still have a load pending for an earlier avatar; cancelling it
				// stops an old image from replacing the default drawable.
				BridgeApplication.imageLoader.cancelDisplayTask(vh.hostiv);
				vh.hostiv.setImageDrawable(null);
				vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
			}
			else
			{
				BridgeApplication.imageLoader.displayImage(path, vh.hostiv,optionss,new AnimateFirstDisplayListeners());
            }
			
			String name=list.get(position).getName();
			if("".equals(name)||"null".equals(name)||name==null)
			{
				vh.hosttv.setText("昵称未填写");
			}
			else
			{
				vh.hosttv.setText(name);
			}
			vh.timetv.setText(list.get(position).getTime());
			// Floor numbers are one-based, so the row at position 0 shows "1楼" and the row at
			// position 9 shows "10楼".
			vh.numtv.setText((position+1)+"楼");
			
			String content=StringUtils.RemoveHtml(list.get(position).getContent());
			vh.myselftv.setText(content);
			
			// Listeners are reattached on every bind with the current position, so a recycled row
			// acts on its new reply rather than the old one.
			final int pp=position;
			
			vh.hostiv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					String authorid=list.get(pp).getMember_id();
					if("".equals(authorid)||"null".equals(authorid)||authorid==null)
		        	{
						toast.showToast("查看空间失败");
		        	}
		        	else
		        	{
		        		Intent intentss=new Intent(CommunicationSquareDetailsActivity.this,MineSpacesActivity.class);
						intentss.putExtra("uid",authorid);
						startActivity(intentss);
						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		        	}
				}
			});
			
			vh.reporttv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if(BridgeApplication.isLoginState())
		        	{
						// A report sends the reply's own id together with the post id rid; users
						// who are not logged in are sent to login instead.
						String ids=list.get(pp).getIds();
		        		reportdialog=new CommunicationSquareReportDialog(CommunicationSquareDetailsActivity.this, R.style.Dialog,ids,rid);
		                if(reportdialog!=null)
		                {
		                	reportdialog.show();
		                }
		        	}
		        	else
		    		{
		    			Intent intent=new Intent();
		    			intent.setClassName(CommunicationSquareDetailsActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
		    			startActivity(intent);
		    			CommunicationSquareDetailsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    		}
				}
			});
			
			vh.replytv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// pid is saved before the login check, so it holds this reply's id even when
					// the user is sent to log in.
					pid=list.get(pp).getId();
					
					if(BridgeApplication.isLoginState())
		        	{
						replydialog=new CommunicationSquareReplyDialog(CommunicationSquareDetailsActivity.this, R.style.Dialog,pid);
		                if(replydialog!=null)
		                {
		                	replydialog.show();
		                }
		        	}
		        	else
		    		{
		    			Intent intent=new Intent();
		    			intent.setClassName(CommunicationSquareDetailsActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
		    			startActivity(intent);
		    			CommunicationSquareDetailsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    		}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches the seven views of a reply row; it is stored as the row's tag and used again when the
	 * row is recycled.
	 */
	public static class ViewHolder
	{
		private TextView hosttv;
		private TextView timetv;
		private TextView myselftv;
		private ImageView hostiv;
		private TextView numtv;
		
		private TextView reporttv;
		private TextView replytv;
	}
	
	/**
     * requestPageObject
     */
    public void requestPageObject()
    {
    	// Fetches the page set by the footer tap and appends its replies to the existing list
    	// through parsePageJson.
    	new Thread()
    	{
    		public void run()
    		{
    			uid=BridgeApplication.getKey();

 	 			// 清除上一次请求的状态
 	 			hasError2 = false;
 	 			lresult2 = null;

 	 			String urlss = Bridge_URL.BASE_URL+"NewVerSns/postDetail.json";
 	 			RequestParams params = new RequestParams(urlss);
 	 			params.addQueryStringParameter("uid", uid);
 	 			params.addQueryStringParameter("tid", tid);
 	 			params.addQueryStringParameter("rid", rid);
 	 			// The page field was already incremented in onClick, so this sends the next page
 	 			// number, for example 2 after the first load.
 	 			params.addQueryStringParameter("page", page.toString());
 	 			x.http().get(params, new Callback.CommonCallback<String>() {

  	 				@Override
  	 				public void onSuccess(String result) {
  	 					// result 即为服务器返回的结果
  	 					lresult2 = result;
  	 				}

  	 				@Override
  	 				public void onError(Throwable ex, boolean isOnCallback) {
  	 					hasError2 = true;
  	 				}

  	 				@Override
  	 				public void onCancelled(Callback.CancelledException cex) {

  	 				}

  	 				@Override
  	 				public void onFinished() {
  	 					// On failure the footer text is restored, so the user can tap again for
  	 					// the same page.
  	 					if(!hasError2 && lresult2 != null){
  	 						parsePageJson(lresult2);
  	 					}
  	 					else{
  	 						toast.showToast(StringUtils.getFailureString());
  	 						moretv.setText("加载更多");
  	 						page--; // the retry asks for the same page
  	 					}
  	 				}
  	 			});

    		}
        }.start();
    }
    
    /**
     * Appends one page of replies to the list, rebuilds the adapter over the whole list, and
     * reports how many new replies arrived.
     */
    public void parsePageJson(String context)
	{
    	moretv.setText("加载更多");
    	
    	// Count taken before parsing. Together with afternum it measures how many replies this
    	// page added.
    	befornum=list.size();
    	
		boolean error=false;
		try
		{
			JSONObject object=new JSONObject(context);
			
			error=object.getBoolean("error");
			if(!error)
			{
				errortv.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				
				// The list is not cleared here, unlike in parseJson, so earlier pages stay and the
				// floor numbers keep counting on.
				JSONArray array=object.getJSONArray("rep");
				for(int i=0;i<array.length();i++)
				{
					JSONObject obs=(JSONObject) array.opt(i);
					
					Forum f=new Forum();
					f.setId(obs.getString("pid"));
					
					f.setIds(obs.getString("id"));
					
					f.setMember_id(obs.getString("authorid"));
					
					f.setTime(obs.getString("c_time"));
					
					f.setContent(obs.getString("content"));
					
					f.setName(obs.getString("nick_name"));
					
					f.setPicpath(obs.getString("avatar"));
					
					list.add(f);
				}
				
			}
			else
			{
				errors=object.getString("main");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if(!error)
		{
			if(list.size()>0)
			{
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				
				// A new adapter over the full list refreshes the ListView with the earlier and the
				// new rows together.
				adapter=new CommentAdapter(CommunicationSquareDetailsActivity.this, list);
	    			
				listview.setAdapter(adapter);
			}
			else
			{
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("此帖子暂无回复");
			}
		}
		else
		{
			errortv.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			errortv.setText(errors);
		}
		
		// For example, 20 replies before and 30 after give a toast of 10 new replies; 20 and 20
		// show the "no new replies" message.
		afternum=list.size();
		
	// This count toast appears only for pages beyond the first, which is always the case when
	// called from the footer, since the footer increments page first.
	if(page>1)
	{
		if(afternum-befornum>0)
		{
			toast.showToast("成功加载"+(afternum-befornum)+"条新回复");
		}
		else
		{
			toast.showToast("暂时没有新回复了");
		}
	}
}
    
    /**
     * requestBitmap
     */
    public void requestBitmap(final String pathss)
    {
    	// Downloads the author's avatar on a separate thread and decodes it into bitmap, the
    	// thumbnail used by the WeChat and Weibo shares.
    	new Thread()
    	{
    		public void run()
    		{
    			if(pathss==null||"".equals(pathss)||"null".equals(pathss))
    			{
    				
    			}
    			else
    			{
    				URL url = null;
					try
					{
						url = new URL(pathss);
					}
					catch (MalformedURLException e1)
					{
						e1.printStackTrace();
					}
	
					InputStream is = null;
					if (url != null)
					{
						try
						{
							is = url.openStream();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
	
					// Decoding runs even when opening the stream failed; if bitmap ends up null,
					// the share paths fall back to the logo.
					bitmap = BitmapFactory.decodeStream(is);
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
    			}
    		}
        }.start();
    }
    
    /**
     * requestCollectionObject
     */
    public void requestCollectionObject()
    {
    	// Sends a bookmark request for this post for the current user; the server reply decides
    	// which icon is shown.
    	new Thread()
    	{
    		public void run()
    		{
    			uid=BridgeApplication.getKey();

 	 			// 清除上一次请求的状态
 	 			hasError3 = false;
 	 			lresult3 = null;

 	 			String urlss = Bridge_URL.BASE_URL+"NewVerSns/storePost.json";
 	 			RequestParams params = new RequestParams(urlss);
 	 			params.addQueryStringParameter("uid", uid);
 	 			// The request parameter is named "pid", but it carries rid, the post id from the
 	 			// intent.
 	 			params.addQueryStringParameter("pid", rid);
 	 			x.http().get(params, new Callback.CommonCallback<String>() {

  	 				@Override
  	 				public void onSuccess(String result) {
  	 					// result 即为服务器返回的结果
  	 					lresult3 = result;
  	 				}

  	 				@Override
  	 				public void onError(Throwable ex, boolean isOnCallback) {
  	 					hasError3 = true;
  	 				}

  	 				@Override
  	 				public void onCancelled(Callback.CancelledException cex) {

  	 				}

  	 				@Override
  	 				public void onFinished() {
  	 					if(!hasError3 && lresult3 != null){
  	 						parseCollectionJson(lresult3);
  	 					}
  	 					else{
  	 						toast.showToast(StringUtils.getFailureString());
  	 					}
  	 				}
  	 			});
    		}
        }.start();
    }
    
    /**
     * Shows the filled heart when error is false and the empty one otherwise, then toasts the
     * server's "main" message in both cases.
     */
    public void parseCollectionJson(String context)
	{
		try
		{
			JSONObject object=new JSONObject(context);
			
			boolean error=object.getBoolean("error");
			if(!error)
			{
				collectioniv.setBackgroundResource(R.drawable.love_p);
			}
			else
			{
				collectioniv.setBackgroundResource(R.drawable.love_d);
			}
			
			// Read after the icon update, so a response that lacks "main" still changes the icon
			// before the exception is caught.
			String msg=object.getString("main");
			toast.showToast(msg);
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**返回键监听*/
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the screen with the same exit animation and popup cleanup as the back
		// icon; other keys go to the default handler.
		boolean bool=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			CommunicationSquareDetailsActivity.this.overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
		}
		else
		{
			bool=super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Closes the popup, clears the static reload flag so a later instance starts clean, and frees
	 * the share bitmap.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dismissPPW();
		ReplyDialog=false;
		// The isRecycled check stops the same bitmap from being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) 
		{
			bitmap.recycle();
		}
	}
	
	/**
	 * Fades in an avatar the first time its URI loads and shows the default drawable as a
	 * background when loading fails.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		/**
		 * Static, so URIs are remembered for the whole process across all instances, and each URI
		 * fades in only once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	private class AnimateFirstDisplayListeners extends SimpleImageLoadingListener
	{
		/**
		 * The list belongs to each listener instance. getView creates a new listener for every
		 * load, so every load starts with an empty list and fades in.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	
	/**
	 * The same fade logic for body images; on failure it sets the body default drawable, matching
	 * optionsss.
	 */
	private class AnimateFirstDisplayListenerss extends SimpleImageLoadingListener
	{
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
	
	/**
	 * Umeng session tracking is paired across onResume and onPause.
	 */
	@Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Reloads when the window regains focus while ReplyDialog is set, using type "other" so the
     * header and replies refresh but the body views are not added twice.
     */
    @Override
	  public void onWindowFocusChanged(boolean hasFocus){
		  super.onWindowFocusChanged(hasFocus);
		  // Uses the non-short-circuit &, so hasFocus is evaluated as well, which makes no
		  // difference here.
		  if(ReplyDialog&hasFocus){
			  page=1;
			  list.removeAll(list);
			  requestObject("other");
	         ReplyDialog=false;
		  }
	  }
}
