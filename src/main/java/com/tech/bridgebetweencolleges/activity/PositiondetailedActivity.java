/*
 * Shows one job posting chosen by the "jobid" intent extra, lets a logged-in user favorite it or
 * apply through a resume popup, and shares it to WeChat, Weibo or email. onCreate calls initView,
 * which binds the views and starts requestPositionObject. That response fills the text fields, the
 * company logo, the related-course strip and the name, url and companyid fields that the share and
 * navigation handlers read later. Each of the three API requests starts on a new thread through
 * xUtils, records its body or error in a paired field, and acts in onFinished. Weibo authorization
 * and share results come back through onActivityResult, onNewIntent and onResponse, so those
 * overrides must keep forwarding to the SDK objects built in onCreate.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.tech.bridgebetweencolleges.adapter.HorizontalListViewAdapter;
import com.tech.bridgebetweencolleges.domain.Album;
import com.tech.bridgebetweencolleges.mywidget.HorizontalListView;
import com.tech.bridgebetweencolleges.mywidget.ResumePopupView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @describe 职位详情界面
 */
public class PositiondetailedActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response
{
	// 返回按钮
	private ImageView backiv;

	// 右侧去公司空间
	private RelativeLayout gocompanylayout;

	// 加载进度条
	private RelativeLayout nodatelayout;
	/**
	 * Status text inside the loading layout; it shows either the loading message or the failure
	 * string from StringUtils.
	 */
	private TextView nodatetv;

	// 公共
	private ToastUtils toast;
	/**
	 * User id taken from BridgeApplication.getKey() just before each favorite request and sent as
	 * the "uid" query parameter.
	 */
	private String key;

	// 职位id
	private String jobid;
	/**
	 * Container for the loaded posting; it is always toggled opposite to nodatelayout, so only one
	 * of the two is visible.
	 */
	private RelativeLayout havedatelayout;

	// 爱心按钮
	private ImageView loveiv;

	// 职位名称
	private TextView positonname;
	// 职位薪资
	private TextView positionsalary;
	// 地区
	private TextView positionarea;
	// 工作经验
	private TextView positionexperience;
	// 学历要求
	private TextView positioneducation;
	// 工作类型
	private TextView positiontype;

	// 公司logo
	private ImageView companylogo;
	// 公司名称
	private TextView companyname;
	// 公司地址
	private TextView companyarea;
	// 公司所属行业
	private TextView companytype;
	// 公司规模
	private TextView companyscale;

	// 职位描述
	private TextView describetv;

	// 申请职位
	private TextView applyposition;
	// 分享职位
	private TextView shareposition;

	// 相关课程
	private HorizontalListView courselistview;
	/**
	 * Related courses built from the "cd" array. The list is emptied at the start of every parse,
	 * and the course click handler indexes it by list position, so its order must match the
	 * adapter's data.
	 */
	private List<Album> courselist;
	/**
	 * Rebuilt on every parse that yields at least one course.
	 */
	private HorizontalListViewAdapter courseadapter;
	/**
	 * Shown instead of the course strip when no course was parsed.
	 */
	private TextView noteachertv;

	// 用来放布局的PopupWindow
	private ResumePopupView popupView;
	// 爱心职位列表
	private List<String> lovelsit;
	/**
	 * The company's member_id from the posting, passed to the company space screen and the resume
	 * popup; null until a parse has reached it.
	 */
	private String companyid;
	/**
	 * One error flag and one result string per request: 1 is the job detail, 2 adds a favorite, 3
	 * lists favorites. onError and onSuccess fill them, and onFinished reads them to choose
	 * between parsing and a failure message.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	/**
	 * A result stays null when the request failed or was cancelled, and onFinished treats that the
	 * same as an error.
	 */
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;

	// 分享
	private ImageView xinweiboiv;
	private ImageView weixiniv;
	private ImageView weixinfriendiv;
	private ImageView emailiv;
	private ImageView closeiv;
	/**
	 * Created on the first share tap by initSharePopuptWindow and null before that, which is why
	 * dismissPPW checks it.
	 */
	public PopupWindow shareppw;
	/**
	 * Raw position_name from the last parse, used for the Weibo share text; it may be empty or
	 * "null".
	 */
	private String name;
	/**
	 * Posting link from the server; every share path falls back to the fixed site address when
	 * this is null, empty or "null".
	 */
	private String url;

