/*
 * Home tab screen: it lays out shortcut tiles, a "today headline" line, an image banner, a
 * recommended-jobs grid and a course list, and opens other screens from them. initView wires views
 * and starts two requests, a version check and the banner fetch; onResume fetches the headline,
 * jobs and courses. Each request is started from a new thread with an xUtils GET. Its callback
 * stores the body in an lresult field or sets a hasError flag, and onFinished hands the body to
 * the matching parse method. The banner pages advance through a Handler runnable, and a
 * page-change listener keeps the dot buttons in step with the current page. Transitions are set on
 * getParent(), so the screen expects to run inside a parent activity.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.adapter.HotPositionAdapter;
import com.tech.bridgebetweencolleges.adapter.LoveAdapter;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.tech.bridgebetweencolleges.domain.CourseLove;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.domain.TodayHead;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.UpdateAppDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.NetHelperUtils;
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

/**
 * A single onClick serves the tiles, headline, retry texts and no-network bar, and picks the
 * target by view id.
 */
public class IndexTabActivity extends Activity implements View.OnClickListener {
	/**
	 * Shortcut and entry tiles, plus nonetlayout, the bar shown by onResume when there is no
	 * network.
	 */
	private RelativeLayout hotlayout, guidelayout, squarelayout, huaweilayout,
			traininginstitutionslayout, enterprisetraininglayout,
			industryelitelayout, teacherlivehowlayout,nonetlayout;
	private RelativeLayout courselayout,positionlayout, elitelayout, projectlayout;

	private TextView todayheadlinetv;

	private GridViewForScrollView gridview;
	private HotPositionAdapter gridviewadapter;
	/**
	 * Rebuilt by parseObject and handed to HotPositionAdapter, so a grid position is also an index
	 * into this list.
	 */
	private List<Job> gridviewlist;
	private TextView gridviewtv;

	private ListViewForScrollView listview;
	private LoveAdapter listviewadapter;
	private List<CourseLove> listviewlist;
	private TextView listviewtv;
	
	public ToastUtils toast;
	/**
	 * Filled by parseObject from the "top" object; onClick reads todayid and todayurl to open the
	 * headline details.
	 */
	private String todayid, todayurl, todaytitle;
	private String uid;
	private ScrollView sv;
	
	private UpdateAppDialog updatedialog;
	/**
	 * Fields taken from the update JSON in parseUpdateObject and passed to UpdateAppDialog.
	 */
	private String url,sizess,contentss;
	private int intentVersionCode, localVersionCode;
	public String name;
	
	private RelativeLayout bannerlayout;
	private ViewPager viewpager;
	private LinearLayout numlayout;
	/**
	 * Banner entries from parseImgObject; each page's click listener looks its entry up here by
	 * index, so the list must not change while those pages are shown.
	 */
	private ArrayList<TodayHead> list;
	private String path;
	private DisplayImageOptions options;
	
	/**
	 * handler runs viewpagerRunnable on a 5500 ms cycle; bitmap is decoded only to size the dot
	 * buttons; mPreSelectedBt is the dot that is currently highlighted.
	 */
	private Handler handler;
	private Runnable viewpagerRunnable;
	private Bitmap bitmap;
	private Button mPreSelectedBt;
	private Animation mainanimation;
	
