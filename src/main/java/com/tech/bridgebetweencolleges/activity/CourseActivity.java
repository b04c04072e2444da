/*
 * Shows a paged, filterable list of courses and rebuilds it whenever the user changes a filter.
 * Taps on the type tabs and on three drop-down popups set shared query fields (tv, tk, ids, sort,
 * filt, kw). Each change calls requestResultObject, which sends those fields to one course
 * endpoint and rebuilds the list from page 1. Pull-to-refresh and load-more go through loadData,
 * which parses on the network callback and hands the before/after list sizes to the handler to
 * update the list. Each popup fetches its own options when it opens. The selected rows are kept in
 * public static positions that onDestroy resets to -1.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.AllCourseAdapter;
import com.tech.bridgebetweencolleges.adapter.AllCourseExpandAdapter;
import com.tech.bridgebetweencolleges.adapter.NoopsycheAdapter;
import com.tech.bridgebetweencolleges.adapter.ScreeningAdapter;
import com.tech.bridgebetweencolleges.adapter.ScreeningSonAdapter;
import com.tech.bridgebetweencolleges.domain.AllCourse;
import com.tech.bridgebetweencolleges.domain.CourseLove;
import com.tech.bridgebetweencolleges.domain.Noopsyche;
import com.tech.bridgebetweencolleges.domain.Screening;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 全部课程
 */