	/** 显示认证后的信息，如 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	/** 微博 SSO 授权处理 */
	private SsoHandler mSsoHandler;

	/**
	 * Used only for the company logo: the default background image stands in for an empty URI or a
	 * failed load, cached in memory and on disc as RGB_565.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Thumbnail for WeChat and Weibo shares. requestBitmap fills it from the logo URL, the share
	 * methods fill it from R.drawable.logos when it is still null, and onDestroy recycles it.
	 */
	private Bitmap bitmap;
	/**
	 * Created and registered in initView; used for the WeChat install check and for sending share
	 * requests.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positiondetailed);
		// initView must run before the item listener below, because it assigns courselistview.
		initView();

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Stored Weibo token; the Weibo share click reads it to decide between authorizing first
		// and sharing directly.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// mAuthInfo has to be built before the SsoHandler that wraps it on the next line.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
		// NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
		mWeiboShareAPI.registerApp();

		// The launching intent goes to the Weibo SDK only when the activity is being recreated;
		// results that arrive while it is alive come through onNewIntent.
		if (savedInstanceState != null)
		{
			// 处理微博客户端返回的分享结果
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		courselistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens the tapped course in VideosActivity, passing the id and type of the Album
				// at that position.
				Intent intent = new Intent(PositiondetailedActivity.this, VideosActivity.class);
				intent.putExtra("albumId", courselist.get(position).getId());
				intent.putExtra("type", courselist.get(position).getType());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

		});
	}

	/**
	 * @describe 初始化界面布局
	 */
	public void initView()
	{
		// 第一步：配置ImageLoader(ImageLoader对图片进行加载时是需要配置的) ，如果要加载器起作用，必须对它进行配置，一般在Application中配置。
		// 配置很简单，使用默认的即可。
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// Initializes the application-wide ImageLoader with default settings each time this screen
		// is built, ahead of the logo display in parsePositionObject.
		BridgeApplication.imageLoader.init(configuration);

		// 第二步：配置显示图片的属性(DisplayImageOptions) ，使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.guanfang_default_bg)
				// 设置图片加载失败时显示的图片
				.showImageOnFail(R.drawable.guanfang_default_bg)
				// 缓存到内存和磁盘，使用RGB_565
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The same app id string is used both to create the WeChat API object and to register it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Posting id: sent as "pid" in the detail and favorite requests and compared with the ids
		// in the favorites list.
		jobid = getIntent().getStringExtra("jobid");
		lovelsit = new ArrayList<String>();

		toast = new ToastUtils(PositiondetailedActivity.this);
		nodatelayout = (RelativeLayout) findViewById(R.id.activity_positiondetailed_nodatelayout);
		nodatetv = (TextView) findViewById(R.id.activity_minecredibility_nodatetv);
		havedatelayout = (RelativeLayout) findViewById(R.id.activity_positiondetailed_havedatelayout);

		backiv = (ImageView) findViewById(R.id.activity_positiondetailed_backiv);
		backiv.setOnClickListener(this);
		loveiv = (ImageView) findViewById(R.id.activity_positiondetailed_loveiv);
		loveiv.setOnClickListener(this);
		positonname = (TextView) findViewById(R.id.activity_positiondetailed_positionname);
		positionsalary = (TextView) findViewById(R.id.activity_positiondetailed_salary);
		positionarea = (TextView) findViewById(R.id.activity_positiondetailed_areatv);
		positionexperience = (TextView) findViewById(R.id.activity_positiondetailed_experiencetv);
		positioneducation = (TextView) findViewById(R.id.activity_positiondetailed_educationtv);
		positiontype = (TextView) findViewById(R.id.activity_positiondetailed_typetv);
		companylogo = (ImageView) findViewById(R.id.activity_positiondetailed_companyiv);
		companyname = (TextView) findViewById(R.id.activity_positiondetailed_companytv);
		companyarea = (TextView) findViewById(R.id.activity_positiondetailed_areastv);
		companytype = (TextView) findViewById(R.id.activity_positiondetailed_positionstv);
		companyscale = (TextView) findViewById(R.id.activity_positiondetailed_scaletv);
		gocompanylayout = (RelativeLayout) findViewById(R.id.activity_positiondetailed_rightlayout);
		gocompanylayout.setOnClickListener(this);

		describetv = (TextView) findViewById(R.id.activity_positiondetailed_describetv);
		applyposition = (TextView) findViewById(R.id.activity_positiondetailed_applyposition);
		applyposition.setOnClickListener(this);
		shareposition = (TextView) findViewById(R.id.activity_positiondetailed_shareposition);
		shareposition.setOnClickListener(this);

		courselistview = (HorizontalListView) findViewById(R.id.activity_positiondetailed_coursetlistview);
		noteachertv = (TextView) findViewById(R.id.activity_positiondetailed_nodatetv);
		courselist = new ArrayList<Album>();
		// The detail request starts last, after every view it updates has been found.
		requestPositionObject();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, including the first one and returns from the login screen or
		// another activity, so the heart is checked against the server's favorites list again.
		if (hasFocus)
		{
			requestLovePositionListObject();
		}
	}

