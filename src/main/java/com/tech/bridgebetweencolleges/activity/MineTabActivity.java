/*
 * Shows the "mine" tab: a profile header plus a grid of entries that open account screens, most of
 * them only after a login check. On each resume it shows a no-network banner if needed, reads the
 * stored user key, and either shows the logged-out header or requests the profile. The request
 * starts a background thread that issues an asynchronous HTTP GET. Its callbacks share the
 * hasError and lresult fields. onFinished then passes the stored body to parseMineJson, which
 * fills the name, phone and avatar views. The avatar is loaded through the application's shared
 * image loader with the options built in initView.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.tech.bridgebetweencolleges.mywidget.CircleImageView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.NetHelperUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Must run embedded in a parent activity such as a tab host, because every navigation branch calls
 * getParent() to set the transition animation.
 */
public class MineTabActivity extends Activity implements View.OnClickListener
{
	/**
	 * 没有网络的layout
	 */
	private RelativeLayout nonetlayout;
	/**
	 * 微课 简历 课程 职位 资金 消息 设置 老师 精英圈的布局
	 */
	private RelativeLayout classslayout,resumelayout,courselistlayout,positionlistlayout,moneylayout,msglayout,setuplayout,teacherlayout,elitelayout;
	/**
	 * 进入个人空间的整体布局
	 */
	private RelativeLayout gohostlayout;
	