public class CourseActivity extends Activity implements
		ExpandableListView.OnChildClickListener, OnClickListener {
	private ImageView backiv;// 返回
	private ImageView searchsiv;// 跳转到搜索页面

	private ImageView layoutiv;
	private RelativeLayout leftlayout;
	private RelativeLayout midlayout;
	private RelativeLayout rightlayout;
	private TextView lefttv;
	private TextView midtv;
	private TextView righttv;
	private ImageView leftiv;
	private ImageView midiv;
	private ImageView rightiv;

	private TextView nodatetv;

	private ImageView startiv;
	private AnimationDrawable start_ad;

	private CustomListView clv_online_video;// 刷新视屏
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	private TextView typetv1;
	private TextView typetv2;
	private TextView typetv3;

	private static final int LOAD_DATA_FINISH = 1000;// 加载的消息
	private static final int REFRESH_DATA_FINISH = 1111;// 刷新的消息
	/**
	 * Reused by parsePushJson and parseLoadJson. Each of them takes a fresh Message from
	 * Message.obtain before sending, so the field only holds the most recently sent message.
	 */
	private Message Msg;// handler中等待发的消息
	/**
	 * Index in allcourselist of the group whose id came in through the intent, or -1 when no group
	 * has that id; see parseAllCourseJson.
	 */
	private int pp = 0;

	private ToastUtils toast;
	// 用来控制popupWindow的显示
	private PopupWindow allcourseppw;// 二级分类-左边
	private PopupWindow noopsycheppw;// 脉络排序-中间
	private PopupWindow screeningppw;// 第一级-右边
	private PopupWindow screeningsonppw;// 第二级-右边

	// 二级分类-左边
	private ListView allcourselistview;
	private List<AllCourse> allcourselist;
	private AllCourseAdapter allcourseadapter;

	private ExpandableListView allcoursetypelistview;
	private AllCourseExpandAdapter allcoursetypeadapter;

	private List<AllCourse> fatherlist;
	private List<AllCourse> sonlist;
	private HashMap<String, List<AllCourse>> fathermap;
	private List<List<AllCourse>> mData;
	/**
	 * Public static, so it outlives this instance. It is set to -1 whenever the left popup opens
	 * and again in onDestroy, and holds the selected group row while the popup is in use.
	 */
	public static int allcoursepositon = -1;
	private TextView typenodatetv;

	// 脉络排序
	private ListView noopsychelistview;
	private List<Noopsyche> noopsychelist;
	private NoopsycheAdapter noopsycheadapter;
	public static int noopsychepositon = -1;

	// 第一级-右边
	private ListView screeninglistview;
	private List<Screening> screeninglist;
	private ScreeningAdapter screeningadapter;
	public static int screeningpositon = -1;

	// 第二级-右边
	private ListView screeningsonlistview;
	private List<Screening> screeningsonlist;
	private ScreeningSonAdapter screeningsonadapter;
	public static int screeningsonpositon = -1;
	/**
	 * Value text of the confirmed second-level filter row. It is set only when the confirm button
	 * is pressed with a row selected, and reset to "" in onDestroy.
	 */
	public static String screeningson = "";
	private TextView screeningsonppw_suretv;

	private CourseAdapter courseadapter;

	/**
	 * Pages count from 1. A refresh puts it back to 1 and each load-more raises it by one.
	 */
	private Integer page = 1;// 页码，一开始是第一页

	/**
	 * Sent as the "type" query parameter of every course request. It starts from the intent's
	 * "type" extra and changes when a non-"全部" group is tapped in the left popup.
	 */
	private String ids;// 课程ID

	// 3-影响脉络排序的key值
	private String sort;

	// 4-影响第一级筛选的key值
	private String filt;

	private String kw;// 搜索关键字

	private String tv;// 课程分类 video train live

	private String values = "";// 接收课程分类名字

	/**
	 * Sent as the "tk" query parameter. It stays null until a leaf category or the 全部 row is
	 * chosen in the left popup, and then holds that row's id.
	 */
	private String tk;// 全部职位应用

	/** 请求接口 */
	private boolean hasError1 = false;// Get请求结果1
	private boolean hasError2 = false;// Get请求结果2
	private boolean hasError3 = false;// Get请求结果3
	private boolean hasError4 = false;// Get请求结果4
	private boolean hasError5 = false;// Get请求结果5
	private boolean hasError6 = false;// Get请求结果6
	private boolean hasError7 = false;// Get请求结果7
	private boolean hasError8 = false;// Get请求结果8

	/**
	 * For each request N, onSuccess stores the body in lresultN and onError sets hasErrorN.
	 * onFinished reads both of them to choose between showing the failure text and parsing. Only
	 * the flag is cleared before a new request; the stored string is not.
	 */
	private String lresult1 = null;// 获取结果集1
	private String lresult2 = null;// 获取结果集2
	private String lresult3 = null;// 获取结果集3
	private String lresult4 = null;// 获取结果集4
	private String lresult5 = null;// 获取结果集5
	private String lresult6 = null;// 获取结果集6
	private String lresult7 = null;// 获取结果集7
	private String lresult8 = null;// 获取结果集8

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursetab);
		initView();

		// Opens the course detail screen for the tapped row, passing that course's id and type as
		// extras.
		clv_online_video.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CourseActivity.this,
						VideosActivity.class);
				// The list's click position runs one ahead of the adapter index, so arg2 - 1 is
				// used. For example, position 1 maps to courseadapter.list entry 0.
				intent.putExtra("albumId", courseadapter.list.get(arg2 - 1)
						.getId());
				intent.putExtra("type", courseadapter.list.get(arg2 - 1)
						.getType());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		// Reads the intent extras, binds the views, normalises the course type, sets up the image
		// loader and adapter, and then starts the first load. requestResultObject has to come last
		// because it uses the views and fields set up above.
		toast = new ToastUtils(CourseActivity.this);
		/** 初始化参数 */
		Intent intent = getIntent();
		values = intent.getStringExtra("values");// 接收课程分类名字
		ids = intent.getStringExtra("type");// 1-影响二级分类的ID（课程ID）
		kw = intent.getStringExtra("kw");// 搜索关键字

		// 课程分类 video train live
		tv = intent.getStringExtra("tv");

		backiv = (ImageView) findViewById(R.id.activity_coursetab_backiv);
		backiv.setOnClickListener(this);

		searchsiv = (ImageView) findViewById(R.id.activity_coursetab_searchiv);
		searchsiv.setOnClickListener(this);

		// 课程条件（layout+tv+iv）
		layoutiv = (ImageView) findViewById(R.id.activity_coursetab_midiv);
		leftlayout = (RelativeLayout) findViewById(R.id.activity_coursetab_layout1);
		midlayout = (RelativeLayout) findViewById(R.id.activity_coursetab_layout2);
		rightlayout = (RelativeLayout) findViewById(R.id.activity_coursetab_layout3);
		leftlayout.setOnClickListener(this);
		midlayout.setOnClickListener(this);
		rightlayout.setOnClickListener(this);

		// 课程条件（全部课程、脉络排序、筛选）
		lefttv = (TextView) findViewById(R.id.activity_coursetab_conditiontv1);

		// 课程类型 id=-1 video train live
		typetv1 = (TextView) findViewById(R.id.activity_coursetabss_videotvsss);
		typetv2 = (TextView) findViewById(R.id.activity_coursetabss_offlinetvsss);
		typetv3 = (TextView) findViewById(R.id.activity_coursetabss_livetvsss);
		typetv1.setOnClickListener(this);
		typetv2.setOnClickListener(this);
		typetv3.setOnClickListener(this);
		// The tab is normalised to one of "video", "train" or "live". An empty string, the text
		// "null", null or any other value falls back to "video". The matching tab gets the
		// course_free colour and the other two get NoopsycheAdapter_d. For example, tv "live"
		// highlights typetv3.
		if ("".equals(tv) || "null".equals(tv) || tv == null) {
			tv = "video";
			typetv1.setTextColor(getResources().getColor(R.color.course_free));
			typetv2.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			typetv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
		} else {
			if ("video".equals(tv)) {
				tv = "video";

				typetv1.setTextColor(getResources().getColor(
						R.color.course_free));
				typetv2.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
				typetv3.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
			} else if ("train".equals(tv)) {

				tv = "train";

				typetv2.setTextColor(getResources().getColor(
						R.color.course_free));
				typetv1.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
				typetv3.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));

			} else if ("live".equals(tv)) {
				tv = "live";

				typetv3.setTextColor(getResources().getColor(
						R.color.course_free));
				typetv1.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
				typetv2.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
			} else {
				tv = "video";
				typetv1.setTextColor(getResources().getColor(
						R.color.course_free));
				typetv2.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
				typetv3.setTextColor(getResources().getColor(
						R.color.NoopsycheAdapter_d));
			}
		}

		// An empty, "null" or missing category name shows the default label 全部课程; any other value
		// is shown as it is.
		if ("".equals(values) || "null".equals(values) || values == null) {
			lefttv.setText("全部课程");
		} else {
			lefttv.setText(values);
		}
		midtv = (TextView) findViewById(R.id.activity_coursetab_conditiontv2);
		righttv = (TextView) findViewById(R.id.activity_coursetab_conditiontv3);
		// 条件箭头
		leftiv = (ImageView) findViewById(R.id.activity_coursetab_conditioniv1);
		midiv = (ImageView) findViewById(R.id.activity_coursetab_conditioniv2);
		rightiv = (ImageView) findViewById(R.id.activity_coursetab_conditioniv3);

		// 二级分类-左边
		allcourselist = new ArrayList<AllCourse>();
		fatherlist = new ArrayList<AllCourse>();
		fathermap = new HashMap<String, List<AllCourse>>();
		sonlist = new ArrayList<AllCourse>();
		mData = new ArrayList<List<AllCourse>>();

		// 脉络排序
		noopsychelist = new ArrayList<Noopsyche>();

		// 第一级-右边
		screeninglist = new ArrayList<Screening>();

		// 第二级-右边
		screeningsonlist = new ArrayList<Screening>();

		nodatetv = (TextView) findViewById(R.id.activity_coursetab_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_coursetab_startiv);
		// The ImageView's drawable is cast directly, so the layout must give this view an
		// AnimationDrawable; otherwise this line throws ClassCastException.
		start_ad = (AnimationDrawable) startiv.getDrawable();

		// UIL
		// 配置ImageLoader, 使用默认
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(CourseActivity.this);
		// Sets up the shared loader held on BridgeApplication with default settings before
		// CourseAdapter.getView first calls displayImage.
		BridgeApplication.imageLoader.init(configuration);
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory for
		// cached course images. The image is dropped from the list's rows when the URL is empty or
		// the load fails.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.video_default_bg) // 设置图片为空或null时的显示
				.showImageOnFail(R.drawable.video_default_bg) // 设置图片加载/解码过程中错误时候显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

		// 全部课程（列表刷新加载）
		clv_online_video = (CustomListView) findViewById(R.id.clv_online_video);
		// 实例化适配器的对象
		courseadapter = new CourseAdapter(CourseActivity.this);
		// 给listview绑定适配器
		clv_online_video.setAdapter(courseadapter);
		// 实例化添加监听的方法
		initListView();
		// 设置自动加载更多
		clv_online_video.setAutoLoadMore(!clv_online_video.isAutoLoadMore());

		// 跳转进界面直接显示所有的数据
		requestResultObject();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// The back icon and the hardware back key (see onKeyDown) close the screen with the same
		// exit animation.
		case R.id.activity_coursetab_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;

		// Opens the search screen and finishes this one, so going back from search does not come
		// back to this list.
		case R.id.activity_coursetab_searchiv:
			Intent intent = new Intent(CourseActivity.this,
					CourseFindActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		case R.id.activity_coursetab_layout1:
			showAllCourseWindow(view);
			break;

		case R.id.activity_coursetab_layout2:
			showNoopsycheWindow(view);
			break;

		case R.id.activity_coursetab_layout3:
			showScreeningWindow(view);
			break;

		// 课程开班状态 video train live
		case R.id.activity_coursetabss_videotvsss:
			// The three type tabs only change tv and the highlight. The other filters (tk, ids,
			// sort, filt, kw) are kept, and the list reloads from page 1 with them.
			tv = "video";
			typetv1.setTextColor(getResources().getColor(R.color.course_free));
			typetv2.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			typetv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));

			requestResultObject();
			break;
		case R.id.activity_coursetabss_offlinetvsss:
			tv = "train";

			typetv2.setTextColor(getResources().getColor(R.color.course_free));
			typetv1.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			typetv3.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));

			requestResultObject();
			break;
		case R.id.activity_coursetabss_livetvsss:
			tv = "live";
			typetv3.setTextColor(getResources().getColor(R.color.course_free));
			typetv1.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			typetv2.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));

			requestResultObject();
			break;

		default:
			break;
		}
	}

	/**
	 * GET请求（一进页面的数据请求）
	 */
	public void requestResultObject() {
		// Hides the list and the empty text and shows the loading animation until onFinished or
		// parseResultJson picks what to show.
		clv_online_video.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// Stopping a running animation before starting it makes it play again from its first frame
		// rather than carry on.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}

		// The request is built on a new thread. The xUtils get call itself returns at once and
		// reports back through the callback.
		new Thread() {
			public void run() {
				// A full reload (first entry, tab or filter change) puts page back to 1, and
				// it does so on the worker thread just before the request is built.
				page = 1;
				hasError1 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/checkCourse.json").toString();

				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("tk", tk);
				params.addQueryStringParameter("sort", sort);
				params.addQueryStringParameter("filt", filt);
				params.addQueryStringParameter("type", ids);
				params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("kw", kw);
				params.addQueryStringParameter("tv", tv);
				// Only one of onSuccess and onError runs per request, and onFinished follows
				// either way. That is why the decision to parse is made in onFinished.
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult1 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError1 || lresult1 == null) {
							startiv.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						} else {
							parseResultJson(lresult1);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	@SuppressWarnings("static-access")
	public void parseResultJson(String context) {
		// Rebuilds courseadapter.list from scratch. removeAll with the list itself empties it.
		courseadapter.list.removeAll(courseadapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// error stays false if the body is not valid JSON or the exception is thrown before
			// this line. In that case the list stays empty and the "no courses in this category"
			// text is shown, not the error text.
			error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("main");
				// A missing key makes getString throw. The loop stops there, and the rows already
				// added are kept and shown.
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					CourseLove cl = new CourseLove();
					cl.setId(ob.getString("id"));
					cl.setCourse_name(ob.getString("course_name"));
					cl.setCourse_photo(ob.getString("course_photo"));
					cl.setPrice(ob.getString("price"));
					cl.setType(ob.getString("type"));
					cl.setStatus(ob.getString("status"));
					cl.setAuthor(ob.getString("author"));
					// 视频
					if ("video".equals(ob.getString("type"))) {
						cl.setStudy_num(ob.getString("study_num"));
					} else if ("train".equals(ob.getString("type"))) {// 线下
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					} else if ("live".equals(ob.getString("type"))) {// 直播
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					}
					courseadapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three results follow. A server error shows the StringUtils error text. A good response
		// with no rows shows the empty-category text. Otherwise the list is shown and redrawn.
		if (!error) {
			if (courseadapter.list.size() > 0) {
				clv_online_video.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				// 刷新列表
				courseadapter.notifyDataSetChanged();
			} else {
				clv_online_video.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("抱歉，此分类下无课程");
				startiv.setVisibility(View.GONE);
			}
		} else {
			clv_online_video.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			startiv.setVisibility(View.GONE);
		}
	}

	/**
	 * 实现监听
	 */
	private void initListView() {
		// 设置下拉刷新的监听
		clv_online_video.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The argument picks the branch in loadData: 0 refreshes and 1 loads the next
				// page.
				loadData(0);
			}
		});
		// 设置加载更多的监听
		clv_online_video.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	/**
	 * 刷新或加载更多数据
	 * 
	 * @param typesss
	 */
	public void loadData(int typesss) {
		// Copied into a final local so the anonymous thread can read it. Any value other than 0 or
		// 1 starts a thread that does nothing.
		final int types = typesss;
		new Thread() {
			@Override
			public void run() {
				switch (types) {
				case 0:
					// Pull-to-refresh reloads page 1 and replaces the list; page goes back to 1
					// only when that succeeds, so a later load-more asks for page 2.
					hasError2 = false;

					String urlss = new StringBuilder(Bridge_URL.BASE_URL)
							.append("NewVerCourse/checkCourse.json").toString();

					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("tk", tk);
					params.addQueryStringParameter("sort", sort);
					params.addQueryStringParameter("filt", filt);
					params.addQueryStringParameter("type", ids);
					// The refresh always asks for page "1" as a literal and does not read the page
					// field for its request.
					params.addQueryStringParameter("page", "1");
					params.addQueryStringParameter("kw", kw);
					params.addQueryStringParameter("tv", tv);
					x.http().get(params, new CommonCallback<String>() {

						@Override
						public void onSuccess(String arg0) {
							// 请求成功将数据返回
							lresult2 = arg0;
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							// 请求失败处理
							hasError2 = true;
						}

						@Override
						public void onCancelled(CancelledException arg0) {
							// 删除请求标记时回调这里
						}

						@Override
						public void onFinished() {
							// 完成所有请求后，回调这里（成功和失败都会回调）
							if (hasError2 || lresult2 == null) {
								toast.showToast(StringUtils.getFailureString());
								clv_online_video.onRefreshComplete();
							} else {
								// The counter is set back to 1 only after a refresh succeeds. For
								// example, with page at 4, a successful refresh makes the next
								// load-more ask for page 2.
								page = 1;
								parsePushJson(lresult2);
							}
						}
					});

					break;
				case 1:
					// Load-more moves the page counter on by one; a refresh puts it back to 1.
					page++;
					hasError3 = false;
					String urlsss = new StringBuilder(Bridge_URL.BASE_URL)
							.append("NewVerCourse/checkCourse.json").toString();

					RequestParams params3 = new RequestParams(urlsss);
					params3.addQueryStringParameter("tk", tk);
					params3.addQueryStringParameter("sort", sort);
					params3.addQueryStringParameter("filt", filt);
					params3.addQueryStringParameter("type", ids);
					params3.addQueryStringParameter("page", page.toString());
					params3.addQueryStringParameter("kw", kw);
					params3.addQueryStringParameter("tv", tv);
					x.http().get(params3, new CommonCallback<String>() {

						@Override
						public void onSuccess(String arg0) {
							// 请求成功将数据返回
							lresult3 = arg0;
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							// 请求失败处理
							hasError3 = true;
						}

						@Override
						public void onCancelled(CancelledException arg0) {
							// 删除请求标记时回调这里
						}

						@Override
						public void onFinished() {
							// 完成所有请求后，回调这里（成功和失败都会回调）
							if (hasError3 || lresult3 == null) {
								// Undoes the raise made before the request, so the next load-more
								// asks for the same page again. For example, if page 3 fails, page
								// goes back to 2 and the retry asks for 3.
								page--;
								toast.showToast(StringUtils.getFailureString());
								clv_online_video.onLoadMoreComplete();
							} else {
								// A successful load appends its rows to the end of the existing
								// list; nothing is cleared.
								parseLoadJson(lresult3);
							}
						}
					});
					break;
				}
			}
		}.start();
	}

	/**
	 * 下拉刷新的数据请求解析
	 * 
	 * @param content
	 */
	private void parsePushJson(String content) {
		// The list is replaced by page 1. The sizes before and after the parse go to the handler,
		// which shows their difference as the number of rows refreshed.
		courseadapter.list.clear();
		// Because the list was just cleared, before is always 0. So the handler reports every row
		// parsed as refreshed; for example, 10 parsed rows gives "成功为您刷新10条".
		int before = courseadapter.list.size();

		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					CourseLove cl = new CourseLove();
					cl.setId(ob.getString("id"));
					cl.setCourse_name(ob.getString("course_name"));
					cl.setCourse_photo(ob.getString("course_photo"));
					cl.setPrice(ob.getString("price"));
					cl.setType(ob.getString("type"));
					cl.setStatus(ob.getString("status"));
					cl.setAuthor(ob.getString("author"));
					// 视频
					if ("video".equals(ob.getString("type"))) {
						cl.setStudy_num(ob.getString("study_num"));
					} else if ("train".equals(ob.getString("type"))) {// 线下
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					} else if ("live".equals(ob.getString("type"))) {// 直播
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					}
					courseadapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = courseadapter.list.size();
		// The message goes through the handler, so the adapter is told about the change and the
		// refresh indicator is closed on the thread that owns the handler.
		Msg = Message.obtain();
		Msg.what = REFRESH_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/**
	 * 加载更多的数据请求解析
	 * 
	 * @param content
	 */
	private void parseLoadJson(String content) {
		// Taken before appending, so after - before is the number of rows this page added. For
		// example, 20 rows before and 30 after is reported as 10.
		int before = courseadapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					CourseLove cl = new CourseLove();
					cl.setId(ob.getString("id"));
					cl.setCourse_name(ob.getString("course_name"));
					cl.setCourse_photo(ob.getString("course_photo"));
					cl.setPrice(ob.getString("price"));
					cl.setType(ob.getString("type"));
					cl.setStatus(ob.getString("status"));
					cl.setAuthor(ob.getString("author"));
					// 视频
					if ("video".equals(ob.getString("type"))) {
						cl.setStudy_num(ob.getString("study_num"));
					} else if ("train".equals(ob.getString("type"))) {// 线下
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					} else if ("live".equals(ob.getString("type"))) {// 直播
						cl.setExpect(ob.getString("expect"));
						cl.setFact(ob.getString("fact"));
					}
					courseadapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = courseadapter.list.size();
		Msg = Message.obtain();
		Msg.what = LOAD_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/** GET请求（二级分类菜单选择三级分类或者父类菜单-左边） */
	private void requestAllCourseObject() {
		// With no pid parameter this endpoint returns the top-level groups under "gtype".
		// requestAllCourseTypeObject calls the same URL with pid to get one group's children.
		new Thread() {
			public void run() {
				hasError4 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/assortFilter.json").toString();

				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult4 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError4 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError4 || lresult4 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseAllCourseJson(lresult4);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	private void parseAllCourseJson(String context) {
		// The group list is cleared before parsing, so each opening of the left popup shows only
		// the latest server result.
		allcourselist.removeAll(allcourselist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("gtype");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse ac = new AllCourse();
					ac.setId(ob.getString("id"));
					ac.setGroup_name(ob.getString("group_name"));

					allcourselist.add(ac);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (allcourselist.size() > 0) {
			allcourseadapter = new AllCourseAdapter(CourseActivity.this,
					allcourselist);
			allcourselistview.setAdapter(allcourseadapter);

			// The intent's ids counts as given unless it is empty, "null", null or "-1". Only a
			// given ids preselects a group and fetches that group's children straight away.
			boolean b1 = "".equals(ids) || "null".equals(ids) || ids == null;
			boolean b2 = "-1".equals(ids);
			if (!b1 && !b2) {
				// pp stays -1 when no group has this id, and that -1 is stored as the selected
				// position. The child request below is still sent with ids.
				pp = getPositionList(ids);
				requestAllCourseTypeObject(ids);
				allcoursepositon = pp;

				allcourseadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search by id over allcourselist that returns the first matching index. For example,
	 * groups with ids "3","5","7" and ids "5" give 1. An empty list gives -1.
	 */
	public int getPositionList(String ids) {
		// If ids matches no group, the result is -1. Example: ids "7" with no
		// group of id "7" gives -1.
		int pp = -1;
		if (allcourselist.size() > 0) {
			for (int i = 0; i < allcourselist.size(); i++) {
				if (ids.equals(allcourselist.get(i).getId())) {
					pp = i;
					return pp;
				}
			}
			return pp;
		}
		return pp;
	}

	/**
	 * popupwindow-二级分类菜单-左边
	 */
	private void showAllCourseWindow(View parent) {
		// Clears the highlighted group each time the popup opens. parseAllCourseJson may set it
		// again for an id that came in through the intent.
		allcoursepositon = -1;
		leftiv.setBackgroundResource(R.drawable.ppw_up);
		// The popup and its views are inflated only on first use and then reused. Later openings
		// just show the child list again and hide its empty text.
		if (allcourseppw == null) {
			// 让popupWindow中的布局文件与自定义的布局文件相关联
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.allcourseppw, null);

			allcourselistview = (ListView) view
					.findViewById(R.id.allcourseppw_listview);

			allcoursetypelistview = (ExpandableListView) view
					.findViewById(R.id.allcourseppw_typelistview);
			typenodatetv = (TextView) view
					.findViewById(R.id.allcourseppw_typenodatetv);
			typenodatetv.setVisibility(View.GONE);

			allcoursetypelistview.setOnChildClickListener(this);
			allcoursetypelistview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
			allcoursetypelistview.setGroupIndicator(null);

			// 初始化Popwindows
			allcourseppw = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			allcoursetypelistview.setVisibility(View.VISIBLE);
			typenodatetv.setVisibility(View.GONE);
		}

		// The groups are fetched again every time the popup opens, and the adapter is replaced
		// when they arrive.
		requestAllCourseObject();

		// A non-null background is set together with focusable and outside-touchable, so touching
		// outside the popup or pressing back dismisses it.
		allcourseppw.setFocusable(true);
		allcourseppw.setOutsideTouchable(true);
		allcourseppw.setBackgroundDrawable(new BitmapDrawable());

		// 控制其位置
		allcourseppw.showAsDropDown(layoutiv, 0, 0);

		// The listener is set again on every opening; the new one replaces the old.
		allcourselistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row with id "-1" or the name 全部 is treated as the all-courses choice. It sets
				// tk to that row's id, reloads and closes the popup without fetching children.
				boolean b1 = "-1".equals(allcourselist.get(position).getId());
				boolean b2 = "全部".equals(allcourselist.get(position)
						.getGroup_name());
				if (b1 || b2) {
					lefttv.setText("全部");
					tk = allcourselist.get(position).getId();
					requestResultObject();
					dismissPopupWindow();
				} else {
					// Any other group updates ids, the highlight and the label, then fetches that
					// group's children into the expandable list. The popup stays open so a child
					// can be picked.
					ids = allcourselist.get(position).getId();
					allcoursepositon = position;
					lefttv.setText(allcourselist.get(position).getGroup_name());
					allcourseadapter.notifyDataSetChanged();

					requestAllCourseTypeObject(allcourselist.get(position)
							.getId());
				}
			}
		});
	}

	/** GET请求（二级分类菜单选择三级分类或者父类菜单-右边） */
	private void requestAllCourseTypeObject(final String pid) {
		new Thread() {
			public void run() {
				hasError5 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/assortFilter.json").toString();

				RequestParams params = new RequestParams(urlss);
				// Here the same endpoint is called with pid, and its response is read from "ctype"
				// and "ckey" instead of "gtype".
				params.addQueryStringParameter("pid", pid);// 父类（级）分类id
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult5 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError5 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError5 || lresult5 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseAllCourseTypeJson(lresult5);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	private void parseAllCourseTypeJson(String context) {
		// All three lists are cleared and a new map is made, so children from an earlier group
		// never mix with this one.
		fatherlist.removeAll(fatherlist);
		sonlist.removeAll(sonlist);
		mData.removeAll(mData);
		// Maps each parent id to its list of children. It is built from the "ckey" object, where
		// every parent id is a key holding an array of child rows.
		fathermap = new HashMap<String, List<AllCourse>>();
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("ctype");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse ac = new AllCourse();
					ac.setId(ob.getString("id"));
					ac.setCareer_name(ob.getString("career_name"));
					ac.setParent_id(ob.getString("parent_id"));
					ac.setKeywords(ob.getString("keywords"));

					fatherlist.add(ac);
				}
				// Each child row's "title" is stored as its group name, and that name later
				// becomes the left label when the child is tapped.
				JSONObject oo = object.getJSONObject("ckey");
				if (fatherlist.size() > 0) {
					for (int i = 0; i < fatherlist.size(); i++) {
						String ids = fatherlist.get(i).getId();
						// This local ids is the parent row's id and hides the field of the same
						// name inside this loop.
						JSONArray arrayss = (JSONArray) oo.opt(ids);
						List<AllCourse> listss = new ArrayList<AllCourse>();
						for (int j = 0; j < arrayss.length(); j++) {
							JSONObject obs = (JSONObject) arrayss.opt(j);
							AllCourse ac = new AllCourse();
							ac.setId(obs.getString("id"));
							ac.setGroup_name(obs.getString("title"));

							listss.add(ac);
						}
						fathermap.put(ids, listss);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mData is built in the same order as fatherlist, so index g in both describes group g of
		// the expandable adapter. With no parents, the list is hidden and the empty text is shown
		// instead.
		if (fatherlist.size() > 0) {
			allcoursetypelistview.setVisibility(View.VISIBLE);
			typenodatetv.setVisibility(View.GONE);
			for (int i = 0; i < fatherlist.size(); i++) {
				sonlist = fathermap.get(fatherlist.get(i).getId());
				mData.add(sonlist);
			}

			allcoursetypeadapter = new AllCourseExpandAdapter(
					CourseActivity.this, fatherlist, mData);
			allcoursetypelistview.setAdapter(allcoursetypeadapter);
		} else {
			allcoursetypelistview.setVisibility(View.GONE);
			typenodatetv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// The tapped child's title becomes the left label and its id becomes tk, and then the
		// course list reloads from page 1.
		AllCourse ac = allcoursetypeadapter.getChild(groupPosition,
				childPosition);
		String values = ac.getGroup_name();
		String tks = ac.getId();

		lefttv.setText(values);
		tk = tks;
		requestResultObject();
		dismissPopupWindow();

		// Returning true tells the ExpandableListView the click is handled.
		return true;
	}

	/** GET请求（脉络排序-中间） */
	private void requestNoopsycheObject() {
		new Thread() {
			public void run() {
				hasError6 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/sortFilter.json").toString();

				RequestParams params = new RequestParams(urlss);
				// No parameters are sent; the response's "sort" array lists the options, each a
				// key and a display value.
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult6 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError6 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError6 || lresult6 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseNoopsycheJson(lresult6);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	private void parseNoopsycheJson(String context) {
		// The option list is cleared before parsing, so a failed parse leaves it empty. In that
		// case the old adapter is kept, because a new one is made only when at least one option
		// was read.
		noopsychelist.removeAll(noopsychelist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("sort");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Noopsyche n = new Noopsyche();
					n.setKeys(ob.getString("key"));
					n.setValues(ob.getString("value"));

					noopsychelist.add(n);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (noopsychelist.size() > 0) {
			noopsycheadapter = new NoopsycheAdapter(CourseActivity.this,
					noopsychelist);
			noopsychelistview.setAdapter(noopsycheadapter);
		}
	}

	/**
	 * popupwindow-脉络排序菜单-中间
	 */
	private void showNoopsycheWindow(View parent) {
		// Clears the highlighted option each time the popup opens, and the options are fetched
		// again on every opening.
		noopsychepositon = -1;
		midiv.setBackgroundResource(R.drawable.ppw_up);
		if (noopsycheppw == null) {
			// 让popupWindow中的布局文件与自定义的布局文件相关联
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.noopsycheppw, null);

			noopsychelistview = (ListView) view
					.findViewById(R.id.noopsycheppw_listview);

			// 初始化Popwindows
			noopsycheppw = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		requestNoopsycheObject();

		noopsycheppw.setFocusable(true);
		noopsycheppw.setOutsideTouchable(true);
		noopsycheppw.setBackgroundDrawable(new BitmapDrawable());

		// 控制其位置
		noopsycheppw.showAsDropDown(layoutiv, 0, 0);

		noopsychelistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				midtv.setText(noopsychelist.get(position).getValues());

				noopsychepositon = position;
				noopsycheadapter.notifyDataSetChanged();

				// The chosen option's key is sent as the "sort" query parameter of the reload, and
				// its display value is shown on the middle tab.
				sort = noopsychelist.get(noopsychepositon).getKeys();

				requestResultObject();
				dismissPopupWindow();
			}
		});
	}

	/** GET请求（第一级筛选-右边） */
	private void requestScreeningObject() {
		new Thread() {
			public void run() {
				hasError7 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/fieldFilter.json").toString();

				RequestParams params = new RequestParams(urlss);
				// The response is read from the array named "filed" in parseScreeningJson.
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult7 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError7 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError7 || lresult7 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseScreeningJson(lresult7);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	private void parseScreeningJson(String context) {
		// Same pattern as the sort options: cleared, refilled, and given a new adapter only when
		// at least one row was read.
		screeninglist.removeAll(screeninglist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("filed");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Screening s = new Screening();
					s.setKeys(ob.getString("key"));
					s.setValues(ob.getString("value"));

					screeninglist.add(s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (screeninglist.size() > 0) {
			screeningadapter = new ScreeningAdapter(CourseActivity.this,
					screeninglist);
			screeninglistview.setAdapter(screeningadapter);
		}
	}

	/**
	 * popupwindow-第一级筛选菜单-右边
	 */
	private void showScreeningWindow(View parent) {
		// Resets the first-level choice each time this popup opens.
		screeningpositon = -1;
		rightiv.setBackgroundResource(R.drawable.ppw_up);
		if (screeningppw == null) {
			// 让popupWindow中的布局文件与自定义的布局文件相关联
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.screeningppw, null);

			screeninglistview = (ListView) view
					.findViewById(R.id.screeningppw_listview);

			// 初始化Popwindows
			screeningppw = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		requestScreeningObject();

		screeningppw.setFocusable(true);
		screeningppw.setOutsideTouchable(true);
		screeningppw.setBackgroundDrawable(new BitmapDrawable());

		// 控制其位置
		screeningppw.showAsDropDown(layoutiv, 0, 0);

		screeninglistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last row opens the second-level popup instead of filtering at once. For
				// example, with 4 rows, position 3 opens it and positions 0–2 set filt directly.
				if (position == screeninglist.size() - 1) {
					screeningpositon = position;
					showScreeningSonWindow(view);
				} else {
					righttv.setText(screeninglist.get(position).getValues());

					screeningpositon = position;
					screeningadapter.notifyDataSetChanged();

					// The key of a first-level row other than the last becomes the "filt" query
					// parameter. This replaces any filt set earlier from the second level.
					filt = screeninglist.get(screeningpositon).getKeys();

					requestResultObject();
					dismissPopupWindow();
				}
			}
		});
	}

	/** GET请求（第二级筛选-右边） */
	private void requestScreeningSonObject() {
		new Thread() {
			public void run() {
				hasError8 = false;
				String urlss = new StringBuilder(Bridge_URL.BASE_URL)
						.append("NewVerCourse/fieldFilter.json").toString();

				RequestParams params = new RequestParams(urlss);
				// Same URL as the first level, also sent without parameters, but
				// parseScreeningSonJson reads the "pub" array instead of "filed".
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String arg0) {
						// 请求成功将数据返回
						lresult8 = arg0;
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// 请求失败处理
						hasError8 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						// 删除请求标记时回调这里
					}

					@Override
					public void onFinished() {
						// 完成所有请求后，回调这里（成功和失败都会回调）
						if (hasError8 || lresult8 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseScreeningSonJson(lresult8);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 */
	private void parseScreeningSonJson(String context) {
		screeningsonlist.removeAll(screeningsonlist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("pub");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Screening s = new Screening();
					s.setKeys(ob.getString("key"));
					s.setValues(ob.getString("value"));

					screeningsonlist.add(s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the other parsers, this one always makes a new adapter, even when the list is
		// empty.
		screeningsonadapter = new ScreeningSonAdapter(CourseActivity.this,
				screeningsonlist);
		screeningsonlistview.setAdapter(screeningsonadapter);
	}

	/**
	 * popupwindow-第二级筛选菜单-右边
	 */
	private void showScreeningSonWindow(View parent) {
		// Nothing is selected when the popup opens, so the confirm button asks for a choice until
		// a row is tapped.
		screeningsonpositon = -1;
		rightiv.setBackgroundResource(R.drawable.ppw_up);
		if (screeningsonppw == null) {
			// 让popupWindow中的布局文件与自定义的布局文件相关联
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.screeningsonppw, null);

			screeningsonlistview = (ListView) view
					.findViewById(R.id.screeningsonppw_listview);
			screeningsonppw_suretv = (TextView) view
					.findViewById(R.id.screeningsonppw_suretv);

			// 初始化Popwindows
			screeningsonppw = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		requestScreeningSonObject();

		screeningsonppw.setFocusable(true);
		screeningsonppw.setOutsideTouchable(true);
		screeningsonppw.setBackgroundDrawable(new BitmapDrawable());

		// 控制其位置
		screeningsonppw.showAsDropDown(layoutiv, 0, 0);

		// Tapping a row only marks it. The filter is applied when the confirm button is pressed.
		screeningsonlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				screeningsonpositon = position;
				screeningsonadapter.notifyDataSetChanged();
			}
		});

		screeningsonppw_suretv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a marked row, only the prompt toast appears and the popup stays open.
				if (screeningsonpositon == -1) {
					toast.showToast("请先选择条件~");
				} else {
					// The marked row's key replaces filt and the list reloads from page 1. The
					// row's value is then kept in screeningson, and dismissPopupWindow closes
					// every popup.
					filt = screeningsonlist.get(screeningsonpositon).getKeys();
					requestResultObject();

					screeningson = screeningsonlist.get(screeningsonpositon)
							.getValues();

					dismissPopupWindow();
				}
			}
		});
	}

	/**
	 * 刷新的主界面handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上拉加载更多
			case LOAD_DATA_FINISH:
				int before = msg.arg1;
				int after = msg.arg2;
				// The count shown is the number of rows the page appended. For example, 20 rows
				// before and 30 after gives "成功为您加载10条课程数据！", and 0 gives the "nothing new" toast.
				int mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新课程数据加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mm + "条课程数据！");
				}
				courseadapter.notifyDataSetChanged();
				clv_online_video.onLoadMoreComplete();
				break;
			// 下拉刷新
			case REFRESH_DATA_FINISH:
				int befores = msg.arg1;
				int afters = msg.arg2;
				// befores comes from parsePushJson after the list was cleared, so it is 0. mms is
				// therefore the size of the new page 1.
				int mms = afters - befores;
				if (mms == 0) {
					toast.showToast("没有新课程数据刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mms + "条课程数据！");
				}
				courseadapter.notifyDataSetChanged();
				// 刷新完成方法
				clv_online_video.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 当窗口变化的时候调用此方法
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When focus comes back after a popup closes, the arrow of every popup that was ever
		// created is turned down again.
		if (hasFocus) {
			if (allcourseppw != null) {
				leftiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if (noopsycheppw != null) {
				midiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if (screeningppw != null) {
				rightiv.setBackgroundResource(R.drawable.ppw_down);
			}

			// 点击二级筛选确定按钮后
			if (screeningsonlist.size() > 0
					&& screeningpositon == screeninglist.size() - 1
					&& screeningsonpositon != -1) {
				// Shows the confirmed second-level value on the right tab only when the last
				// first-level row was chosen and a second-level row is marked. For example, with 4
				// first-level rows, positions 3 and 2 show the value of screeningsonlist row 2.
				righttv.setText(screeningsonlist.get(screeningsonpositon)
						.getValues());
			}
		}
	}

	/**
	 * 销毁时关闭弹窗、重置状态，并清空handler中的消息，避免销毁后继续执行逻辑
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The popups are closed before the static positions are reset, so the next instance starts
		// with nothing selected.
		dismissPopupWindow();
		allcoursepositon = -1;
		noopsychepositon = -1;
		screeningpositon = -1;
		screeningsonpositon = -1;
		screeningson = "";
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		if (handler != null) {
			// Removes load and refresh messages still queued, so the adapter and list are not
			// touched after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 关闭所有弹窗
	 */
	public void dismissPopupWindow() {
		// Each popup that was ever created is dismissed and its tab arrow turned down. The
		// second-level popup has no arrow of its own; its arrow is the right tab's arrow, reset
		// with the first-level popup.
		if (allcourseppw != null) {
			allcourseppw.dismiss();
			leftiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (noopsycheppw != null) {
			noopsycheppw.dismiss();
			midiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (screeningppw != null) {
			screeningppw.dismiss();
			rightiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (screeningsonppw != null) {
			screeningsonppw.dismiss();
		}
	}

	/**
	 * 物理键（返回键）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same exit animation as the back icon and returns false.
		// Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track this screen's sessions.
		MobclickAgent.onResume(this);
		// All three arrows start pointing down whenever the screen comes back to the front.
		leftiv.setBackgroundResource(R.drawable.ppw_down);
		midiv.setBackgroundResource(R.drawable.ppw_down);
		rightiv.setBackgroundResource(R.drawable.ppw_down);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 异步图片显示
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Records each URI after its first fade-in. A later load of the same URI, such as when a
		 * recycled row is shown again, sets the bitmap without animating. The list is synchronized
		 * and never cleared.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs for 500 ms, only on the first time a URI is displayed, and only
				// when a bitmap was loaded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) { // 是否第一次显示
					FadeInBitmapDisplayer.animate(imageView, 500);// 图片加载后渐入的动画时间
					displayedImages.add(imageUri); // 将图片uri添加到集合中
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On a failed load, the default course background is set on the view in addition to
			// the image options' fail image.
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.video_default_bg);
		}
	}

	/**
	 * 终极ListView适配器
	 */
	public class CourseAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The list behind clv_online_video. The activity's parse methods clear it and add to it
		 * directly and then tell the adapter about the change.
		 */
		private List<CourseLove> list;
		private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

		public CourseAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<CourseLove>();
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
			// Row ids are just positions, so they change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 复用convertView并用ViewHolder缓存控件
			ViewHolder vh;
			// Rows are inflated only when there is no view to recycle. Recycled rows reuse the
			// ViewHolder stored in their tag, which saves a findViewById for each field.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.coursestab_lovelistview_item, null);
				vh = new ViewHolder();
				vh.courseiv = (ImageView) convertView
						.findViewById(R.id.course_lovelistview_iv);
				vh.titletv = (TextView) convertView
						.findViewById(R.id.course_lovelistview_titletv);
				vh.typetv1 = (TextView) convertView
						.findViewById(R.id.course_lovelistview_midtv1);
				vh.typetv2 = (TextView) convertView
						.findViewById(R.id.course_lovelistview_midtv2);
				vh.typetv3 = (TextView) convertView
						.findViewById(R.id.course_lovelistview_midtv3);
				vh.moneyiv = (ImageView) convertView
						.findViewById(R.id.course_lovelistview_moneyiv);
				vh.moneytv = (TextView) convertView
						.findViewById(R.id.course_lovelistview_moneytv);

				vh.numtv1 = (TextView) convertView
						.findViewById(R.id.course_lovelistview_numtvs);
				vh.numtv2 = (TextView) convertView
						.findViewById(R.id.course_lovelistview_numtvss);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// An empty, "null" or missing photo path cancels any pending load for this recycled
			// ImageView, so an older image cannot land in it. The ImageView then shows the default
			// background.
			String path = list.get(position).getCourse_photo();
			if ("".equals(path) || "null".equals(path) || path == null) {
				BridgeApplication.imageLoader.cancelDisplayTask(vh.courseiv);
				vh.courseiv.setImageDrawable(null);
				vh.courseiv.setBackgroundResource(R.drawable.video_default_bg);
			} else {
				// 进行异步加载图片啦~
				BridgeApplication.imageLoader.displayImage(path, vh.courseiv,
						options, animateFirstListener);
			}

			vh.titletv.setText(list.get(position).getCourse_name());

			// video train live
			String type = list.get(position).getType();
			// 讲师来源
			String author = list.get(position).getAuthor();
			// 开课状态
			String status = list.get(position).getStatus();
			String num1 = list.get(position).getStudy_num();// 视屏学习人数
			String num2 = list.get(position).getExpect();// 预计开班人数/线下，直播！
			String num3 = list.get(position).getFact();// 开班人数！

			// Each type sets its own label and count text. A video row shows only the study count.
			// A train or live row shows fact and expect as "fact/expect"; for example fact 12 and
			// expect 30 show "12" and "/30". A row of any other type keeps the text of the row
			// this view was last used for.
			if ("video".equals(type)) {// 视频
				vh.typetv1.setText("视频课程");

				if ("".equals(author) || "null".equals(author)
						|| author == null) {
					vh.typetv2.setText("来源暂无");
				} else {
					vh.typetv2.setText(author);
				}

				if ("".equals(status) || "null".equals(status) || status == null) {
					vh.typetv3.setText("方式暂无");
				} else {
					vh.typetv3.setText(status);
				}

				vh.numtv1.setVisibility(View.GONE);
				vh.numtv2.setVisibility(View.VISIBLE);

				vh.numtv2.setText("学习人数：" + num1);
			} else if ("train".equals(type)) {// 线下
				vh.typetv1.setText("培训课程");
				if ("".equals(author) || "null".equals(author)
						|| author == null) {
					vh.typetv2.setText("来源暂无");
				} else {
					vh.typetv2.setText(author);
				}

				if ("".equals(status) || "null".equals(status) || status == null) {
					vh.typetv3.setText("方式暂无");
				} else {
					vh.typetv3.setText(status);
				}

				vh.numtv1.setVisibility(View.VISIBLE);
				vh.numtv2.setVisibility(View.VISIBLE);

				vh.numtv1.setText("开班人数：" + num3);
				vh.numtv2.setText("/" + num2);
			} else if ("live".equals(type)) {// 直播
				vh.typetv1.setText("直播课程");
				if ("".equals(author) || "null".equals(author)
						|| author == null) {
					vh.typetv2.setText("来源暂无");
				} else {
					vh.typetv2.setText(author);
				}

				if ("".equals(status) || "null".equals(status) || status == null) {
					vh.typetv3.setText("方式暂无");
				} else {
					vh.typetv3.setText(status);
				}

				vh.numtv1.setVisibility(View.VISIBLE);
				vh.numtv2.setVisibility(View.VISIBLE);

				vh.numtv1.setText("班级人数：" + num3);
				vh.numtv2.setText("/" + num2);
			}

			String price = list.get(position).getPrice();
			// No price shows 暂无. A price that parses to 0 or less, such as "0" or "-5", shows 免费
			// in the course_free colour. Anything above 0 shows the raw price string in the
			// course_nofree colour. Text that is not a number makes parseDouble throw
			// NumberFormatException.
			if ("".equals(price) || "null".equals(price) || price == null) {
				vh.moneyiv.setBackgroundResource(R.drawable.videos_free);
				vh.moneytv.setTextColor(context.getResources().getColor(
						R.color.course_free));
				vh.moneytv.setText("暂无");
			} else {
				if (Double.parseDouble(price) <= 0) {
					vh.moneyiv.setBackgroundResource(R.drawable.videos_free);
					vh.moneytv.setTextColor(context.getResources().getColor(
							R.color.course_free));
					vh.moneytv.setText("免费");
				} else {
					vh.moneyiv.setBackgroundResource(R.drawable.videos_notfree);
					vh.moneytv.setTextColor(context.getResources().getColor(
							R.color.course_nofree));
					vh.moneytv
							.setText(new StringBuilder().append(
									list.get(position).getPrice()).toString());
				}
			}
			return convertView;
		}
	}

	/**
	 * 终极ListView的适配器零时存储类
	 */
	public static class ViewHolder {
		/**
		 * Holds the views of one list row. getView stores it as the row's tag so a recycled row
		 * can reach its views without looking them up again.
		 */
		private ImageView courseiv;
		private TextView titletv;
		private TextView typetv1;
		private TextView typetv2;
		private TextView typetv3;
		private TextView moneytv;
		private ImageView moneyiv;

		private TextView numtv1;
		private TextView numtv2;
	}
}