	/**
	 * 分享职位到微信，flag 为 0 时发给好友，否则发到朋友圈
	 */
	private void wechatShare(int flag)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		// Falls back to the site address when url is empty, "null" or not yet loaded.
		if (!("".equals(url)) && !("null".equals(url)) && null != url)
		{
			webpage.webpageUrl = url;
		}
		else
		{
			webpage.webpageUrl = "http://www.jobportal.example/";
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "校企桥职位";
		msg.description = "我在校企桥申请了职位";
		// Without a downloaded logo, the bundled logos drawable is decoded and kept in bitmap, so
		// later shares reuse it.
		if (bitmap == null)
		{
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
			bitmap = thumb;
		}
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Example: the WeChat button passes 0 and targets WXSceneSession; the moments button
		// passes 1 and targets WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * @describe 请求职位信息的接口
	 */
	public void requestPositionObject()
	{
		// The loading layout and its message stay visible until onFinished either parses the data
		// or shows the failure text.
		nodatelayout.setVisibility(View.VISIBLE);
		havedatelayout.setVisibility(View.GONE);
		nodatetv.setText("数据加载中...");
		new Thread()
		{
			public void run()
			{
				String urlsss = Bridge_URL.BASE_URL + "NewVerRecruit/positionInfo.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("pid", jobid);
				x.http().get(params, new Callback.CommonCallback<String>()
				{

					@Override
					public void onCancelled(Callback.CancelledException arg0)
					{

					}

					@Override
					public void onError(Throwable arg0, boolean arg1)
					{
						hasError1 = true;
					}

					@Override
					public void onFinished()
					{
						// Parses only when no error was flagged and a body was recorded; otherwise
						// the loading layout stays visible and shows the failure string.
						if (!hasError1 && lresult1 != null)
						{
							parsePositionObject(lresult1);
						}
						else
						{
							nodatelayout.setVisibility(View.VISIBLE);
							havedatelayout.setVisibility(View.GONE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0)
					{
						lresult1 = arg0;
					}

				});
			};
		}.start();
	}

	public void parsePositionObject(String context)
	{
		// The content layout is shown before parsing, so a JSON error partway through leaves the
		// fields filled so far on screen.
		nodatelayout.setVisibility(View.GONE);
		havedatelayout.setVisibility(View.VISIBLE);
		// removeAll on itself empties the list, so a repeated parse does not append duplicate
		// courses.
		courselist.removeAll(courselist);
		try
		{
			JSONObject object = new JSONObject(context);
			// getBoolean throws when "error" is missing, which jumps to the catch; when error is
			// true nothing is filled, and the course strip shows its empty text.
			boolean error = object.getBoolean("error");
			if (!error)
			{
				JSONObject ob = object.getJSONObject("pd");
				// Stored before the check below, so name may hold "" or "null"; getSharedText
				// repeats the check when it builds the share text.
				name = ob.getString("position_name");

				// Every field below follows one rule: the server value is shown unless it is empty
				// or the literal "null" (how a JSON null reads back through getString), otherwise
				// a field-specific placeholder. A missing key makes getString throw, which ends
				// the parse at that field.
				if (!("".equals(ob.getString("position_name"))) && !("null".equals(ob.getString("position_name")))
						&& null != ob.getString("position_name"))
				{
					positonname.setText(ob.getString("position_name"));
				}
				else
				{
					positonname.setText("职位名暂无");
				}

				if (!("".equals(ob.getString("salary"))) && !("null".equals(ob.getString("salary")))
						&& null != ob.getString("salary"))
				{
					positionsalary.setText(ob.getString("salary"));
				}
				else
				{
					positionsalary.setText("薪水暂无");
				}

				if (!("".equals(ob.getString("area_id"))) && !("null".equals(ob.getString("area_id")))
						&& null != ob.getString("area_id"))
				{
					positionarea.setText(ob.getString("area_id"));
				}
				else
				{
					positionarea.setText("地区暂无");
				}

				if (!("".equals(ob.getString("experience"))) && !("null".equals(ob.getString("experience")))
						&& null != ob.getString("experience"))
				{
					positionexperience.setText(ob.getString("experience"));
				}
				else
				{
					positionexperience.setText("经验暂无");
				}

				if (!("".equals(ob.getString("education"))) && !("null".equals(ob.getString("education")))
						&& null != ob.getString("education"))
				{
					positioneducation.setText(ob.getString("education"));
				}
				else
				{
					positioneducation.setText("学历暂无");
				}

				if (!("".equals(ob.getString("position_type"))) && !("null".equals(ob.getString("position_type")))
						&& null != ob.getString("position_type"))
				{
					positiontype.setText(ob.getString("position_type"));
				}
				else
				{
					positiontype.setText("工作类型暂无");
				}

				if (!("".equals(ob.getString("company_name"))) && !("null".equals(ob.getString("company_name")))
						&& null != ob.getString("company_name"))
				{
					companyname.setText(ob.getString("company_name"));
				}
				else
				{
					companyname.setText("公司名暂无");
				}

				if (!("".equals(ob.getString("area"))) && !("null".equals(ob.getString("area")))
						&& null != ob.getString("area"))
				{
					companyarea.setText(ob.getString("area"));
				}
				else
				{
					companyarea.setText("公司地址暂无");
				}

				if (!("".equals(ob.getString("company_type"))) && !("null".equals(ob.getString("company_type")))
						&& null != ob.getString("company_type"))
				{
					companytype.setText(ob.getString("company_type"));
				}
				else
				{
					companytype.setText("公司类型暂无");
				}

				if (!("".equals(ob.getString("company_size"))) && !("null".equals(ob.getString("company_size")))
						&& null != ob.getString("company_size"))
				{
					companyscale.setText(ob.getString("company_size"));
				}
				else
				{
					companyscale.setText("公司规模暂无");
				}

				if (!("".equals(ob.getString("position_detail"))) && !("null".equals(ob.getString("position_detail")))
						&& null != ob.getString("position_detail"))
				{
					describetv.setText(ob.getString("position_detail"));
				}
				else
				{
					describetv.setText("职位描述暂无");
				}

				// companyid and url are read after all the text fields, so a missing earlier key
				// leaves them at their previous values, null on the first load.
				companyid = ob.getString("member_id");
				url = ob.getString("url");
				// The same logo path feeds both the on-screen display and the share thumbnail
				// download.
				String pathss = ob.getString("logo");
				if (null != pathss && !("".equals(pathss)) && !("null".equals(pathss)))
				{

					BridgeApplication.imageLoader.displayImage(pathss, companylogo, options,
							new AnimateFirstDisplayListener());
				}
				else
				{
					companylogo.setImageResource(R.drawable.guanfang_default_bg);
				}

				// Called even for an empty path; requestBitmap checks the path itself and does
				// nothing in that case.
				requestBitmap(pathss);

				// Each entry of the "cd" array becomes an Album with id, name, cover and type.
				JSONArray array = object.getJSONArray("cd");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject obs = (JSONObject) array.opt(i);
					Album album = new Album();
					album.setId(obs.getString("id"));
					album.setAlbum_name(obs.getString("course_name"));
					album.setCover(obs.getString("course_photo"));
					album.setType(obs.getString("type"));
					courselist.add(album);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Example: three courses parsed give a visible strip with a new adapter; an error flag or
		// a missing "cd" key leaves zero courses, and the text replaces the strip.
		if (courselist.size() > 0)
		{
			courselistview.setVisibility(View.VISIBLE);
			noteachertv.setVisibility(View.GONE);
			courseadapter = new HorizontalListViewAdapter(PositiondetailedActivity.this, courselist);
			courselistview.setAdapter(courseadapter);
		}
		else
		{
			courselistview.setVisibility(View.GONE);
			noteachertv.setVisibility(View.VISIBLE);
			noteachertv.setText("相关课程暂为空");
		}
	}

	public void requestBitmap(final String pathss)
	{
		new Thread()
		{
			public void run()
			{
				if (null != pathss && !("".equals(pathss)) && !("null".equals(pathss)))
				{
					URL url = null;
					try
					{
						// A malformed URL leaves url null, so no stream is opened.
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
					// If opening fails, is stays null and decodeStream returns null, so bitmap
					// becomes null and the share paths fall back to the bundled logo.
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
			};
		}.start();
	}

	/**
	 * @describe 收藏职位的接口
	 */
	public void requestLovePositionObject()
	{
		// Reset before each request so a previous tap's error or response cannot decide this one.
		hasError2 = false;
		lresult2 = null;
		new Thread()
		{
			public void run()
			{
				// The user id is read on the worker thread, right before the request is built.
				key = BridgeApplication.getKey();
				String urlsss = Bridge_URL.BASE_URL + "NewVerUjob/collectJob.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("pid", jobid);
				params.addQueryStringParameter("uid", key);
				x.http().get(params, new Callback.CommonCallback<String>()
				{

					@Override
					public void onCancelled(Callback.CancelledException arg0)
					{

					}

					@Override
					public void onError(Throwable arg0, boolean arg1)
					{
						hasError2 = true;
					}

					@Override
					public void onFinished()
					{
						// On failure only a toast appears; the heart is left unchanged.
						if (!hasError2 && lresult2 != null)
						{
							parseLovePositionObject(lresult2);
						}
						else
						{
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0)
					{
						lresult2 = arg0;
					}

				});
			};
		}.start();
	}

	public void parseLovePositionObject(String context)
	{
		try
		{
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			// The server's "main" message is shown whether or not error is set; if "main" is
			// missing, getString throws and no toast appears.
			String msg = object.getString("main");
			toast.showToast(msg);
			if (!error)
			{
				// Success only fills the heart; this path never clears it.
				loveiv.setBackgroundResource(R.drawable.love_p);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @describe 请求用户收藏的职位列表
	 */
	public void requestLovePositionListObject()
	{
		// Reset for the same reason as in requestLovePositionObject.
		hasError3 = false;
		lresult3 = null;
		new Thread()
		{
			public void run()
			{
				key = BridgeApplication.getKey();
				String urlsss = Bridge_URL.BASE_URL + "NewVerUjob/listJobs.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("uid", key);
				x.http().get(params, new Callback.CommonCallback<String>()
				{

					@Override
					public void onCancelled(Callback.CancelledException arg0)
					{

					}

					@Override
					public void onError(Throwable arg0, boolean arg1)
					{
						hasError3 = true;
					}

					@Override
					public void onFinished()
					{
						if (!hasError3 && lresult3 != null)
						{
							parseLovePositionListJson(lresult3);
						}
						else
						{
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0)
					{
						lresult3 = arg0;
					}

				});
			};
		}.start();
	}

	public void parseLovePositionListJson(String context)
	{
		// Emptied first so ids from an earlier focus refresh do not linger.
		lovelsit.removeAll(lovelsit);
		try
		{
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (!error)
			{
				// "main" is an array of objects, and only each object's "id" is kept.
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject ob = (JSONObject) array.opt(i);
					lovelsit.add(ob.getString("id"));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Example: ids ["12","34"] with jobid "34" match on the second entry, which sets the
		// filled heart and stops the loop. No match leaves the heart as it was.
		if (lovelsit.size() > 0)
		{
			for (int i = 0; i < lovelsit.size(); i++)
			{
				// jobid must be non-null here, since equals is called on it.
				if (jobid.equals(lovelsit.get(i)))
				{
					loveiv.setBackgroundResource(R.drawable.love_p);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// A single listener serves both the page's buttons and the share popup's icons, told apart
		// by view id.
		switch (view.getId())
		{
		// 返回按钮
		case R.id.activity_positiondetailed_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPPW();
			break;
		// 爱心的按钮
		case R.id.activity_positiondetailed_loveiv:
			// Favoriting and applying both need a logged-in user; otherwise LoginActivity is
			// opened by class name.
			if (BridgeApplication.isLoginState())
			{
				requestLovePositionObject();
			}
			else
			{
				Intent intentss = new Intent();
				intentss.setClassName(PositiondetailedActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intentss);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		// 跳转到公司空间
		case R.id.activity_positiondetailed_rightlayout:
			Intent intent = new Intent(PositiondetailedActivity.this, PositionCompanySpaceActivity.class);
			// Null if the detail has not been parsed yet.
			intent.putExtra("companyid", companyid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissPPW();
			break;
		// 申请职位按钮，登录后弹出简历选择窗口
		case R.id.activity_positiondetailed_applyposition:
			if (BridgeApplication.isLoginState())
			{
				// A new resume popup is built on each tap, carrying the posting and company ids.
				popupView = new ResumePopupView(PositiondetailedActivity.this, jobid, companyid);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims this window to half opacity behind the popup.
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				/* 显示PopupWindow窗口 */
				popupView.showAtLocation((View) findViewById(R.id.activity_positiondetailed_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			else
			{
				Intent intentss = new Intent();
				intentss.setClassName(PositiondetailedActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intentss);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			dismissPPW();
			break;
		// 分享职位的按钮，四种方式分享
		case R.id.activity_positiondetailed_shareposition:
			// On the first tap this creates the popup; after that it dismisses the existing one,
			// and the next line shows it again, so shareppw is never null here.
			getSharePopupWindowInstance();
			// 需要设置一下弹出的位置
			shareppw.showAtLocation((View) findViewById(R.id.activity_positiondetailed_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.sharepppopupview_closeiv:
			dismissPPW();
			break;
		case R.id.sharepppopupview_pengyouquaniv:
			// Both WeChat targets first check that the client is installed and only toast
			// otherwise.
			boolean isWxInstalledForMoments = wxApi.isWXAppInstalled();
			if (!isWxInstalledForMoments)
			{
				toast.showToast("还未安装微信客户端");
			}
			else
			{
				wechatShare(1);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weixiniv:
			boolean isWxInstalled = wxApi.isWXAppInstalled();
			if (!isWxInstalled)
			{
				toast.showToast("还未安装微信客户端");
			}
			else
			{
				wechatShare(0);
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_weiboiv:
			String access_token = mAccessToken.getToken();
			// With no stored token the user is authorized first: web authorization when the Weibo
			// app is absent, SSO through the app otherwise. AuthListener only saves the token, so
			// sharing takes another tap.
			if ("".equals(access_token) || "null".equals(access_token) || null == access_token)
			{
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if (!isInstalledWeibo)
				{
					mSsoHandler.authorizeWeb(new AuthListener());
				}
				else
				{
					mSsoHandler.authorize(new AuthListener());
				}
			}
			else
			{
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if (!isInstalledWeibo)
				{
					// With a token, text plus image is shared through the web path or the
					// installed client.
					sendMessage("web", true, true, false, false, false, false);
					dismissPPW();
				}
				else
				{
					sendMessage("客户端", true, true, false, false, false, false);
					dismissPPW();
				}
			}
			dismissPPW();
			break;
		case R.id.sharepppopupview_emaiiv:
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			// 设置邮件地址
			String[] add = { "" };
			// 邮件主题
			String sub = "校企桥职位";
			// 邮件内容
			String con;
			// Same link fallback as wechatShare.
			if (!("".equals(url)) && !("null".equals(url)) && null != url)
			{
				con = "我在校企桥申请了职位觉得很不错，所以推荐给你快去看一看吧！\n" + "职位链接：" + url;
			}
			else
			{
				con = "我在校企桥申请了职位觉得很不错，所以推荐给你快去看一看吧！\n" + "职位链接：" + "http://www.jobportal.example/";
			}

			it.putExtra(Intent.EXTRA_EMAIL, add);
			it.putExtra(Intent.EXTRA_SUBJECT, sub);
			it.putExtra(Intent.EXTRA_TEXT, con);
			// 启动邮件软件
			startActivity(Intent.createChooser(it, "选择邮箱工具"));
			dismissPPW();
			break;
		}
	}

	/**
	 * Weibo authorization settings built in onCreate and held by mSsoHandler.
	 */
	private AuthInfo mAuthInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null)
		{
			// SSO results reach AuthListener only through this call.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// 从持有 WeiboAPI.IWeiboAPI 的 Activity 中转发该 Intent 到 {@link
		// WeiboAPI.IWeiboHandler.Response#onResponse}
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp)
	{
		// Any other code shows nothing.
		switch (baseResp.errCode)
		{
		// 成功
		case 0:
			toast.showToast("分享成功");
			break;
		// 取消
		case 1:
			toast.showToast("分享取消");
			break;
		// 失败
		case 2:
			toast.showToast("分享失败");
			break;
		}
	}

	/**
	 * 
	 * @param type
	 *            分享方式，可选【客户端，web】
	 * @param hasText
	 *            是否包含文本
	 * @param hasImage
	 *            是否包含图片
	 * @param hasWebpage
	 *            是否包含网页
	 * @param hasMusic
	 *            是否包含音乐
	 * @param hasVideo
	 *            是否包含视频
	 * @param hasVoice
	 *            是否包含声音(当前不支持第三方分享声音)
	 */
	private void sendMessage(String type, boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice)
	{
		// Example: for the client path, an installed Weibo app reporting API 10351 or higher gets
		// sendMultiMessage, and a lower level gets sendSingleMessage. An unsupported client only
		// shows the toast. A type other than the two strings does nothing.
		if ("客户端".equals(type))
		{
			if (mWeiboShareAPI.isWeiboAppSupportAPI())
			{
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351)
				{
					sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
				}
				else
				{
					sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
				}
			}
			else
			{
				toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
			}
		}
		else if ("web".equals(type))
		{
			sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >=
	 * 10351 时，支持同时分享多条消息， 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 * @param hasVoice
	 *            分享的内容是否有声音
	 */
	private void sendMultiMessage(String type, boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice)
	{

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Only the text and image flags are read; the webpage, music, video and voice flags have
		// no effect here.
		if (hasText)
		{
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage)
		{
			weiboMessage.imageObject = getImageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面

		if ("客户端".equals(type))
		{
			mWeiboShareAPI.sendRequest(PositiondetailedActivity.this, request);
		}
		else if ("web".equals(type))
		{
			// The web path builds a fresh AuthInfo with the same values as onCreate and passes the
			// stored token, or "" if none is stored. When the SDK returns a new token in
			// onComplete, it is saved so later shares can reuse it.
			AuthInfo authInfo = new AuthInfo(PositiondetailedActivity.this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null)
			{
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(PositiondetailedActivity.this, request, authInfo, token, new WeiboAuthListener()
			{

				@Override
				public void onWeiboException(WeiboException arg0)
				{
				}

				@Override
				public void onComplete(Bundle bundle)
				{
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				}

				@Override
				public void onCancel()
				{
				}
			});

		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息，即
	 * 文本、图片、网页、音乐、视频中的一种，不支持Voice消息。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo)
	{

		// 1. 初始化微博的分享消息
		// 用户可以分享文本、图片、网页、音乐、视频中的一种
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText)
		{
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage)
		{
			// WeiboMessage holds a single mediaObject, so when both flags are set, as every caller
			// in this class passes, the image replaces the text and only the image is sent.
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
	 * 获取分享的文本内容
	 * 
	 * @return
	 */
	private String getSharedText()
	{
		String text;
		// Example: name "Engineer" with url null gives the bracketed title, a newline and the site
		// address; name "null" with a valid url gives the plain prefix, a newline and that url.
		if (!("".equals(name)) && !("null".equals(name)) && null != name)
		{
			if (!("".equals(url)) && !("null".equals(url)) && null != url)
			{
				text = "校企桥职位《" + name + "》" + "\n" + url;
			}
			else
			{
				text = "校企桥职位《" + name + "》" + "\n" + "http://www.jobportal.example/";
			}
		}
		else
		{
			if (!("".equals(url)) && !("null".equals(url)) && null != url)
			{
				text = "校企桥职位" + "\n" + url;
			}
			else
			{
				text = "校企桥职位" + "\n" + "http://www.jobportal.example/";
			}
		}
		return text;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj()
	{
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj()
	{
		ImageObject imageObject = new ImageObject();
		// Same thumbnail fallback as wechatShare.
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	public void getSharePopupWindowInstance()
	{
		// An existing popup is only dismissed here; the caller shows it again.
		if (null != shareppw)
		{
			shareppw.dismiss();
		}
		else
		{
			initSharePopuptWindow();
		}
	}

	public void initSharePopuptWindow()
	{
		// 获取自定义布局文件sharepppopupview.xml的视图
		View view = View.inflate(this, R.layout.sharepppopupview, null);
		closeiv = (ImageView) view.findViewById(R.id.sharepppopupview_closeiv);
		weixiniv = (ImageView) view.findViewById(R.id.sharepppopupview_weixiniv);
		weixinfriendiv = (ImageView) view.findViewById(R.id.sharepppopupview_pengyouquaniv);
		xinweiboiv = (ImageView) view.findViewById(R.id.sharepppopupview_weiboiv);
		emailiv = (ImageView) view.findViewById(R.id.sharepppopupview_emaiiv);
		// All five popup icons route to this activity's onClick.
		closeiv.setOnClickListener(this);
		weixiniv.setOnClickListener(this);
		weixinfriendiv.setOnClickListener(this);
		xinweiboiv.setOnClickListener(this);
		emailiv.setOnClickListener(this);
		// 创建PopupWindow实例,宽度为match_parent，高度为wrap_content
		shareppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ColorDrawable set below replaces this one; a non-null background is what lets
		// outside touches and the back key dismiss the PopupWindow.
		shareppw.setBackgroundDrawable(new BitmapDrawable());
		shareppw.setOutsideTouchable(true);
		// popupwindow消失的动画效果
		shareppw.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 点back键和其他地方使其消失
		shareppw.setBackgroundDrawable(dw);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The popup is dismissed so it is not left attached to a destroyed activity.
		dismissPPW();
		// The isRecycled check avoids recycling twice; the bitmap must not be used after this
		// point.
		if (bitmap != null && !(bitmap.isRecycled()))
		{
			bitmap.recycle();
		}
	}

	public void dismissPPW()
	{
		if (null != shareppw)
		{
			shareppw.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the popup, finishes with the same exit animation as the back button and
		// returns false; all other keys go to the default handling.
		boolean bool = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			dismissPPW();
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		default:
			bool = super.onKeyDown(keyCode, event);
			break;
		}
		return bool;
	}

	/**
	 * Fades the company logo in only the first time each URI is displayed; on failure it puts the
	 * default background behind the view.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static, so the record of already shown URIs is shared by every listener instance for the
		 * life of the process; the synchronized wrapper guards concurrent callbacks.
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
					// 500 ms fade, applied once per URI.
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
			// Sets the view's background, in addition to the failure image that options places as
			// the image.
			imageView.setBackgroundResource(R.drawable.guanfang_default_bg);
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO 授权时，当授权结束后，
	 * 该回调就会被执行。 当授权成功后，将 Token 保存到本地。
	 */
	public class AuthListener implements WeiboAuthListener
	{

		@Override
		public void onComplete(Bundle values)
		{
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			// Only a valid session is saved; otherwise the toast includes the returned "code"
			// value when one is present.
			if (mAccessToken.isSessionValid())
			{
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(PositiondetailedActivity.this, mAccessToken);
				toast.showToast("保存Token成功");
			}
			else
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
		public void onCancel()
		{
			toast.showToast("授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			toast.showToast(e.getMessage());
		}

	}
}