	//初始化布局控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there depends on it.
		setContentView(R.layout.activity_indextab);
		initView();
		//推荐职位点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(IndexTabActivity.this,PositiondetailedActivity.class);
				// The jobid comes from the same list the adapter was built from, so the position
				// lines up with the tapped cell.
				intent.putExtra("jobid", gridviewlist.get(position).getId());
				startActivity(intent);
				getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				// Stops onResume from refetching lists when the user comes back from the detail
				// screen; this class never sets it back to true.
				indexupdate=false;
			}
		});
		//精彩课程点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(IndexTabActivity.this,VideosActivity.class);
					// albumId and type both come from the CourseLove at the tapped row.
					intent.putExtra("albumId", listviewlist.get(position).getId());
					intent.putExtra("type", listviewlist.get(position).getType());
					startActivity(intent);
					getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					indexupdate=false;
			}
		});
		
	}
	
	public void initView() {
		//初始化Toast
		toast = new ToastUtils(this);
		nonetlayout=(RelativeLayout)findViewById(R.id.activity_indextab_nonettoastlayout);
		nonetlayout.setOnClickListener(this);
		//初始化ScrollView
		sv = (ScrollView) findViewById(R.id.activity_indextab_scorllview);
		//初始化ImageLoader
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// The shared image loader is given a default configuration each time this screen is
		// created.
		BridgeApplication.imageLoader.init(configuration);
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions

		// 如果图片加载失败显示默认今日头条图片
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.today_default_bg)
				.showImageOnFail(R.drawable.today_default_bg)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		list = new ArrayList<TodayHead>();
		
		//初始化轮播
		bannerlayout=(RelativeLayout)findViewById(R.id.activity_indextab_bannerlayout);
		// The banner stays hidden until a banner request succeeds and yields at least one entry.
		bannerlayout.setVisibility(View.GONE);
		viewpager = (ViewPager) findViewById(R.id.activity_indextab_viewpager);
		numlayout = (LinearLayout) findViewById(R.id.activity_indextab_linearlayout);
		handler=new Handler();
		// Only the width and height of this bitmap are used, to size each dot button; onDestroy
		// recycles it.
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.unselected_dot);
		// Must follow the viewpager lookup, since the listener is attached to it.
		initListener();
		mainanimation = AnimationUtils.loadAnimation(this, R.anim.main_in);
		//初始化首页快速入口
		courselayout=(RelativeLayout)findViewById(R.id.activity_indextab_courselayout);
		positionlayout=(RelativeLayout)findViewById(R.id.activity_indextab_positionlayout);
		elitelayout=(RelativeLayout)findViewById(R.id.activity_indextab_elitelayout);
		projectlayout=(RelativeLayout)findViewById(R.id.activity_indextab_projectlayout);
		hotlayout=(RelativeLayout)findViewById(R.id.activity_indextab_hotlayout);
		guidelayout=(RelativeLayout)findViewById(R.id.activity_indextab_guidelayout);
		squarelayout=(RelativeLayout)findViewById(R.id.activity_indextab_squarelayout);
		huaweilayout=(RelativeLayout)findViewById(R.id.activity_indextab_huaweilayout);
		//给布局加上动画效果
		courselayout.setAnimation(mainanimation);
		positionlayout.setAnimation(mainanimation);
		elitelayout.setAnimation(mainanimation);
		projectlayout.setAnimation(mainanimation);
		hotlayout.setAnimation(mainanimation);
		guidelayout.setAnimation(mainanimation);
		squarelayout.setAnimation(mainanimation);
		huaweilayout.setAnimation(mainanimation);
		//给布局添加点击监听
		courselayout.setOnClickListener(this);
		positionlayout.setOnClickListener(this);
		elitelayout.setOnClickListener(this);
		projectlayout.setOnClickListener(this);
		hotlayout.setOnClickListener(this);
		guidelayout.setOnClickListener(this);
		squarelayout.setOnClickListener(this);
		huaweilayout.setOnClickListener(this);
		//初始化校企桥今日头条标题
		todayheadlinetv=(TextView)findViewById(R.id.activity_indextab_todayheadlinetv);
		todayheadlinetv.setOnClickListener(this);
		//初始化入口
		traininginstitutionslayout=(RelativeLayout)findViewById(R.id.activity_indextab_traininginstitutionslayout);
		enterprisetraininglayout=(RelativeLayout)findViewById(R.id.activity_indextab_enterprisetraininglayout);
		industryelitelayout=(RelativeLayout)findViewById(R.id.activity_indextab_industryelitelayout);
		teacherlivehowlayout=(RelativeLayout)findViewById(R.id.activity_indextab_teacherlivelayout);
		traininginstitutionslayout.setOnClickListener(this);
		enterprisetraininglayout.setOnClickListener(this);
		industryelitelayout.setOnClickListener(this);
		teacherlivehowlayout.setOnClickListener(this);
		//初始化推荐职位GridView和TextView
		gridview=(GridViewForScrollView)findViewById(R.id.activity_indextab_gridview);
		gridviewlist=new ArrayList<Job>();
		gridviewtv=(TextView)findViewById(R.id.activity_indextab_recommendedpositiontv);
		gridviewtv.setOnClickListener(this);
		//初始化精彩列表ListView和TextView
		listview=(ListViewForScrollView)findViewById(R.id.activity_indextab_listview);
		listviewlist=new ArrayList<CourseLove>();
		listviewtv=(TextView)findViewById(R.id.activity_indextab_recommendedcoursetv);
		listviewtv.setOnClickListener(this);
		
		// onClick sets MainTabActivity.updatetype to "其他" before relaunching from the course or
		// position tile, so the relaunched home tab skips a second version check.
		if(!"其他".equals(MainTabActivity.updatetype)){
			requestUpdateObject();
		}
		// The banner is requested once per creation; the lists are requested from onResume, which
		// runs after this because indexupdate starts true.
		requestImgObject();
	}
	/**
	 * 检测网络是否连接的方法
	 */
	public int netType(){
		// onResume treats a result of 0 as no connection.
		int nettype=NetHelperUtils.getNetWorkType(this);
		return nettype;
	}
	
	/**
	 * 在这个请求，我先查看是否需要更新，此请求为更新请求
	 */
	private boolean hasError1=false;
	/**
	 * Written by the success callback and read in onFinished; hasError1 is reset before each new
	 * request so an earlier failure does not block later parsing.
	 */
	private String lresult1=null;
	public void requestUpdateObject(){
		// The thread only issues the call; the xUtils request itself runs asynchronously and
		// reports through the callback.
		new Thread(){
			@Override
			public void run() {
				String urlss=Bridge_URL.BASE_URL+"Release/NewVersionCode.json";
				RequestParams params=new RequestParams(urlss);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String resultss) {
						lresult1=resultss;
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1=true;
						
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// onFinished runs after either onSuccess or onError, so both fields are
						// set when they are checked here.
						if (!hasError1&&lresult1!=null) {
							parseUpdateObject(lresult1);
						}
						
					}
				});
			}
		}.start();
	}
	/**
	 * 将参数传入方法，并实现将其解数据化json
	 * @param context--存入在获取json链接时获得的参数
	 */
	public void parseUpdateObject(String context){
		JSONObject object;
		try {
			object = new JSONObject(context);
			// Any missing key among apk, code, url, size and info throws JSONException, and no
			// dialog is shown.
			JSONObject ob=object.getJSONObject("apk");
			intentVersionCode=ob.getInt("code");
			url=ob.getString("url");
			sizess=ob.getString("size");
			contentss=ob.getString("info");
			localVersionCode=getVersionCode();
			//比较本地版本和线上最新版本
			if (localVersionCode<intentVersionCode) {
				name="xiaoqiqiao.apk";
				// Both the empty string and the literal "null" text, which org.json getString
				// gives for a JSON null, count as having no download link.
				if (!url.equals("")&&!"null".equals(url)&&url!=null) {
					String versionss=getVersionName();
					updatedialog=new UpdateAppDialog(this, R.style.Dialog,url,versionss,sizess,contentss);
					if (updatedialog!=null) {
						updatedialog.show();
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	
	/**
	 * 普通方法
	 * 得到本地版本的的name
	 * @return
	 */
	private String getVersionName() {
		// 1.得到包的管理者
		PackageManager pm = getPackageManager();
		// 2.从包的管理者对象中，获取指定包名的基本信息（版本名称，版本号），传0代表获取基本信息。
		try {
			// Flag 0 asks only for the basic package info, which holds versionName and
			// versionCode.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty name is returned if the package lookup fails.
		return "";
	}
	/**
	 * 普通方法
	 * 得到本地版本的code
	 * @return
	 */
	private int getVersionCode() {
		// 1.得到包的管理者
		PackageManager pm = getPackageManager();
		// 2.从包的管理者对象中，获取指定包名的基本信息（版本名称，版本号），传0代表获取基本信息。
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 is returned if the lookup fails, so any positive remote code then counts as newer.
		return 0;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//没网络的界面，点击事件
		case R.id.activity_indextab_nonettoastlayout:
			// Opens the system settings screen so the user can turn on a network.
			Intent intentss=new Intent("android.settings.SETTINGS");
			startActivity(intentss);
			break;
			//首页快速入口
		case R.id.activity_indextab_courselayout:
			Intent intent1=new Intent(this, MainTabActivity.class);
			intent1.putExtra("type", "课程");
			// Marks the relaunched tab host so its home tab skips the version check; finish() then
			// removes this instance.
			MainTabActivity.updatetype="其他";
			startActivity(intent1);
			finish();
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_positionlayout:
			Intent intent2=new Intent(this, MainTabActivity.class);
			intent2.putExtra("type", "职位");
			MainTabActivity.updatetype="其他";
			startActivity(intent2);
			finish();
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_elitelayout:
			Intent intent3=new Intent(this, EliteCircleQuestionAnswerActivity.class);
			startActivity(intent3);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_projectlayout:
			Intent intent4=new Intent(this, EliteCircleCrowdsourcingProjectActivity.class);
			startActivity(intent4);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_hotlayout:
			Intent hotintent=new Intent(this,CommunicationSquareHotEssenceActivity.class);
			startActivity(hotintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_guidelayout:
			Intent guideintent=new Intent(this,CommunicationSquareListActivity.class);
			guideintent.putExtra("id", "0");
			guideintent.putExtra("result", "新手指南");
			guideintent.putExtra("typesss", "新手指南");
			guideintent.putExtra("name", "新手指南");
			startActivity(guideintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_squarelayout:
			Intent squareintent=new Intent(this,TodayHeadlineActivity.class);
			squareintent.putExtra("type", "1");
			startActivity(squareintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_huaweilayout:
			Intent huaweiintent=new Intent(this,TodayHeadlineActivity.class);
			huaweiintent.putExtra("type", "2");
			startActivity(huaweiintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_todayheadlinetv:
			// The details screen opens only when the headline id is present and is not the text
			// "null"; otherwise a toast says there is no headline today.
			if(!"".equals(todayid)&&!"null".equals(todayid)&&todayid!=null){
				Intent intent = new Intent(IndexTabActivity.this, TodayHeadlineDetailsActivity.class);
				intent.putExtra("id", todayid);
				intent.putExtra("url", todayurl);
				startActivity(intent);
				getParent().overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}else {
				toast.showToast("校企桥今日暂无头条");
			}
			break;
			//首页入口
		case R.id.activity_indextab_traininginstitutionslayout:
			Intent intent10=new Intent(this, CourseActivity.class);
			intent10.putExtra("tv", "train");
			startActivity(intent10);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_enterprisetraininglayout:
			Intent intent11=new Intent(this, TodayHeadlineActivity.class);
			startActivity(intent11);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_industryelitelayout:
			Intent intent12=new Intent(this, EliteCircleActivity.class);
			startActivity(intent12);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_indextab_teacherlivelayout:
			Intent intent13=new Intent(this, CourseActivity.class);
			intent13.putExtra("tv", "live");
			startActivity(intent13);
			getParent().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
			//职位展示列表查看失败
		case R.id.activity_indextab_recommendedpositiontv:
			String result=gridviewtv.getText().toString();
			// Only the failure text set by requestObject counts as a retry tap; the empty-data and
			// error texts do nothing. All three error flags are cleared, then the banner and lists
			// are fetched again.
			if (StringUtils.getFailure2String().equals(result)) {
				hasError1=false;
				hasError2=false;
				hasError3=false;
				requestImgObject();
				requestObject();
			}
			break;
		case R.id.activity_indextab_recommendedcoursetv:
			String results=listviewtv.getText().toString();
			if (StringUtils.getFailure2String().equals(results)) {
				hasError1=false;
				hasError2=false;
				hasError3=false;
				requestImgObject();
				requestObject();
			}
			break;
		default:
			break;
		}
	}
	//校企桥今日头条图片
	private View view=null;
	private ImageView imageview;
	/**
	 * 在这个请求，我获取首页图片和轮播列表
	 * 此请求为轮播请求
	 */
	private boolean hasError2=false;
	private String lresult2=null;
	public void requestImgObject(){
		new Thread(){
			@Override
			public void run() {
				String urlsss=Bridge_URL.BASE_URL+"NewVerHome/index.json";
				RequestParams params=new RequestParams(urlsss);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String resultss) {
						lresult2=resultss;
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2=true;
						
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// The banner is shown before parsing; parseImgObject hides it again if the
						// server flags an error or returns no entries.
						if (!hasError2&&lresult2!=null) {
							bannerlayout.setVisibility(View.VISIBLE);
							parseImgObject(lresult2);
						}else {
							bannerlayout.setVisibility(View.GONE);
						}
						
					}
				});
			}
		}.start();
	}
	/**
	 * 将参数传入方法，并实现将其解数据化json
	 * @param context--存入在获取json链接时获得的参数
	 */
	public void parseImgObject(String context){
		JSONObject object;
		// Clears the previous entries so a retry does not append duplicates.
		list.removeAll(list);
		// If the body is not valid JSON, error stays false and the list stays empty, so the size
		// check below hides the banner; if a later entry lacks "img" or "uri", the entries read
		// before it are still shown.
		boolean error = false;
		try {
			object = new JSONObject(context);
			error=object.getBoolean("error");
			if (!error) {
				JSONArray array=object.getJSONArray("main");
				for(int i=0;i<array.length();i++){
					JSONObject obss=(JSONObject) array.opt(i);
					TodayHead th=new TodayHead();
					th.setCell_img(obss.getString("img"));
					th.setUrl(obss.getString("uri"));
					list.add(th);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//判断以上数据是否获取成功
		if (!error) {
			//如果获取成功，展示在布局中
			if (list.size()>0) {
				bannerlayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(this);
				List<View> lists = new ArrayList<View>();
				for (int i = 0; i < list.size(); i++) {
					path=list.get(i).getCell_img();
					// A final copy of i is captured so each page opens its own entry's URL.
					final int pp=i;
					view = inflater.inflate(R.layout.imageview_layout, null);
					imageview = (ImageView) view.findViewById(R.id.imageview);
					imageview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							 // An empty id is sent, so the details screen gets the banner URL and
							 // no headline id.
							 String url = list.get(pp).getUrl();
							 if(!"".equals(url)&&!"null".equals(url)&&url!=null){
								 Intent intent = new Intent(IndexTabActivity.this, TodayHeadlineDetailsActivity.class);
								 intent.putExtra("id", "");
								 intent.putExtra("url", url);
								 getParent().startActivity(intent);
								 getParent().overridePendingTransition(
											android.R.anim.slide_in_left,
											android.R.anim.slide_out_right);
							 }
						}
					});
					BridgeApplication.imageLoader.displayImage(path, imageview,
							options, new AnimateFirstDisplayListener());
					lists.add(view);
				}
				// A new adapter is built from the fresh page views each time the banner is parsed.
				viewpager.setAdapter(new ViewPagerAdapter(lists));
				//轮播
				initRunnable();
				numlayout.removeAllViews();
				// The old dot buttons are removed, so the stored selection is cleared; the next
				// onPageSelected then un-highlights child 0 instead.
				mPreSelectedBt = null;
				for (int i = 0; i < list.size(); i++) {
					Button bt=new Button(this);
					// Each dot takes the size of the unselected-dot bitmap decoded in initView.
					bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
					// The first dot starts highlighted to match page 0 of the new adapter.
					if (i==0) {
						bt.setBackgroundResource(R.drawable.select_dot);
					}else {
						bt.setBackgroundResource(R.drawable.unselected_dot);
					}
					numlayout.addView(bt);
				}
			}else {
				bannerlayout.setVisibility(View.GONE);
			}
		}else {
			bannerlayout.setVisibility(View.GONE);
		}
		
	}
	//图片轮播
	private void initListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Records whether a settle followed the last drag; state 1 clears it and state 2 sets
			// it.
			boolean isScrolled = false;
			
			@Override
			public void onPageSelected(int index) {
               
				// The previously highlighted dot is cleared, or dot 0 when none has been recorded
				// yet, and then the dot at the new index is highlighted and remembered.
				if (mPreSelectedBt != null) {
					mPreSelectedBt.setBackgroundResource(R.drawable.unselected_dot);
				} else {
					Button currentBt = (Button) numlayout.getChildAt(0);
					if (currentBt != null) {
						currentBt.setBackgroundResource(R.drawable.unselected_dot);
					}
				}
				Button currentBt = (Button) numlayout.getChildAt(index);
				if (currentBt != null) {
					currentBt.setBackgroundResource(R.drawable.select_dot);
				}
				mPreSelectedBt = currentBt;
               
			}
			
			public void onPageScrolled(int index, float arg1, int arg2) {
                
			}
			
			public void onPageScrollStateChanged(int state) {
                switch (state) {
				// In ViewPager, 0 is idle, 1 is dragging and 2 is settling. Reaching idle with no
				// settle means a drag at an edge did not move, so with 3 pages a drag past page 2
				// wraps to 0 and a drag before page 0 wraps to 2.
				case 0:
					// 滑到两端时循环到另一端
					if (viewpager.getCurrentItem() == viewpager.getAdapter()
							.getCount() - 1
							&& !isScrolled) {
						viewpager.setCurrentItem(0);
					} else if (viewpager.getCurrentItem() == 0 && !isScrolled) {
						viewpager.setCurrentItem(viewpager.getAdapter()
								.getCount() - 1);
					}
					break;
				case 1:
					isScrolled = false;
					break;
				case 2:
					isScrolled = true;
					break;
				default:
					break;
				}
			}
		});
	}
	//图片轮播
	protected void initRunnable() {
		// The earlier runnable is cancelled so that repeated banner parses do not stack several
		// timers.
		if (viewpagerRunnable!=null) {
			handler.removeCallbacks(viewpagerRunnable);
		}
		viewpagerRunnable=new Runnable() {
			
			@Override
			public void run() {
				// Example with 3 pages: index 2 wraps to 0, and index 0 moves to 1.
				int nowIndex = viewpager.getCurrentItem();
				int count = viewpager.getAdapter().getCount();
				if (nowIndex + 1 >= count) {
					viewpager.setCurrentItem(0);
				} else {
					viewpager.setCurrentItem(nowIndex + 1);
				}
				// Reposts itself, so the banner keeps advancing every 5500 ms until the callbacks
				// are removed.
				handler.postDelayed(viewpagerRunnable, 5500);// 通知改变
				
			}
		};
		// The first advance happens 5500 ms after the pages are set.
		handler.postDelayed(viewpagerRunnable, 5500);
	}

	/**
	 * 在这个请求，我获取首页校企桥今日头条，推荐职位列表，和课程列表
	 * 此请求为获取列表请求
	 */
	private boolean hasError3=false;
	private String lresult3=null;
	public void requestObject(){
		new Thread(){
			@Override
			public void run() {
				// The key from BridgeApplication is sent as the uid query parameter.
				uid=BridgeApplication.getKey();
				String urlsss=Bridge_URL.BASE_URL+"NewVerHome/homeMain.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("uid", uid);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String resultss) {
						lresult3=resultss;
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3=true;
						
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						if (!hasError3&&lresult3!=null) {
							parseObject(lresult3);
						}else {
							// On failure both sections show the failure text, which is what
							// onClick compares against to offer a retry.
							gridview.setVisibility(View.GONE);
							gridviewtv.setVisibility(View.VISIBLE);
							gridviewtv.setText(StringUtils.getFailure2String());
							listviewtv.setVisibility(View.VISIBLE);
							listviewtv.setText(StringUtils.getFailure2String());
							listview.setVisibility(View.GONE);
						}
						
					}
				});
			}
		}.start();
	}
	/**
	 * 将参数传入方法，并实现将其解数据化json
	 * @param context--存入在获取json链接时获得的参数
	 */
	public void parseObject(String context){
		JSONObject object;
		// Both lists are emptied before refilling, so each refresh replaces rather than appends.
		gridviewlist.removeAll(gridviewlist);
		listviewlist.removeAll(listviewlist);
		boolean error = false;
		try {
			object = new JSONObject(context);
			error=object.getBoolean("error");
			if (!error) {
				//列重校企桥今日头条
				JSONObject todayobject=object.getJSONObject("top");
				todayid=todayobject.getString("id");
				todaytitle=todayobject.getString("title");
				todayurl=todayobject.getString("url");
				// A usable id shows the real title; with no id but a title, a generic headline
				// label is shown; with neither, a "no headline today" text is shown.
				if(!"".equals(todayid)&&!"null".equals(todayid)&&todayid!=null){
					todayheadlinetv.setText(todaytitle);
				}else if(!"".equals(todaytitle)&&!"null".equals(todaytitle)&&todaytitle!=null){
					todayheadlinetv.setText("校企桥今日头条");
				}else {
					todayheadlinetv.setText("校企桥今日暂无头条");
				}
				//热门职位
				JSONArray hotarray=object.getJSONArray("jobs");
				for(int i=0;i<hotarray.length();i++){
					JSONObject ob=(JSONObject) hotarray.opt(i);
					Job job=new Job();
					job.setId(ob.getString("id"));
					job.setPosition_name(ob.getString("position_name"));
					job.setSlary(ob.getString("salary"));
					// The area_id value is stored as the job's area.
					job.setArea(ob.getString("area_id"));
					job.setJob_type(ob.getString("position_type"));
					gridviewlist.add(job);
				}
				//精彩课程
				JSONArray array=object.getJSONArray("course");
				for(int i=0;i<array.length();i++){
					JSONObject ob=(JSONObject) array.opt(i);
					CourseLove cl=new CourseLove();
					cl.setId(ob.getString("id"));
					cl.setCourse_name(ob.getString("course_name"));
					cl.setCourse_photo(ob.getString("course_photo"));
					cl.setPrice(ob.getString("price"));
					cl.setStudy_num(ob.getString("study_num"));
					cl.setExpect(ob.getString("expect"));
					cl.setFact(ob.getString("fact"));
					cl.setType(ob.getString("type"));
					cl.setStatus(ob.getString("status"));
					cl.setAuthor(ob.getString("author"));
					listviewlist.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//把刚才获取到的list展示出来
		if (!error) {
			if (gridviewlist.size()>0) {
				gridview.setVisibility(View.VISIBLE);
				gridviewtv.setVisibility(View.GONE);
				gridviewadapter=new HotPositionAdapter(IndexTabActivity.this, gridviewlist);
				gridview.setAdapter(gridviewadapter);
			}else {
				gridview.setVisibility(View.GONE);
				gridviewtv.setVisibility(View.VISIBLE);
				gridviewtv.setText("推荐职位数据暂为空");
			}
		}else {
			gridview.setVisibility(View.GONE);
			gridviewtv.setVisibility(View.VISIBLE);
			gridviewtv.setText(StringUtils.getErrorString());
		}
		if (!error) {
			if (listviewlist.size()>0) {
				listview.setVisibility(View.VISIBLE);
				listviewtv.setVisibility(View.GONE);
				listviewadapter=new LoveAdapter(IndexTabActivity.this, listviewlist);
				listview.setAdapter(listviewadapter);
			}else {
				listviewtv.setVisibility(View.VISIBLE);
				listviewtv.setText("精彩课程数据暂为空");
				listview.setVisibility(View.GONE);
			}
		}else {
			listviewtv.setVisibility(View.VISIBLE);
			listviewtv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
		}
		// Returns the scroll view to the top after the sections are rebuilt.
		sv.smoothScrollTo(0, 0);
	}
	/**
	 * True until a grid or list item is tapped, so the lists are fetched on the first resume.
	 */
	private boolean indexupdate=true;
	//在这个界面刷新数据
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		int nettype=netType();
		// With no network the no-network bar is shown, but the list request below still runs if
		// indexupdate is set.
		if (nettype==0) {
			nonetlayout.setVisibility(View.VISIBLE);
		}else {
			nonetlayout.setVisibility(View.GONE);
			// With a network present, the error flags are cleared so that the next callbacks start
			// from a clean state.
			hasError1=false;
			hasError2=false;
			hasError3=false;
		}
		if (indexupdate) {
			hasError1=false;
			hasError2=false;
			hasError3=false;
			requestObject();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for page analytics.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dot buttons were already sized when they were built, so the bitmap is no longer
		// needed.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		// Stops the auto-advance so the runnable does not keep posting itself after the screen is
		// gone.
		handler.removeCallbacks(viewpagerRunnable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so this activity's default back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * displayedImages is static and synchronized, so a URI fades in only on its first display in
	 * the process, across every instance of this screen.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade-in is applied to the first load of each URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// After the base handling, the default headline image is set as the view's background.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView)view).setBackgroundResource(R.drawable.today_default_bg);
		}
		
	}
}
