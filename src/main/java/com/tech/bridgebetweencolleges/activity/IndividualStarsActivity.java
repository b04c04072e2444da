/*
 * Shows three switchable panels for the current user: star level with a growth bar, points with
 * earned and used records, and invite friends with an image and an invite code. The bottom tab
 * views and the initial "type" intent extra choose which panel is visible, and each choice starts
 * that panel's request. Each request builds an xUtils GET on a new thread, stores the outcome in
 * its callback or in paired hasError/lresult fields, and parses the JSON in onFinished into views.
 * The invite image is also downloaded into the shared bitmap field, which WeChat and Weibo shares
 * use as their picture, with a bundled drawable as the fallback. Weibo sharing first needs a
 * stored access token, obtained through the SsoHandler and AuthListener.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.ExchangeScoreAdapter;
import com.tech.bridgebetweencolleges.adapter.ScoreAdapters;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.Utils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人星级Activity
 */
public class IndividualStarsActivity extends Activity implements
		View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Star-level panel; it is visible only while the "个人星级" tab is selected, and the other two
	 * panel layouts are then set to GONE.
	 */
	private ScrollView sv;
	// 返回按钮
	private ImageView backiv;
	// 更新按钮
	private ImageView updateiv;
	// 星级按钮
	private ImageView stariv1, stariv2, stariv3, stariv4, stariv5;
	// 成长按钮
	private TextView wheretv;
	// 滚动条
	private ProgressBar seekbar;
	// 了解星级
	private TextView understandtv;
	// 提升星级
	private TextView ascensiontv;
	// 签到
	private TextView signintv;
	// 我的积分布局
	private RelativeLayout mypointslayout;
	// 返回
	private ImageView mypointsbackiv;
	// 我的可用积分
	private TextView showmypointstv;
	// 提升星级
	private TextView showmypointstv1;
	// 获得记录
	private TextView showmypointstv3;
	// 使用记录
	private TextView showmypointstv4;
	// 提升星级布局
	private ScrollView scrollview;
	// 我的点击提升星级
	private TextView textview1;
	// 兑换积分
	private TextView textview2;
	// 点我看权利
	private TextView textview3;
	// 邀请码
	private TextView textview4;
	// 获得积分布局
	private ScrollView layoutss;
	/**
	 * List of earned-points records, filled by parseRecordScoreJsonget from listss, which is
	 * emptied before each parse.
	 */
	private ListViewForScrollView listviewss;
	private List<Forum> listss;
	private ExchangeScoreAdapter adapterss;
	/**
	 * Replaces the earned list when the response has no entries or reports an error.
	 */
	private TextView nodatetvss;
	// 使用积分布局
	private ScrollView layoutsss;
	/**
	 * List of used-points records, filled by parseRecordScoreJsonuse from listsss, which is
	 * emptied before each parse.
	 */
	private ListViewForScrollView listviewsss;
	private List<Forum> listsss;
	private ScoreAdapters adaptersss;
	private TextView nodatetvsss;
	// 邀请码layout
	private RelativeLayout copylayouts;
	// 邀请好友布局
	private RelativeLayout invitefriendslayout;
	// 返回
	private ImageView invitefriendsbackiv;
	// 好友头像
	private ImageView invitefriendslogoiv;
	// 邀请码
	private TextView invitecodetv;
	// 复制layout
	private RelativeLayout copylayout;
	// 朋友圈
	private ImageView pengyouquaniv;
	// 微信
	private ImageView weixiniv;
	// 微博
	private ImageView weiboiv;
	// 下面个人星级
	private TextView individualstarstv;
	// 我的积分
	private TextView mypointstv;
	// 邀请好友
	private TextView invitefriendstv;
	// 布局切换type
	private String type = "个人星级";
	// 个人星级获取成长
	private String where = "0";
	/**
	 * Rebuilt on every parseJson call so that its left margin can move wheretv along the growth
	 * track.
	 */
	private LinearLayout.LayoutParams paramsStrength;
	// 获取设备宽度参数
	private DisplayMetrics displaysMetrics;
	/**
	 * width is the screen width in pixels; fDensity is the pixel length of one of the 100 track
	 * steps, set once in initView.
	 */
	private double width, fDensity;
	// 图片
	private String path, code;
	/**
	 * Thumbnail for WeChat and Weibo shares; requestBitmap sets it from the invite image, the
	 * share builders fill it lazily from a drawable when it is null, and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	// 吐司
	private ToastUtils toast;
	/**
	 * Overwritten by the points, records and invite request threads with
	 * BridgeApplication.getKey(); requestObject uses a local copy instead.
	 */
	private String uid;
	// 标识
	private boolean hasError2 = false;
	/**
	 * Each hasErrorN pairs with lresultN for one request kind: the request thread resets both,
	 * onError sets the flag, onSuccess stores the body, and onFinished reads both, so overlapping
	 * requests of the same kind share them.
	 */
	private boolean hasError3 = false;
	private boolean hasError4 = false;
	private boolean hasError5 = false;
	// 请求返回值
	private String lresult2 = null;
	/**
	 * Raw response bodies, or null when no onSuccess has arrived since the last reset.
	 */
	private String lresult3 = null;
	private String lresult4 = null;
	private String lresult5 = null;

	// 加载图片
	private DisplayImageOptions options;

	// 微信API
	private IWXAPI wxApi;

	/** 显示认证后的信息，如 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	/** 授权信息 */
	private AuthInfo mAuthInfo;

	/** SSO 授权实例 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individualstars);
		// initView runs before the Weibo objects are built; those objects are read only from
		// clicks and callbacks, which cannot arrive before onCreate returns.
		initView();

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(IndividualStarsActivity.this, "YOUR_WEIBO_APP_KEY");
		// The click handler for weiboiv checks this token to decide whether to authorize first or
		// to share straight away.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// The app key, redirect URL and scope list here are repeated in the web branch of
		// sendMultiMessage, so the two must change together.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write," +
				"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
				"follow_app_official_microblog,invitation_write");
		// Bound to this activity; onActivityResult forwards results to it so that SSO
		// authorization can finish and reach AuthListener.
		mSsoHandler = new SsoHandler(IndividualStarsActivity.this, mAuthInfo);
		// 激活第三方应用
		mWeiboShareAPI.registerApp();
		// A non-null state means the activity was recreated, so a Weibo response carried by the
		// launching intent is handed to onResponse.
		if (savedInstanceState != null) {
			// Activity 被重新初始化时，接收微博客户端返回的数据
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Binds every view and listener, configures image loading and the share API, then uses the
	 * "type" extra to select a tab and send that panel's first request.
	 */
	public void initView() {
		// 通过WXAPIFactory 工具类，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将应用的appid注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// 吐司
		toast = new ToastUtils(this);
		sv = (ScrollView) findViewById(R.id.activity_individualstars_layout);
		sv.smoothScrollTo(0, 0);

		//加载图片的ImageLoaderConfiguration配置
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		// Empty URIs and failed loads both show the bundled invite image; RGB_565 uses 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.invitefriendsimageview)
				.showImageOnFail(R.drawable.invitefriendsimageview)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 设置星星的params
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels;
		// Splits the screen width, less an inset from Utils.dip2px(this, 51), into 100 steps that
		// parseJson multiplies to place the growth label.
		fDensity = (width - Utils.dip2px(this, 51)) / 100;
		
		// 返回按钮
		backiv = (ImageView) findViewById(R.id.activity_individualstars_back);
		backiv.setOnClickListener(this);
		// 更新按钮
		updateiv = (ImageView) findViewById(R.id.activity_individualstars_update);
		updateiv.setOnClickListener(this);
		// 星级按钮
		stariv1 = (ImageView) findViewById(R.id.activity_individualstars_startiv1);
		stariv2 = (ImageView) findViewById(R.id.activity_individualstars_startiv2);
		stariv3 = (ImageView) findViewById(R.id.activity_individualstars_startiv3);
		stariv4 = (ImageView) findViewById(R.id.activity_individualstars_startiv4);
		stariv5 = (ImageView) findViewById(R.id.activity_individualstars_startiv5);
		// 成长按钮
		wheretv = (TextView) findViewById(R.id.activity_individualstars_growthtv);
		// 滚动条
		seekbar = (ProgressBar) findViewById(R.id.activity_individualstars_progress);
		// 禁止用户手动改变
		seekbar.setEnabled(false);
		// 了解星级
		understandtv = (TextView) findViewById(R.id.activity_individualstars_understandtv);
		// 提升星级
		ascensiontv = (TextView) findViewById(R.id.activity_individualstars_ascensiontv);
		// 签到
		signintv = (TextView) findViewById(R.id.activity_individualstars_signintv);
		// 设置监听
		understandtv.setOnClickListener(this);
		ascensiontv.setOnClickListener(this);
		signintv.setOnClickListener(this);
		
		// 我的积分布局
		mypointslayout = (RelativeLayout) findViewById(R.id.activity_individualstars_mypointslayout);
		// 返回
		mypointsbackiv = (ImageView) findViewById(R.id.activity_individualstars_mypoints_back);
		mypointsbackiv.setOnClickListener(this);
		// 我的积分
		showmypointstv = (TextView) findViewById(R.id.activity_individualstars_mypointstvss);
		// 提升星级
		showmypointstv1 = (TextView) findViewById(R.id.activity_individualstars_showtv1);
		// 获得记录
		showmypointstv3 = (TextView) findViewById(R.id.activity_individualstars_showtv3);
		// 使用记录
		showmypointstv4 = (TextView) findViewById(R.id.activity_individualstars_showtv4);
		// 设置监听
		showmypointstv1.setOnClickListener(this);
		showmypointstv3.setOnClickListener(this);
		showmypointstv4.setOnClickListener(this);
		// 提升星级布局
		scrollview = (ScrollView) findViewById(R.id.activity_individualstars_showcontentlayout1);
		// 我的点击提升星级
		textview1 = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout1stv);
		// 兑换积分
		textview2 = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout1sstv);
		// 点我看权利
		textview3 = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout1ssstv);
		// 设置监听
		textview1.setOnClickListener(this);
		textview2.setOnClickListener(this);
		textview3.setOnClickListener(this);
		// 邀请码
		textview4 = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout1sssstvss);
		copylayouts = (RelativeLayout) findViewById(R.id.activity_individualstars_showcontentlayout1sssslayout);
		copylayouts.setOnClickListener(this);
		// 获得积分布局
		layoutss = (ScrollView) findViewById(R.id.activity_individualstars_showcontentlayout3);
		listviewss = (ListViewForScrollView) findViewById(R.id.activity_individualstars_showcontentlayout3_listview);
		listss = new ArrayList<Forum>();
		nodatetvss = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout3_nodatetv);
		// 使用积分布局
		layoutsss = (ScrollView) findViewById(R.id.activity_individualstars_showcontentlayout4);
		listviewsss = (ListViewForScrollView) findViewById(R.id.activity_individualstars_showcontentlayout4_listview);
		listsss = new ArrayList<Forum>();
		nodatetvsss = (TextView) findViewById(R.id.activity_individualstars_showcontentlayout4_nodatetv);
		
		// 邀请好友布局
		invitefriendslayout = (RelativeLayout) findViewById(R.id.activity_individualstars_invitefriendslayout);
		// 返回
		invitefriendsbackiv = (ImageView) findViewById(R.id.activity_individualstars_invitefriends_back);
		invitefriendsbackiv.setOnClickListener(this);
		// 好友头像
		invitefriendslogoiv = (ImageView) findViewById(R.id.activity_individualstars_invitefriendsimageview);
		// 邀请码
		invitecodetv = (TextView) findViewById(R.id.activity_individualstars_invitefriendsshowtv2);
		// 复制layout
		copylayout = (RelativeLayout) findViewById(R.id.activity_individualstars_invitefriendsshowlayout);
		copylayout.setOnClickListener(this);
		// 朋友圈
		pengyouquaniv = (ImageView) findViewById(R.id.activity_individualstars_pengyouquaniv);
		// 微信
		weixiniv = (ImageView) findViewById(R.id.activity_individualstars_weixiniv);
		// 微博
		weiboiv = (ImageView) findViewById(R.id.activity_individualstars_weiboiv);
		pengyouquaniv.setOnClickListener(this);
		weixiniv.setOnClickListener(this);
		weiboiv.setOnClickListener(this);

		// 下面个人星级
		individualstarstv = (TextView) findViewById(R.id.activity_individualstars_individualstarstv);
		// 我的积分
		mypointstv = (TextView) findViewById(R.id.activity_individualstars_mypointstv);
		// 邀请好友
		invitefriendstv = (TextView) findViewById(R.id.activity_individualstars_invitefriendstv);
		// 设置监听
		individualstarstv.setOnClickListener(this);
		mypointstv.setOnClickListener(this);
		invitefriendstv.setOnClickListener(this);

		// 初始化数据，判断是哪一个页面跳转过来的
		type = getIntent().getStringExtra("type");
		// A missing, empty or "null" extra is treated like "个人星级"; any other value matches none of
		// the four checks, so no panel is switched and no request is sent.
		if ("".equals(type) || "null".equals(type) || type == null) {
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			sv.setVisibility(View.VISIBLE);
			mypointslayout.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			requestObject();
		}
		// The selected tab text gets color NoopsycheAdapter_dss and the other two get
		// NoopsycheAdapter_d; the click handler's tab cases use the same scheme.
		if ("个人星级".equals(type)) {
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			sv.setVisibility(View.VISIBLE);
			mypointslayout.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			requestObject();
		}
		// Shows the points panel and loads only the balance; the record lists load when their
		// sub-tabs are tapped.
		if ("我的积分".equals(type)) {
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			mypointslayout.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			requestScoreObject();
		}
		// Shows the invite panel; requestFriendObject fills the invite code, the image and the
		// share bitmap.
		if ("邀请好友".equals(type)) {
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendslayout.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			mypointslayout.setVisibility(View.GONE);
			requestFriendObject();
		}
	}

	/**
	 * Shares a fixed web page with a title, a description and the current bitmap as thumbnail;
	 * flag 0 targets a chat, and the callers pass 1 for the timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.share.example/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "校企桥";
		msg.description = "扫描下载校企桥APP";
		// bitmap is null when the download has not finished, failed, or had no path; the decoded
		// drawable is then kept in the field for later shares.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.invitefriendsimageview);
		}

		msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond time serves as the request's transaction identifier.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only 0 selects WXSceneSession; every other value, including the 1 from the 朋友圈 button,
		// selects WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

	/*
	 * 点击事件
	 * 1、返回
	 * 2、刷新
	 * 3、了解星级
	 * 4、提升星级
	 * 5、签到
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; each of the three back ids finishes with the same
		// exit animation used by onKeyDown.
		Intent intent1, intent2, intent2s, intent2ss, intent2sss;
		String string, stringss;
		switch (v.getId()) {
		// 返回
		case R.id.activity_individualstars_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// 刷新
		case R.id.activity_individualstars_update:
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			sv.setVisibility(View.VISIBLE);
			mypointslayout.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			// The toast appears at once, before the request returns; a failed request later shows
			// its own failure toast.
			toast.showToast("刷新成功");
			requestObject();
			break;
		// 了解星级
		case R.id.activity_individualstars_understandtv:
			intent1 = new Intent(IndividualStarsActivity.this,
					IndividualStarsUnderstandActivity.class);
			startActivity(intent1);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// 提升星级
		case R.id.activity_individualstars_ascensiontv:
			intent2 = new Intent(IndividualStarsActivity.this,
					IndividualStarsAscensionActivity.class);
			startActivity(intent2);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// 签到
		case R.id.activity_individualstars_signintv:
			Intent intent3 = new Intent(IndividualStarsActivity.this,
					SignInActivity.class);
			startActivity(intent3);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		// 返回
		case R.id.activity_individualstars_mypoints_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// 提升星级
		case R.id.activity_individualstars_showtv1:
			// Points sub-tabs reverse the bottom-tab colors: the selected one gets
			// NoopsycheAdapter_d and the others NoopsycheAdapter_dss.
			showmypointstv1.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			showmypointstv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			showmypointstv4.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			// This sub-panel shows the invite code in textview4, so it reuses the invite request
			// rather than a points request.
			scrollview.setVisibility(View.VISIBLE);
			layoutss.setVisibility(View.GONE);
			layoutsss.setVisibility(View.GONE);
			// 发送请求
			requestFriendObject();
			break;
		// 获得记录
		case R.id.activity_individualstars_showtv3:
			showmypointstv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			showmypointstv1.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			showmypointstv4.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			// Earned records use the same endpoint as used records, with type "get" instead of
			// "use".
			layoutss.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			layoutsss.setVisibility(View.GONE);
			// 发送请求
			requestRecordScoreGetObject();
			break;
		// 使用记录
		case R.id.activity_individualstars_showtv4:
			showmypointstv4.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			showmypointstv1.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			showmypointstv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			layoutsss.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			layoutss.setVisibility(View.GONE);
			// 发送请求
			requestRecordScoreUseObject();
			break;
		// 我的点击提升星级
		case R.id.activity_individualstars_showcontentlayout1stv:
			intent2s = new Intent(IndividualStarsActivity.this,
					IndividualStarsAscensionActivity.class);
			startActivity(intent2s);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// 兑换积分
		case R.id.activity_individualstars_showcontentlayout1sstv:
			intent2ss = new Intent(IndividualStarsActivity.this,
					WalletManagementBalanceActivity.class);
			startActivity(intent2ss);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// 点我看权利
		case R.id.activity_individualstars_showcontentlayout1ssstv:
			intent2sss = new Intent(IndividualStarsActivity.this,
					EliteCircleQuestionAnswerActivity.class);
			// Starts the target activity with an empty "type" extra.
			intent2sss.putExtra("type", "");
			startActivity(intent2sss);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// 复制
		// 邀请码layout
		case R.id.activity_individualstars_showcontentlayout1sssslayout:
			// Copies whatever textview4 shows, which is the code or "邀请码暂无" after parseFriendJson
			// and the layout's text before it.
			string = textview4.getText().toString();
			copy(string, getBaseContext());
			toast.showToast("邀请码已复制到剪切板");
			break;
		// 邀请好友返回
		case R.id.activity_individualstars_invitefriends_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// 复制
		case R.id.activity_individualstars_invitefriendsshowlayout:
			stringss = invitecodetv.getText().toString();
			copy(stringss, getBaseContext());
			toast.showToast("邀请码已复制到剪切板");
			break;
		// 朋友圈
		case R.id.activity_individualstars_pengyouquaniv:
			// Returning here ends onClick just as break would, since nothing follows the switch.
			if (!wxApi.isWXAppInstalled()) {
				// 提醒用户没有按照微信客户端
				toast.showToast("还未安装微信客户端");
				return;
			}
			wechatShare(1);
			break;
		// 微信
		case R.id.activity_individualstars_weixiniv:
			if (!wxApi.isWXAppInstalled()) {
				// 提醒用户没有按照微信客户端
				toast.showToast("还未安装微信客户端");
				return;
			}
			wechatShare(0);
			break;
		// 微博
		case R.id.activity_individualstars_weiboiv:
			// An empty, "null" or null token starts authorization (web flow when the Weibo app is
			// absent, SSO otherwise), and that tap shares nothing; once AuthListener holds a
			// token, a later tap shares through the web flow or the client.
			String access_token = mAccessToken.getToken();
			if ("".equals(access_token) || "null".equals(access_token) || access_token == null) {
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					mSsoHandler.authorizeWeb(new AuthListener());
				} else {
					mSsoHandler.authorize(new AuthListener());
				}
			} else {
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					// Only the text and image flags are true, so the post carries the fixed text
					// and the bitmap.
					sendMessage("web", true, true, false, false, false, false);
				} else {
					sendMessage("客户端", true, true, false, false, false, false);
				}
			}
			break;

		// 下面个人星级
		case R.id.activity_individualstars_individualstarstv:
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			sv.setVisibility(View.VISIBLE);
			mypointslayout.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			requestObject();
			break;
		// 我的积分
		case R.id.activity_individualstars_mypointstv:
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			mypointslayout.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			invitefriendslayout.setVisibility(View.GONE);
			requestScoreObject();
			break;
		// 邀请好友
		case R.id.activity_individualstars_invitefriendstv:
			invitefriendstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_dss));
			individualstarstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			mypointstv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			invitefriendslayout.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			mypointslayout.setVisibility(View.GONE);
			requestFriendObject();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			// Needed for authorize() to complete: without this call the SSO result never reaches
			// AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Result codes other than OK, cancel and fail produce no toast.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			toast.showToast("分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			toast.showToast("分享取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			toast.showToast("分享失败");
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client returns to this existing instance through a new intent, whose response
		// is routed to onResponse.
		super.onNewIntent(intent);
		// 接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * "客户端" checks the client's supported API level: levels at or above 10351 get a multi-message
	 * and lower ones a single message. "web" always builds a multi-message, and any other type
	 * sends nothing.
	 */
	private void sendMessage(String type, boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		if ("客户端".equals(type)) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351) {
					sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic,
							hasVideo, hasVoice);
				} else {
					sendSingleMessage(hasText, hasImage, hasWebpage,
							hasMusic, hasVideo);
				}
			} else {
				toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
			}
		} else if ("web".equals(type)) {
			sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic,
					hasVideo, hasVoice);
		}
	}

	/**
	 * Reads only hasText and hasImage; the webpage, music, video and voice flags do not change the
	 * message.
	 */
	private void sendMultiMessage(String type, boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		if ("客户端".equals(type)) {
			mWeiboShareAPI.sendRequest(this, request);
		} else if ("web".equals(type)) {	
			// The web branch rebuilds the auth info and reads the stored token, passing an empty
			// string when none is stored; a token returned by that flow is saved in onComplete.
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write," +
					"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
					"follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {				
				}

				@Override
				public void onComplete(Bundle bundle) {
					// The token from the web flow is saved without a validity check, and the next
					// read by AccessTokenKeeper returns it.
					Oauth2AccessToken newToken = Oauth2AccessToken
							.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * WeiboMessage holds one mediaObject, so with both flags true the image replaces the text and
	 * only the image is sent.
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.mediaObject = getImageObj();
		}
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(IndividualStarsActivity.this, request);
	}

	/**
	 * Same text as the WeChat share description.
	 */
	private String getSharedText() {
		String result = "扫描下载校企桥APP";
		return result;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}

	/**
	 * Uses the same fallback as wechatShare: the bundled drawable is decoded when no bitmap has
	 * been downloaded.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.invitefriendsimageview);
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * Handles the result of authorize() or authorizeWeb(): a valid token is stored and kept, and
	 * otherwise a failure toast shows, with any returned "code" appended.
	 */
	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// mAccessToken has already been replaced even when invalid, so the next Weibo tap
			// reads this token's value.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(IndividualStarsActivity.this, mAccessToken);
				toast.showToast("保存Token成功");
			} else {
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
	 * 复制方法
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before the text goes to the legacy
		// ClipboardManager.setText, hence the deprecation suppression.
		cmb.setText(content.trim());
	}

	/**
	 * 请求个人星级
	 */
	public void requestObject() {
		// 子线程
		new Thread() {
			@Override
			public void run() {
				// A local uid, unlike the other request methods that write the shared field.
				final String uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUlevel/levelHome.json";
				// xutils请求方法
				RequestParams params = new RequestParams(urlss);
				// 添加数据
				params.addQueryStringParameter("uid", uid);
				// The thread only builds and dispatches the request; onFinished, called after
				// onSuccess, onError or onCancelled, decides what happens next.
				x.http().get(params, new Callback.CommonCallback<String>() {
					// Each request keeps its own state, so a later refresh cannot reset it.
					private boolean hasError1 = false;
					private String lresult1 = null;

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// A cancelled request leaves hasError1 false but lresult1 null, so it also
						// ends in the failure toast.
						if (!hasError1 && lresult1 != null) {
							parseJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析个人星级JSON
	 */
	public void parseJson(String context) {
		// 解析JSON
		JSONObject object;
		try {
			object = new JSONObject(context);
			// "main" is read before error is checked, so a response without it throws
			// JSONException, which is caught, and where keeps its previous value (initially "0").
			boolean error = object.getBoolean("error");
			JSONObject ob = object.getJSONObject("main");
			if (!error) {
				where = ob.getString("num");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int pro;
		// 判断是否为空，为空置为0
		if ("".equals(where) || "null".equals(where) || where == null) {
			pro = 0;
		} else {
			pro = Integer.parseInt(where);
		}
		int p = Math.min(pro, 500) / 5;
		// Receives the uncapped growth; ProgressBar clamps it to its own maximum.
		seekbar.setProgress(pro);
		paramsStrength = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// p is growth, capped at 500, divided by 5 in integer math, and each step is fDensity pixels, so growth
		// 500 reaches p = 100, the full track. For example, growth 237 gives p = 47, and with
		// fDensity 9.27 the margin is (int) 435.69 = 435.
		paramsStrength.leftMargin = (int) (p * fDensity);
		wheretv.setLayoutParams(paramsStrength);
		wheretv.setText("成长：" + pro);

		// 设置星级
		if (pro > 0 & pro < 100) {
			stariv1.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv2.setBackgroundResource(R.drawable.individualstars_start);
			stariv3.setBackgroundResource(R.drawable.individualstars_start);
			stariv4.setBackgroundResource(R.drawable.individualstars_start);
			stariv5.setBackgroundResource(R.drawable.individualstars_start);
		} else if (pro >= 100 & pro < 150) {
			stariv1.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv2.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv3.setBackgroundResource(R.drawable.individualstars_start);
			stariv4.setBackgroundResource(R.drawable.individualstars_start);
			stariv5.setBackgroundResource(R.drawable.individualstars_start);
		} else if (pro >= 150 & pro < 300) {
			stariv1.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv2.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv3.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv4.setBackgroundResource(R.drawable.individualstars_start);
			stariv5.setBackgroundResource(R.drawable.individualstars_start);
		} else if (pro >= 300 & pro < 500) {
			stariv1.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv2.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv3.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv4.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv5.setBackgroundResource(R.drawable.individualstars_start);
		} else if (pro >= 500) {
			stariv1.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv2.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv3.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv4.setBackgroundResource(R.drawable.individualstars_start_p);
			stariv5.setBackgroundResource(R.drawable.individualstars_start_p);
		} else {
			stariv1.setBackgroundResource(R.drawable.individualstars_start);
			stariv2.setBackgroundResource(R.drawable.individualstars_start);
			stariv3.setBackgroundResource(R.drawable.individualstars_start);
			stariv4.setBackgroundResource(R.drawable.individualstars_start);
			stariv5.setBackgroundResource(R.drawable.individualstars_start);
		}
	}

	/**
	 * 请求我的积分数据
	 */
	public void requestScoreObject() {
		// 子线程
		new Thread() {
			@Override
			public void run() {
				// The reset happens before the request is sent, so an earlier failure cannot
				// suppress this result.
				uid = BridgeApplication.getKey();
				hasError2 = false; // 清除上一次请求的状态
				lresult2 = null;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUlevel/integralHome.json";
				// xutils请求方法
				RequestParams params = new RequestParams(urlss);
				// 添加数据
				params.addQueryStringParameter("uid", uid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						// Success means onError never fired and onSuccess stored a body; a
						// cancellation fails this test.
						if (!hasError2 && lresult2 != null) {
							parseScoreJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析我的积分数据
	 */
	public void parseScoreJson(String context) {
		// Logs the raw response body under this activity's tag.
		Log.d("IndividualStarsActivity", "我的积分context----:" + context);
		JSONObject object;
		// Stays false when parsing throws before "error" is read, in which case the balance view
		// keeps its previous text.
		boolean error = false;
		try {
			object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONObject ob = object.getJSONObject("main");
				// An empty or "null" balance is shown as "0".
				String score = ob.getString("ts");
				// 判断数据是否为空
				if (!"".equals(score) && !"null".equals(score) && score != null) {
					showmypointstv.setText(score);
				} else {
					showmypointstv.setText("0");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A response with error true also shows "0".
		if (error) {
			showmypointstv.setText("0");
		}
	}

	/**
	 * 使用记录
	 */
	public void requestRecordScoreUseObject() {
		// 子线程
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				hasError3 = false; // 清除上一次请求的状态
				lresult3 = null;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUlevel/inteObtain.json";
				// xutils请求方法
				RequestParams params = new RequestParams(urlss);
				// 添加数据
				params.addQueryStringParameter("uid", uid);
				// Same endpoint as earned records; only this type parameter selects used records.
				params.addQueryStringParameter("type", "use");
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError3 && lresult3 != null) {
							parseRecordScoreJsonuse(lresult3);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult3 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 使用记录数据解析
	 */
	public void parseRecordScoreJsonuse(String context) {
		JSONObject object;
		JSONArray array;
		// 每次请求先清空一次集合，防止重复累加数据
		listsss.removeAll(listsss);
		boolean error = false;
		try {
			object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					// Each array element is taken as a string and stored as the title of a new
					// Forum.
					String name = array.getString(i);
					f.setTitle(name);
					listsss.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three outcomes: entries show the list, an empty list shows "使用记录暂无", and an error
		// response shows StringUtils.getErrorString(). A parse that fails partway shows the
		// entries read before the failure.
		if (!error) {
			if (listsss.size() > 0) {
				listviewsss.setVisibility(View.VISIBLE);
				nodatetvsss.setVisibility(View.GONE);
				// 适配器
				adaptersss = new ScoreAdapters(IndividualStarsActivity.this,
						listsss);
				// A new adapter is created on every load instead of refreshing the previous one.
				listviewsss.setAdapter(adaptersss);
			} else {
				listviewsss.setVisibility(View.GONE);
				nodatetvsss.setVisibility(View.VISIBLE);
				nodatetvsss.setText("使用记录暂无");
			}
		} else {
			listviewsss.setVisibility(View.GONE);
			nodatetvsss.setVisibility(View.VISIBLE);
			nodatetvsss.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 获得记录
	 */
	public void requestRecordScoreGetObject() {
		// 子线程
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				hasError4 = false; // 清除上一次请求的状态
				lresult4 = null;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUlevel/inteObtain.json";
				// xutils请求方法
				RequestParams params = new RequestParams(urlss);
				// 添加数据
				params.addQueryStringParameter("uid", uid);
				// "get" selects earned records from the shared record endpoint.
				params.addQueryStringParameter("type", "get");
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError4 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError4 && lresult4 != null) {
							parseRecordScoreJsonget(lresult4);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult4 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 获得记录数据解析
	 */
	public void parseRecordScoreJsonget(String context) {
		JSONObject object;
		JSONArray array;
		// 每次请求先清空一次集合，防止重复累加数据
		listss.removeAll(listss);
		boolean error = false;
		try {
			object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					String name = array.getString(i);
					f.setTitle(name);
					listss.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same three outcomes as the used-records parser, with "获得记录暂无" as the empty text.
		if (!error) {
			if (listss.size() > 0) {
				listviewss.setVisibility(View.VISIBLE);
				nodatetvss.setVisibility(View.GONE);
				// 适配器
				adapterss = new ExchangeScoreAdapter(
						IndividualStarsActivity.this, listss);
				listviewss.setAdapter(adapterss);
			} else {
				listviewss.setVisibility(View.GONE);
				nodatetvss.setVisibility(View.VISIBLE);
				nodatetvss.setText("获得记录暂无");
			}
		} else {
			listviewss.setVisibility(View.GONE);
			nodatetvss.setVisibility(View.VISIBLE);
			nodatetvss.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 请求邀请好友数据
	 */
	public void requestFriendObject() {
		// 子线程
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				hasError5 = false; // 清除上一次请求的状态
				lresult5 = null;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerSundry/invite.json";
				// xutils请求方法
				RequestParams params = new RequestParams(urlss);
				// 添加数据
				params.addQueryStringParameter("uid", uid);
				// On success the body goes to parseFriendJson, which fills both invite-code views
				// and starts the bitmap download.
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError5 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError5 && lresult5 != null) {
							parseFriendJson(lresult5);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult5 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析邀请好友数据
	 */
	public void parseFriendJson(String context) {
		JSONObject object;
		JSONObject ob;
		try {
			object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			// path and code keep their previous values when error is true or when "main" is
			// missing and the exception is caught.
			ob = object.getJSONObject("main");
			if (!error) {
				path = ob.getString("appimg");
				code = ob.getString("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no path the bundled image is shown; otherwise the loader shows the URL with the
		// fade-in listener. In both cases requestBitmap runs next, and for an empty path it does
		// nothing.
		if (path == null || "".equals(path) || "null".equals(path)) {
			invitefriendslogoiv
					.setImageResource(R.drawable.invitefriendsimageview);
		} else {
			BridgeApplication.imageLoader.displayImage(path,
					invitefriendslogoiv, options,
					new AnimateFirstDisplayListener());
		}
		// 请求图片bitmap
		requestBitmap(path);
		// Both code views are updated together, because the copy actions read from both.
		if (code == null || "".equals(code) || "null".equals(code)) {
			invitecodetv.setText("邀请码暂无");
			textview4.setText("邀请码暂无");
		} else {
			invitecodetv.setText(code);
			textview4.setText(code);
		}
	}

	/**
	 * 请求图片bitmap
	 */
	public void requestBitmap(final String pathss) {
		// Downloads the invite image separately from the image loader to get a Bitmap for share
		// thumbnails; an empty or "null" path leaves bitmap unchanged.
		new Thread() {
			@Override
			public void run() {
				if (pathss == null || "".equals(pathss)
						|| "null".equals(pathss)) {
				} else {
					// 创建URL对象
					URL url = null;
					try {
						// A malformed URL leaves url null, which skips opening and passes a null
						// stream to the decoder.
						url = new URL(pathss);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					InputStream is = null;
					if (url != null) {
						try {
							is = url.openStream();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 解析圖片
					bitmap = BitmapFactory.decodeStream(is);
					if (is != null) {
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
	 * 图片显示新样式
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so URIs already shown are remembered by every listener instance
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first display of a URI fades in over 500 ms; later loads of the same
				// URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On failure the bundled image is set as the view's background.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view)
					.setBackgroundResource(R.drawable.invitefriendsimageview);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes with the same exit animation as the back buttons and returns false; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bitmap holds either the downloaded invite image or the decoded drawable, and it is
		// recycled only if it has not been recycled already.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