	/**
	 * 头像的地址
	 */
	private String path;
	/**
	 * 默认头像
	 */
	private Bitmap bitmap;
	/**
	 * 提示信息
	 */
	public ToastUtils toast;
	/**
	 * 头像
	 */
	private CircleImageView hostiv;
	/**
	 * 用户名称
	 */
	private TextView hostnametv;
	/**
	 * 用户电话号码
	 */
	private TextView hostphonetv;
	/**
	 * 进入个人空间
	 */
	private TextView gohosttv;
	/**
	 * 登录textview
	 */
	private TextView logintv;
	/**
	 * key
	 */
	private String key;
	/**
	 * 判断是否有异常
	 */
	private boolean hasError=false;;
	/**
	 * Holds the body from the last successful request. The success callback writes it and
	 * onFinished reads it. It is never cleared here, so it keeps that body across later requests.
	 */
	private String lresult=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minetab);
		// All view lookups and listeners are set up once here. Network state and login state are
		// checked in onResume instead, so they refresh each time the tab becomes visible.
		initView();
		
		
	}
	
	public void initView()
	{
		nonetlayout=(RelativeLayout) findViewById(R.id.activity_minetab_nonettoastlayout);
		// The no-network banner is clickable and opens the system settings screen.
		nonetlayout.setOnClickListener(this);
	    // 配置图片加载及显示选项（还有一些其他配置，查看API）
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		// 初始化imageloader
		BridgeApplication.imageLoader.init(config);
		// The avatar shows a loading placeholder while it downloads and the default avatar for an
		// empty or failed URI. RGB_565 halves memory per pixel compared with ARGB_8888, at the
		// cost of transparency.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_avatar_loading) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.videos_defaulthost) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.videos_defaulthost) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build(); // 构建完成
		//未登录时使用的默认头像
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.videos_defaulthost); 
		// Created before any request can run, because the failure branch of the profile request
		// shows messages through it.
		toast = new ToastUtils(MineTabActivity.this);
		
		hostiv=(CircleImageView) findViewById(R.id.activity_minetab_hostiv);
		hostnametv=(TextView) findViewById(R.id.activity_minetab_hosttv);
		hostphonetv=(TextView) findViewById(R.id.activity_minetab_hostphonetv);
		gohostlayout=(RelativeLayout) findViewById(R.id.activity_minetab_hostrightlayout);
		gohosttv=(TextView) findViewById(R.id.activity_minetab_gohosttv);
		logintv=(TextView) findViewById(R.id.activity_minetab_logintv);
		
		classslayout=(RelativeLayout) findViewById(R.id.activity_minetab_classslayout);
		resumelayout=(RelativeLayout) findViewById(R.id.activity_minetab_resumelayout);
		courselistlayout=(RelativeLayout) findViewById(R.id.activity_minetab_courselistlayout);
		positionlistlayout=(RelativeLayout) findViewById(R.id.activity_minetab_positionlistlayout);
		moneylayout=(RelativeLayout) findViewById(R.id.activity_minetab_moneylayout);
		msglayout=(RelativeLayout) findViewById(R.id.activity_minetab_msglayout);
		setuplayout=(RelativeLayout) findViewById(R.id.activity_minetab_setuplayout);
		teacherlayout=(RelativeLayout) findViewById(R.id.activity_minetab_teacherlayout);
		elitelayout=(RelativeLayout) findViewById(R.id.activity_minetab_elitelayout);
		
		// Every clickable area routes to the single onClick below, which switches on the view id.
		gohostlayout.setOnClickListener(this);
		classslayout.setOnClickListener(this);
		resumelayout.setOnClickListener(this);
		courselistlayout.setOnClickListener(this);
		positionlistlayout.setOnClickListener(this);
		moneylayout.setOnClickListener(this);
		msglayout.setOnClickListener(this);
		setuplayout.setOnClickListener(this);
		teacherlayout.setOnClickListener(this);
		elitelayout.setOnClickListener(this);
	}
	
	/**
	 * 获取网络状态的类型
	 */
	@SuppressWarnings("static-access")
	public int netType()
	{
		// onResume treats a returned type of 0 as "no connection" and shows the banner for it.
		int nettype =NetHelperUtils.getNetWorkType(this);
		return nettype;
	}
	// 头像首次加载完成时淡入显示，失败时显示默认头像
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and any loader
		 * thread, and it lasts as long as the process. Each URI fades in only the first time it is
		 * shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched. Otherwise the 500 ms fade runs only when
			// the URI is not yet recorded; a second display of the same avatar appears at once.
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
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// Sets the view background rather than its image, so the default avatar sits behind
			// whatever failure image the options set.
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
	// 显示选项
	private DisplayImageOptions options;
	/**
	 * 获取用户的个人信息的接口
	 */
	public void requestMineObject()
	{
		// Runs on a plain thread only to read the key and start the request. x.http().get is
		// itself asynchronous, so the result arrives through the callback, not on this thread.
		new Thread()
		{
			public void run() {
				
				//获取key
				key=BridgeApplication.getKey();
				// The user key is sent as the uid query parameter to the user-centre endpoint.
				String urlss=Bridge_URL.BASE_URL+"NewVerUcenter/index.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", key);
				// After onSuccess or onError, onFinished runs. For example, a success stores the
				// body in lresult with hasError still false, so onFinished parses it. An error
				// sets hasError, so onFinished shows the failure toast instead.
				x.http().get(params, new Callback.CommonCallback<String>()
				{
					
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// onResume resets this flag to false before each request, so an error from
						// an earlier request does not block a later success.
						hasError=true;
					}

					@Override
					public void onFinished() {
						// A cancelled request sets neither field. It therefore parses whatever
						// lresult already holds, or shows the failure toast if lresult is null.
						if(!hasError&&lresult!=null)
						{
							parseMineJson(lresult);
						}
						else
						{
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult=result;	
					}
					
				});
			};
		}.start();
	
	
	}
	
	/**
	 * 用来解析个人中心的json数据
	 */
	public void parseMineJson(String context)
	{
		try {
			JSONObject object=new JSONObject(context);
			// getBoolean throws if "error" is missing. The catch below then skips all fields, and
			// path keeps its value from an earlier call.
			boolean aboolean=object.getBoolean("error");
			if(aboolean==false)
			{
				JSONObject ob=object.getJSONObject("main");
				String phone=ob.getString("mobile_phone");
				// Treats empty text, the literal text "null" and a real null as unset. org.json's
				// getString returns "null" for a JSON null value. The phone number is written into
				// hostnametv and the nickname into hostphonetv.
				if(!"".equals(phone)&&!"null".equals(phone)&&null!=phone)
				{
					hostnametv.setText(phone);
				}
				else
				{
					hostnametv.setText("手机号未填写");
				}
			
				String name=ob.getString("nick_name");
				if(!"".equals(name)&&!"null".equals(name)&&null!=name)
				{
					hostphonetv.setText(name);
				}
				else
				{
					hostphonetv.setText("昵称未填写");
				}
				ob.getString("member_id");
				// Stored in a field, so the avatar decision after the try block still sees a value
				// when parsing fails or "error" is true.
				path=ob.getString("avatar");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, using the same empty, "null" and null test as the text
		// fields. With no usable avatar URL the default resource is shown.
		if(path==null||"".equals(path)||"null".equals(path))
		{
			hostiv.setImageResource(R.drawable.videos_defaulthost);
		}
		else
		{
			// A fresh listener is made per call, but its record of shown URIs is static, so
			// repeated resumes do not replay the fade.
			BridgeApplication.imageLoader.displayImage(path,hostiv,options,new AnimateFirstDisplayListener()); 
		}
		
		
	}

	@Override
	public void onClick(View view) {
		// Nine branches check the login flag first and open the login screen with a fade if the
		// user is not logged in. The settings and no-network branches open their screens without
		// any login check.
		switch (view.getId()) {
		//个人空间
		case R.id.activity_minetab_hostrightlayout:
			// Reads the application's login flag, not the stored key that onResume checks. The
			// header text and this branch can therefore disagree if the two are out of sync.
			boolean loginstate =BridgeApplication.isLoginState();
			if(loginstate==true)
			{
				//登录成功 进入个人主页面
				Intent intent=new Intent(MineTabActivity.this, MineSpaceActivity.class);
				startActivity(intent);
				// The transition is applied on the parent activity, since this activity is hosted
				// inside it. getParent() is null if this activity runs standalone.
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				// The login screen is addressed by its fully qualified class name rather than a
				// class literal. The same string is repeated in each gated branch.
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}		
			break;
		//没有设置网络
		case R.id.activity_minetab_nonettoastlayout:
				// 进入系统设置界面
				Intent intentss = new Intent(android.provider.Settings.ACTION_SETTINGS);
				// Opens the general system settings screen so the user can turn on a network
				// connection.
				startActivity(intentss);
			break;
		//微课
		case R.id.activity_minetab_classslayout:
			boolean loginstate3 =BridgeApplication.isLoginState();
			if(loginstate3==true)
			{
				//登录成功 进入个人微课
				Intent intent=new Intent(MineTabActivity.this, IndividualStarsActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			break;
		//简历
		case R.id.activity_minetab_resumelayout:
			boolean loginstate1 =BridgeApplication.isLoginState();
			if(loginstate1==true)
			{
				//登录成功 进入个人简历
				Intent intent=new Intent(MineTabActivity.this, ResumeActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		//课程列表
		case R.id.activity_minetab_courselistlayout:
			
				boolean loginstate4 =BridgeApplication.isLoginState();
				if(loginstate4==true)
				{
					//登录成功 进入个人课程
					Intent intent=new Intent(MineTabActivity.this, CourseListActivity.class);
					startActivity(intent);
					this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
				else
				{
					//自动弹出未登录
					Intent intent=new Intent();
					intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
					startActivity(intent);
					this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					
				}
			break;
		//职位列表
		case R.id.activity_minetab_positionlistlayout:
			boolean loginstate5=BridgeApplication.isLoginState();
			if(loginstate5==true)
			{
				//登录成功 进入个人职位
				Intent intent=new Intent(MineTabActivity.this, PositionLoveAndApplyActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		//资金
		case R.id.activity_minetab_moneylayout:
			boolean loginstate6=BridgeApplication.isLoginState();
			if(loginstate6==true)
			{
				//登录成功 进入个人资金
				Intent intent=new Intent(MineTabActivity.this, WalletManagementActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		//消息
		case R.id.activity_minetab_msglayout:
			boolean loginstate7=BridgeApplication.isLoginState();
			if(loginstate7==true)
			{
				//登录成功 进入个人消息
				Intent intent=new Intent(MineTabActivity.this, MessageListActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		//设置
		case R.id.activity_minetab_setuplayout:
			// Settings needs no login and slides in like the logged-in branches.
			Intent Conintent=new Intent(MineTabActivity.this, ConfigActivity.class);
			startActivity(Conintent);
			this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		//老师
		case R.id.activity_minetab_teacherlayout:
			boolean loginstate8=BridgeApplication.isLoginState();
			if(loginstate8==true)
			{
				//登录成功 进入个人老师
				Intent intent=new Intent(MineTabActivity.this, EliteCircleTeacherEnterActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		//精英圈
		case R.id.activity_minetab_elitelayout:
			boolean loginstate9=BridgeApplication.isLoginState();
			if(loginstate9==true)
			{
				//登录成功 进入个人精英圈
				Intent intent=new Intent(MineTabActivity.this, EliteCircleEnterActivity.class);
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else
			{
				//自动弹出未登录
				Intent intent=new Intent();
				intent.setClassName(MineTabActivity.this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				this.getParent().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returns false for back without calling super. This activity does not consume the back key,
	// so the event is left to the hosting activity to handle.
	boolean f = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		return f;
	} else {
		return super.onKeyDown(keyCode, event);
	}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		// Checked on every resume, so the banner appears or disappears after the user returns from
		// system settings.
		int nettype = netType();
		if(nettype==0)
		{
			nonetlayout.setVisibility(View.VISIBLE);
		}
		else
		{
			nonetlayout.setVisibility(View.GONE);
		}
		String uid=BridgeApplication.getKey();	
		// A key counts as logged in only if it is non-empty and not the literal text "null".
		if(!"".equals(uid)&&!"null".equals(uid)&&null!=uid)
		{
				//已经登录状态
				logintv.setVisibility(View.GONE);
				hostnametv.setVisibility(View.VISIBLE);
				hostphonetv.setVisibility(View.VISIBLE);
				gohosttv.setText("个人空间");
				// Cleared before each request, because the error callback only ever sets this flag
				// and never resets it.
				hasError=false;
				requestMineObject();
				
		}
		else
		{
			// Shows the default avatar bitmap decoded in initView. This also replaces any avatar
			// left over from an earlier logged-in session.
			hostiv.setImageBitmap(bitmap);
			logintv.setVisibility(View.VISIBLE);
			hostnametv.setVisibility(View.GONE);
			hostphonetv.setVisibility(View.GONE);
			gohosttv.setText("登录");
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放默认头像的内存
		if (bitmap != null && !bitmap.isRecycled()) {
			 // The default avatar bitmap is freed here because it was decoded once in initView and
			 // is not used after the activity is destroyed.
			 bitmap.recycle(); 
		}
	}
}
