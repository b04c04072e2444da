/*
 * Runs a job search screen: a keyword box, a grid of hot keywords, four drop-down filter popups
 * and a paged result list with pull-down refresh and load-more. The query lives in the fields tk,
 * pos, sal, ind and kw. Each filter choice, hot keyword or search sets one of them and calls
 * requestPositionListObject, so values picked earlier stay in the query until the same control
 * replaces them. Every network call starts a thread that hands an xUtils GET to the library,
 * stores the body or an error flag in a field pair from the success or error callback, and decides
 * what to do in onFinished. Refresh and load-more report back through the Handler, which shows a
 * count toast and ends the list's refresh or load state.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import com.tech.bridgebetweencolleges.adapter.AllPositionAdapters;
import com.tech.bridgebetweencolleges.adapter.AllPositionExpandAdapter;
import com.tech.bridgebetweencolleges.domain.AllCourse;
import com.tech.bridgebetweencolleges.domain.Area;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.domain.Position;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 找职位
 */
public class PositionFindActivity extends Activity implements View.OnClickListener,ExpandableListView.OnChildClickListener{
	/**
	 * Top level of the category filter, filled from the gtype array; an entry with id "-1" or the
	 * name 全部 searches at once with its own id as tk instead of opening lower levels.
	 */
	private List<AllCourse> allpositionlist;//全部父
	private PopupWindow allpositionpppw;
	private AllPositionAdapters allpositionadapter;//全部父
	private ListView alllistview;
	private TextView allnodatetv;
	/**
	 * Id of the first top-level category, whose children are requested as soon as the top level
	 * has been parsed.
	 */
	private String allpositionid;
	
	/**定义三级联*/
	private List<List<AllCourse>> mData;
	private ExpandableListView allsonlistview;
	private AllPositionExpandAdapter  allpositionsonadapter;
	/**
	 * Middle level of the category filter from the ctype array; mData holds the leaf lists in the
	 * same order, so mData.get(i) holds the leaves of fatherlist.get(i).
	 */
	private List<AllCourse> fatherlist;
	private List<AllCourse> sonlist;
	/**
	 * Maps each middle-level id to its leaves read from the ckey object; a fresh map replaces it
	 * on every parse.
	 */
	private HashMap<String, List<AllCourse>> fathermap;
	
	private PopupWindow areappw;
	private ListView arealistview;
	private GridView areagridview;
	/**
	 * The letters A to Z; a tapped letter, lower-cased, becomes the key into the area asset file.
	 */
	private List<String> arealist;
	private AreaAdapter areaadapter;
	/**
	 * Areas for the current letter; emptied before each asset read and appended to by
	 * parseAreaSonJson.
	 */
	private List<Area> areasonlist;
	private AreaSonAdapter areasonadapter;
	private TextView nodatetv;
	
	private PopupWindow salaryppw;
	private ListView salarylistview;
	/**
	 * Salary labels in row order, read from the keys "-1" and "1" to "10"; the tapped row's index,
	 * not the key, is what gets sent as sal.
	 */
	private List<String> salarylist;
	private SalaryAdapter salaryadapter;
	
	private PopupWindow positionppw;
	private GridView positiongridview;
	/**
	 * Industry entries shown in the position popup; a tapped entry's id becomes ind.
	 */
	private List<Position> positionlist;
	private PositionAdapter positionadapter;
	
	/**
	 * Highlight indexes of the popups, static so they are shared by every instance of this
	 * activity and readable from other classes; dismissPopupWindow and onDestroy put them back to
	 * these starting values.
	 */
	public static int allpositionposition = -1;//全部的第一父
	public static int areaposition = 0;
	public static int salarypositon = -1;
	public static int positionposition = -1;
	
	private AnimationDrawable start_ad;
	private ImageView startiv;
	private ImageView backiv;
	private RelativeLayout titlelayout;
	private TextView titletv;
	private ImageView titleiv;
	private EditText positionet;
	private TextView searchtv;
	
	private ImageView layoutiv;
	private RelativeLayout alllayout;
	private RelativeLayout arealayout;
	private RelativeLayout salarylayout;
	private RelativeLayout positionlayout;
	private TextView alltv;
	private TextView areatv;
	private TextView salarytv;
	private TextView positiontv;
	private ImageView alliv;
	private ImageView areaiv;
	private ImageView salaryiv;
	private ImageView positioniv;
	
	private PopupWindow findpositionppw;
	private TextView resulttvs;
	private TextView positiontvs;
	private TextView companyvs;
	
	private GridView hotgridview;
	private TextView hotnodatetv;
	private List<Job> hotlist;
	private HotPositionAdapter hotadapter;
	/**
	 * Index of the highlighted hot keyword; -1 highlights none.
	 */
	private int hotposition = -1;
	
	private RelativeLayout listlayout;
	private CustomListView listview;
	private TextView notv;
	private ToastUtils toast;
	private PositionListAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Filter fields sent with every list request; each stays null until its control sets it and
	 * then keeps its value until the same control sets it again.
	 */
	private String tk;
	private String pos;
	private String sal;
	private String ind;
	private String kw;
	/**
	 * Page number last asked for: a new query or a successful refresh sets it to 1, load-more
	 * raises it by one before each request.
	 */
	private Integer page = 1;
	/**
	 * Message codes the Handler switches on to tell a finished load-more from a finished refresh.
	 */
	private static final int LOAD_DATA_FINISH = 1000999;
	private static final int REFRESH_DATA_FINISH = 1111999;
	/**
	 * Shared by parsePushJson and parseLoadJson; each takes a fresh Message from the pool before
	 * sending it.
	 */
	private Message Msg;
	
	/**
	 * Keyword as typed, after spaces and line breaks have been cleaned out in onClick.
	 */
	private String searchstr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positionfind);
		
		// initView has to run first, because it binds hotgridview and listview that the listeners
		// below are attached to.
		initView();
		
		/**点击热门搜索*/
		hotgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Storing the index and notifying makes HotPositionAdapter repaint with the tapped
				// cell in the highlight colour.
				hotposition = position;
				hotadapter.notifyDataSetChanged();
				// The hot-keyword parser stores each word in Job.company_name, so reading it back
				// here gives the keyword for kw.
				kw = hotlist.get(position).getCompany_name();
				// The result area starts hidden in initView and is shown by the first query.
				listlayout.setVisibility(android.view.View.VISIBLE);
				requestPositionListObject();
				
			}
		});
		
		/**给list添加点击事件*/
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PositionFindActivity.this, PositiondetailedActivity.class);
				// The code treats the clicked position as one past the job's index in
				// adapter.list, so one is subtracted before the job id is handed to the detail
				// screen.
				intent.putExtra("jobid", adapter.list.get(position-1).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}


	/**
	 * Binds the views and click handlers, sets up the image options and empty data lists, starts
	 * the hot keyword request, and prepares the result list while leaving it hidden.
	 */
	public void initView(){
		toast = new ToastUtils(this);
		// Initialises the shared loader held by BridgeApplication with default settings each time
		// this activity is created.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(PositionFindActivity.this);
		BridgeApplication.imageLoader.init(configuration);
		// Logos with an empty URI or a failed load show position_default_bg; RGB_565 takes two
		// bytes per pixel instead of the four of ARGB_8888, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.position_default_bg)
				.showImageOnFail(R.drawable.position_default_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		backiv = (ImageView) findViewById(R.id.activity_positionfind_backiv);
		backiv.setOnClickListener(this);
		
		titlelayout = (RelativeLayout) findViewById(R.id.activity_positionfind_toplayoutmid);
		titlelayout.setOnClickListener(this);
		titletv = (TextView) findViewById(R.id.activity_positionfind_titletv);
		titleiv = (ImageView) findViewById(R.id.activity_positionfind_iv);
		
		positionet = (EditText) findViewById(R.id.activity_positionfindet);
		searchtv = (TextView) findViewById(R.id.activity_positionfind_searchtv);
		searchtv.setOnClickListener(this);
		
		layoutiv = (ImageView) findViewById(R.id.activity_positionfind_midivss);
		
		alllayout = (RelativeLayout) findViewById(R.id.activity_positionfind_layout1);
		arealayout = (RelativeLayout) findViewById(R.id.activity_positionfind_layout2);
		salarylayout = (RelativeLayout) findViewById(R.id.activity_positionfind_layout3);
		positionlayout = (RelativeLayout) findViewById(R.id.activity_positionfind_layout4);
		alllayout.setOnClickListener(this);
		arealayout.setOnClickListener(this);
		salarylayout.setOnClickListener(this);
		positionlayout.setOnClickListener(this);
		
		alltv = (TextView) findViewById(R.id.activity_positionfind_conditiontv1);
		areatv = (TextView) findViewById(R.id.activity_positionfind_conditiontv2);
		salarytv = (TextView) findViewById(R.id.activity_positionfind_conditiontv3);
		positiontv = (TextView) findViewById(R.id.activity_positionfind_conditiontv4);
		
		alliv = (ImageView) findViewById(R.id.activity_positionfind_conditioniv1);
		areaiv = (ImageView) findViewById(R.id.activity_positionfind_conditioniv2);
		salaryiv = (ImageView) findViewById(R.id.activity_positionfind_conditioniv3);
		positioniv = (ImageView) findViewById(R.id.activity_positionfind_conditioniv4);
		
		/**全部*/
		allpositionlist = new ArrayList<AllCourse>();
		
		/**全部的两级联*/
		fatherlist = new ArrayList<AllCourse>();
		fathermap = new HashMap<String,List<AllCourse>>();
		sonlist = new ArrayList<AllCourse>();
		/**全部的三级联*/
		mData = new ArrayList<List<AllCourse>>();
		
		/**区域*/
		arealist = new ArrayList<String>();
		areasonlist = new ArrayList<Area>();
		
		/**薪资*/
		salarylist = new ArrayList<String>();
		
		/**职位*/
		positionlist = new ArrayList<Position>();
		
		hotgridview = (GridView) findViewById(R.id.activity_positionfind_gridview);
		hotnodatetv = (TextView) findViewById(R.id.activity_positionfind_gridview_nodatetv);
		hotlist = new ArrayList<Job>();
		// Hot keywords are fetched at startup, before any popup is opened.
		requestHotPositionObject();
		
		listlayout = (RelativeLayout) findViewById(R.id.activity_positionfind_positionlistlayout);
		listview = (CustomListView) findViewById(R.id.activity_positionfind_listview);
		notv = (TextView) findViewById(R.id.activity_positionfind_listview_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_positionfind_listview_startiv);
		// The spinner is the ImageView's own drawable, so the layout has to give it an
		// AnimationDrawable or this cast throws ClassCastException.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		adapter = new PositionListAdapter(PositionFindActivity.this);
		listview.setAdapter(adapter);
		// Stays hidden until a hot keyword, search or filter choice starts the first query.
		listlayout.setVisibility(View.GONE);
		initListView();
		listview.setAutoLoadMore(!listview.isAutoLoadMore());//切换自动加载更多
	}
	
	/**请求职位列表*/
	public void requestPositionListObject(){
		// Starts a new query: hides the list and message, shows the loading animation, then
		// requests page 1 with every current filter field; onFinished either shows the failure
		// text or passes the body to parsePositionListJson, which replaces the list.
		listview.setVisibility(View.GONE);
		notv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// A running animation is stopped before start is called again, so a new query starts the
		// animation afresh rather than calling start on a running drawable.
		if(start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		
		// The thread only builds the request; x.http().get hands it to xUtils, which runs it
		// asynchronously and reports through the callbacks below.
		new Thread(){
			public void run(){
				// Every new query restarts at page 1. Load-more steps page up from here, so after a
				// new query the first load-more asks for page 2 and the next for page 3; a
				// pull-down asks for page 1 again.
				page = 1;
				String uri = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
				RequestParams params = new RequestParams(uri);
				params.addQueryStringParameter("tk", tk);//行业ID
				params.addQueryStringParameter("pos", pos);//工作地点ID
				params.addQueryStringParameter("sal", sal);//薪资ID
				params.addQueryStringParameter("ind", ind);//职位ID
				params.addQueryStringParameter("page", page.toString());//页码
				params.addQueryStringParameter("kw", kw);//搜索名称
				// Cleared before each request so an error left from an earlier call does not mark
				// this one as failed.
				hasError1 = false;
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
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						// A null body means no success has been recorded; in either case the
						// animation view is hidden and the failure text shown in its place.
						if (hasError1 || lresult1 == null) {
							startiv.setVisibility(View.GONE);
							notv.setVisibility(View.VISIBLE);
							notv.setText(StringUtils.getFailureString());
							return;
						}
						parsePositionListJson(lresult1);
					}
				});
			}
		}.start();
	}
	
	/**解析职位列表 */
	private String lresult1;
	private boolean hasError1;
	/**
	 * Replaces adapter.list with the jobs in the main array and then shows the list, an
	 * empty-category text or the server error text, chosen by the error flag and the job count.
	 */
	public void parsePositionListJson(String context){
		// error starts false, so text that is not JSON or lacks the error key falls into the count
		// check: an empty list shows the empty-category text, and a failure midway shows the jobs
		// parsed before it.
		boolean error = false;
		// Cleared before parsing, so a response with error true also drops the previous results,
		// and the list is hidden in that case.
		adapter.list.removeAll(adapter.list);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Job job = new Job();
					job.setId(ob.getString("id"));//职位ID
					job.setPosition_name(ob.getString("position_name"));//职位名称
					job.setSlary(ob.getString("salary"));//薪资
					job.setArea(ob.getString("area_id"));//地址
					job.setJob_type(ob.getString("position_type"));//全职或兼职
					job.setCompany_name(ob.getString("company_name"));//公司名称
					job.setExperience_require(ob.getString("experience"));//工作经验
					job.setCompant_logo(ob.getString("logo"));//图片地址
					job.setAdd_time(ob.getString("c_time"));//时间
					adapter.list.add(job);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(adapter.list.size() > 0){
				notv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// Only this branch notifies the adapter; the other two hide the list instead.
				adapter.notifyDataSetChanged();
			}else{
				notv.setVisibility(View.VISIBLE);
				notv.setText("抱歉，此分类下无职位");
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}
		}else{
			notv.setVisibility(View.VISIBLE);
			notv.setText(StringUtils.getErrorString());
			startiv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}
	}
	
	/**初始化翻页*/
	private void initListView() {
		// Pull-down maps to TYPE_REFRESH and reaching the bottom to TYPE_LOAD; both go through
		// loadData, and each ends with onRefreshComplete or onLoadMoreComplete, either on failure
		// in the callback or after parsing in the Handler.
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(TYPE_REFRESH);
			}
		});
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(TYPE_LOAD);
			}
		});
	}
	
	/**
	 * Branch selectors for loadData.
	 */
	private static final int TYPE_REFRESH = 0;//翻页用
	private static final int TYPE_LOAD = 1;//翻页用
	/**
	 * Both branches run on a new thread and send the same filter fields as
	 * requestPositionListObject; they differ in the page sent and in whether parsing replaces or
	 * extends adapter.list.
	 */
	public void loadData(int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case TYPE_REFRESH:
					/**更新数据 */
					// A pull-down reloads page 1 and replaces the list; page goes back to 1 only
					// when that succeeds.
					String uri = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
					RequestParams params = new RequestParams(uri);
					params.addQueryStringParameter("tk", tk);//行业ID
					params.addQueryStringParameter("pos", pos);//工作地点ID
					params.addQueryStringParameter("sal", sal);//薪资ID
					params.addQueryStringParameter("ind", ind);//职位ID
					params.addQueryStringParameter("page", "1");//页码
					params.addQueryStringParameter("kw", kw);//搜索名称
					hasError2 = false;
					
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
						public void onCancelled(Callback.CancelledException cex) {}
						
						@Override
						public void onFinished() {
							if (hasError2 || lresult2 == null) {
								// The list is told the refresh is over even though nothing was
								// parsed, and a toast reports the failure.
								listview.onRefreshComplete();
								toast.showToast(StringUtils.getFailureString());
								return;
							}
							page = 1;
							parsePushJson(lresult2);
						}
					});
					break;
				case TYPE_LOAD:
					/**更新数据 */
					page++;
					// page was raised before this request, so the value sent is one past the last
					// page received.
					String uri2 = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
					RequestParams params2 = new RequestParams(uri2);
					params2.addQueryStringParameter("tk", tk);//行业ID
					params2.addQueryStringParameter("pos", pos);//工作地点ID
					params2.addQueryStringParameter("sal", sal);//薪资ID
					params2.addQueryStringParameter("ind", ind);//职位ID
					params2.addQueryStringParameter("page", page.toString());//页码
					params2.addQueryStringParameter("kw", kw);//搜索名称
					hasError3 = false;
					
					x.http().get(params2, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							lresult3 = result;
						}
						
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError3 = true;
						}
						
						@Override
						public void onCancelled(Callback.CancelledException cex) {}
						
						@Override
						public void onFinished() {
							if (hasError3 || lresult3 == null) {
								// the page was not loaded: ask for it again next time
								page--;
								listview.onLoadMoreComplete();
								toast.showToast(StringUtils.getFailureString());
								return;
							}
							// Only a successful body reaches parseLoadJson, which appends to the
							// jobs already shown.
							parseLoadJson(lresult3);
						}
					});
					break;
				}
			};
		}.start();
	}


	/**解析刷新 */
	private String lresult2,lresult3;
	/**
	 * One body/error pair per request kind: refresh uses 2 and load-more uses 3, so a refresh and
	 * a load-more in flight together do not overwrite each other's fields.
	 */
	private boolean hasError2,hasError3;
	/**
	 * Parses page 1 into the emptied list and hands the size change to the Handler, which reports
	 * it and ends the refresh state.
	 */
	private void parsePushJson(String content) {
		// The list is replaced by page 1.
		adapter.list.clear();
		// Always 0 because the list was just cleared, so the count the Handler shows equals the
		// number of jobs parsed from page 1.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			// With error true, or text that fails before the first job, the list stays empty and
			// the Handler reports that nothing was refreshed.
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));//职位ID
					j.setPosition_name(ob.getString("position_name"));//职位名称
					j.setSlary(ob.getString("salary"));//薪资
					j.setArea(ob.getString("area_id"));//地址
					j.setJob_type(ob.getString("position_type"));//全职或兼职
					j.setCompany_name(ob.getString("company_name"));//公司名称
					j.setExperience_require(ob.getString("experience"));//工作经验
					j.setCompant_logo(ob.getString("logo"));//图片地址
					j.setAdd_time(ob.getString("c_time"));//时间
				       
					adapter.list.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int after = adapter.list.size();
		Msg = Message.obtain();
		Msg.what = REFRESH_DATA_FINISH;
		// The list sizes before and after parsing travel in arg1 and arg2, so the handler can
		// report how many jobs this page brought.
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}
	
	/**解析加载*/
	private void parseLoadJson(String content) {
		// Appends the next page to the jobs already shown, so before is the count on screen.
		// Example: 20 jobs shown and a page of 15 give before 20 and after 35, and the Handler
		// toasts 15; an error response or an empty page leaves after equal to before and the
		// no-new-data toast.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));//职位ID
					j.setPosition_name(ob.getString("position_name"));//职位名称
					j.setSlary(ob.getString("salary"));//薪资
					j.setArea(ob.getString("area_id"));//地址
					j.setJob_type(ob.getString("position_type"));//全职或兼职
					j.setCompany_name(ob.getString("company_name"));//公司名称
					j.setExperience_require(ob.getString("experience"));//工作经验
					j.setCompant_logo(ob.getString("logo"));//图片地址
					j.setAdd_time(ob.getString("c_time"));//时间
				       
					adapter.list.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		Msg = Message.obtain();
		Msg.what = LOAD_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}
	
	/**
	 * Fades a logo in over 500 ms only the first time its URI finishes loading; later displays of
	 * the same URI, as when a recycled row scrolls back, appear without the fade.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Every URI already faded in; the synchronized wrapper serialises the contains and add
		 * calls, and the list only grows for as long as its adapter lives.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
		public void onLoadingFailed(String imageUri, View view,  
	            FailReason failReason) {  
	        // A failed load also puts the default picture on the view's background.
	        super.onLoadingFailed(imageUri, view, failReason);  
	        ImageView im = (ImageView) view;  
	        im.setBackgroundResource(R.drawable.position_default_bg);  
	    }  
	}
	
	/**
	 * Row views of a result item, looked up once per inflated row and kept in the row's tag.
	 */
	public static class ViewHolder{
		private TextView typetv;
		private ImageView logoiv;
		private TextView positiontv;
		private TextView companytv;
		private TextView salarytv;
		private TextView areatv;
		private TextView experiencetv;
		private TextView timetv;
	}
	/**
	 * Adapter for the result list; its list field is private, but being an inner class the
	 * activity's parse methods and click listener read and change it directly.
	 */
	public class PositionListAdapter extends BaseAdapter{
		private List<Job> list;
		private Context context;
		/**
		 * One listener per adapter, so the fade memory lasts as long as this adapter.
		 */
		private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public PositionListAdapter(Context context){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows are inflated and their views cached in the tag; recycled rows reuse the
			// cached views, so every field is set again on each call to overwrite what the
			// previous job left.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.recommendposition_listviewitem, null);
				vh = new ViewHolder();
				vh.logoiv = (ImageView) convertView.findViewById(R.id.recommendposition_listviewitem_iv);
				vh.positiontv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_positionnametv);
				vh.companytv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_companynametv);
				vh.salarytv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_salarytv);
				vh.areatv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_areatv);
				vh.experiencetv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_experiencetv);
				vh.typetv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_typetv);
				vh.timetv = (TextView) convertView.findViewById(R.id.recommendposition_listviewitem_timetv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.positiontv.setText(list.get(position).getPosition_name());
			vh.companytv.setText(list.get(position).getCompany_name());
			vh.salarytv.setText(list.get(position).getSlary());
			vh.areatv.setText(list.get(position).getArea());
			
			String experience = list.get(position).getExperience_require();
			// null is checked last, but both equals calls run on the literals, so a null value
			// reaches that check without throwing; the literal text "null" also counts as missing.
			if("".equals(experience) || "null".equals(experience) || experience == null){
				vh.experiencetv.setText("工作经验无要求");
			}else{
				vh.experiencetv.setText(experience);
			}
			
			// Only the exact text 全职 gets the full-time background; any other value, null
			// included, gets the other one.
			if("全职".equals(list.get(position).getJob_type())){
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
			}else{
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
			}
			vh.typetv.setText(list.get(position).getJob_type());
			vh.timetv.setText(list.get(position).getAdd_time());
			
			String path = list.get(position).getCompant_logo();
			if("".equals(path) || "null".equals(path) || path == null){
				// Cancelling first keeps a load started for the job this recycled row showed
				// earlier from landing on it later.
				BridgeApplication.imageLoader.cancelDisplayTask(vh.logoiv);
				vh.logoiv.setImageDrawable(null);
				vh.logoiv.setBackgroundResource(R.drawable.position_default_bg);
			}else{
				BridgeApplication.imageLoader.displayImage(path, vh.logoiv, options, animateFirstListener);
			}
			
			return convertView;
		}
		
	}
	
	/**初始化热门搜索*/
	public void requestHotPositionObject(){
		// Shows a loading text in place of the grid, then fetches the hot keywords; failure keeps
		// the grid hidden and shows the failure text, success goes to parseHotPositionObject.
		hotnodatetv.setVisibility(View.VISIBLE);
		hotgridview.setVisibility(View.GONE);
		hotnodatetv.setText("热门搜索数据加载中...");
		
		new Thread(){
			public void run(){
				String uri = Bridge_URL.BASE_URL+"NewVerRecruit/hotKeys.json";
				RequestParams params = new RequestParams(uri);
				hasError4 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult4 = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError4 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if (hasError4 || lresult4 == null) {
							hotnodatetv.setVisibility(View.VISIBLE);
							hotgridview.setVisibility(View.GONE);
							hotnodatetv.setText(StringUtils.getFailureString());
							return;
						}
						parseHotPositionObject(lresult4);
					}
				});
			}
		}.start();
	}
	
	/**解析热门搜索*/
	private String lresult4;
	private boolean hasError4;
	/**
	 * Each word becomes a Job whose company_name holds the word, and a new adapter is attached
	 * whenever data arrives; as in parsePositionListJson, malformed text leaves error false and so
	 * ends in the empty-data text.
	 */
	public void parseHotPositionObject(String context){
		hotlist.removeAll(hotlist);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setCompany_name(ob.getString("word"));
					hotlist.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(!error){
			if(hotlist.size() > 0){
				hotgridview.setVisibility(View.VISIBLE);
				hotnodatetv.setVisibility(View.GONE);
				// The grid only becomes visible here, after hotadapter has been set, which the
				// grid's click handler depends on.
				hotadapter = new HotPositionAdapter(PositionFindActivity.this, hotlist);
				hotgridview.setAdapter(hotadapter);
			}else{
				hotnodatetv.setVisibility(View.VISIBLE);
				hotnodatetv.setText("热门搜索分类数据暂为空");
				hotgridview.setVisibility(View.GONE);
			}
		}else{
			hotnodatetv.setVisibility(View.VISIBLE);
			hotnodatetv.setText(StringUtils.getErrorString());
			hotgridview.setVisibility(View.GONE);
		}
	}
	
	public static class HotPositionViewHolder{
		private TextView positiontv;
	}
	/**热门适配器*/
	private class HotPositionAdapter extends BaseAdapter{
		private Context context;
		private List<Job> list;
		
		public HotPositionAdapter(Context context,List<Job> list){
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HotPositionViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.companyposition_gridviewitem, null);
				vh = new HotPositionViewHolder();
				vh.positiontv = (TextView) convertView.findViewById(R.id.positionppw_gridviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (HotPositionViewHolder) convertView.getTag();
			}
			// The tapped cell gets the course_nofree colour; every other cell is repainted with
			// the default so a recycled view loses an old highlight.
			if(hotposition == position){
				vh.positiontv.setBackgroundColor(context.getResources().getColor(R.color.course_nofree));
			}else{
				vh.positiontv.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_d));
			}
			vh.positiontv.setText(list.get(position).getCompany_name());//设置内容
			return convertView;
		}
	}
	
	/**搜索类型窗体*/
	private void showFindPositionWindow(View parent) {
		// Turns the title arrow up and shows the search-type popup under the title; the popup is
		// built once and reused, and each choice only changes the title text before closing all
		// popups.
		titleiv.setBackgroundResource(R.drawable.ppw_up);
		if (findpositionppw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.findpositionppw, null);
			
			resulttvs = (TextView) view.findViewById(R.id.courseorpositionppw_coursetv);
			positiontvs = (TextView) view.findViewById(R.id.courseorpositionppw_positiontv);
			companyvs = (TextView) view.findViewById(R.id.courseorpositionppw_companytv);
			
			findpositionppw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		findpositionppw.setFocusable(true);// 这个很重要
		findpositionppw.setOutsideTouchable(true);
		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow on older Android releases.
		findpositionppw.setBackgroundDrawable(new BitmapDrawable());
		findpositionppw.showAsDropDown(titletv, 0, 0);
		
		/**设置全文*/
		resulttvs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titletv.setText("全文");
				dismissPopupWindow();
			}
		});
		
		/**设置职位*/
		positiontvs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titletv.setText("职位");
				dismissPopupWindow();
			}
		});
		
		/**设置公司*/
		companyvs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titletv.setText("公司");
				dismissPopupWindow();
			}
		});
	}
	
	
	/**
	 * 全部父窗体
	 * @param parent
	 */
	private void showAllPositionWindow(View parent) {
		// Builds the category popup once, then on each show reloads the top level from the server
		// and drops it below the filter bar; allpositionposition is set to 1 here and back to -1
		// when the popups close.
		allpositionposition = 1;
		alliv.setBackgroundResource(R.drawable.ppw_up);
		if (allpositionpppw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.allpositionppw, null);
			
			alllistview = (ListView) view.findViewById(R.id.allpositionppw_listview);
			allsonlistview = (ExpandableListView) view.findViewById(R.id.allpositionppw_typelistview);
			allnodatetv = (TextView) view.findViewById(R.id.allpositionppw_typenodatetv);
			allnodatetv.setVisibility(View.GONE);
			// Leaf taps in the lower two levels go to this activity's onChildClick.
			allsonlistview.setOnChildClickListener(this);
			allpositionpppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			allsonlistview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
			allsonlistview.setGroupIndicator(null);
		}else{
			// On reuse the lower list is shown again and the no-data text hidden, since a previous
			// empty parse may have swapped them.
			allsonlistview.setVisibility(View.VISIBLE);
			allnodatetv.setVisibility(View.GONE);
		}
		
		/**请求数据*/
		requestAllPositionObject();
		
		allpositionpppw.setFocusable(true);
		allpositionpppw.setOutsideTouchable(true);
		allpositionpppw.setBackgroundDrawable(new BitmapDrawable());
		allpositionpppw.showAsDropDown(layoutiv, 0, 0);
		
		/**给全部添加监听*/
		alllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An entry counts as "all" if its id is "-1" or its name is 全部; it searches at
				// once with that id as tk and closes the popup. Any other entry is highlighted and
				// its children requested, and the popup stays open for a leaf choice.
				boolean b1 = "-1".equals(allpositionlist.get(position).getId());
				boolean b2 = "全部".equals(allpositionlist.get(position).getGroup_name());
				if(b1 || b2){
					alltv.setText("全部");
					tk = allpositionlist.get(position).getId();
					listlayout.setVisibility(android.view.View.VISIBLE);
					requestPositionListObject();
					dismissPopupWindow();
				}else{
					alltv.setText(allpositionlist.get(position).getGroup_name());
					allpositionposition = position;
					allpositionadapter.notifyDataSetChanged();
					requestAllPositionSonObject(allpositionlist.get(position).getId());//请求二级
				}
			}
		});
	}
	
	
	/**请求全部父窗体*/
	public void requestAllPositionObject(){
		// Without pid the assortFilter endpoint answers with the top level in gtype; a failure
		// only shows a toast.
		new Thread(){
			public void run(){
				String uri = Bridge_URL.BASE_URL+"NewVerCourse/assortFilter.json";
				RequestParams params = new RequestParams(uri);
				hasError5 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult5 = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError5 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if (hasError5 || lresult5 == null) {
							toast.showToast(StringUtils.getFailureString());
							return;
						}
						parseAllPositionJson(lresult5);
					}
				});
			}
		}.start();
	}
	
	/**解析全部父窗体*/
	private String lresult5;
	private boolean hasError5;
	/**
	 * Replaces the top level; when anything was parsed it requests the first group's children and
	 * attaches a fresh adapter, so the lower list shows the first group before any tap. An empty
	 * parse attaches no adapter and requests no children.
	 */
	private void parseAllPositionJson(String context){
		allpositionlist.removeAll(allpositionlist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("gtype");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse course = new AllCourse();
					course.setId(ob.getString("id"));
					course.setGroup_name(ob.getString("group_name"));
					allpositionlist.add(course);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(allpositionlist.size() > 0){
			allpositionid = allpositionlist.get(0).getId();
			requestAllPositionSonObject(allpositionid);//请求二级
			allpositionadapter = new AllPositionAdapters(PositionFindActivity.this, allpositionlist);
			alllistview.setAdapter(allpositionadapter);
		}
	}
	
	/**请求全部子窗体*/
	private void requestAllPositionSonObject(final String pid){
		// The same endpoint with pid set answers with the middle level in ctype and the leaves of
		// each middle entry in ckey, for that top-level id.
		new Thread(){
			public void run(){
				String uri = Bridge_URL.BASE_URL+"NewVerCourse/assortFilter.json";
				RequestParams params = new RequestParams(uri);
				params.addQueryStringParameter("pid", pid);
				hasError6 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult6 = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError6 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if (hasError6 || lresult6 == null) {
							toast.showToast(StringUtils.getFailureString());
							return;
						}
						parseAllPositionSonJson(lresult6);
					}
				});
			}
		}.start();
	}
	
	
	/**解析全部子窗体*/
	private String lresult6;
	private boolean hasError6;
	/**
	 * Rebuilds the lower two levels: ctype entries become fatherlist, then the array under each
	 * entry's id in ckey becomes its leaf list in fathermap. Example: ctype ids 5 and 9 with ckey
	 * {"5":[a,b],"9":[c]} give fatherlist [5,9] and mData [[a,b],[c]].
	 */
	private void parseAllPositionSonJson(String context){
		fatherlist.removeAll(fatherlist);
		sonlist.removeAll(sonlist);
		mData.removeAll(mData);
		fathermap = new HashMap<String, List<AllCourse>>();
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("ctype");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse course = new AllCourse();
					course.setId(ob.getString("id"));
					course.setCareer_name(ob.getString("career_name"));//赋值父
					course.setParent_id(ob.getString("parent_id"));
					course.setKeywords(ob.getString("keywords"));
					fatherlist.add(course);
				}
				
				JSONObject ckeyObject = object.getJSONObject("ckey");
				if(fatherlist.size() > 0){
					for(int i = 0 ; i < fatherlist.size() ; i++){
						String pid = fatherlist.get(i).getId();//父id
						// The leaf loop below needs ckey to hold an array under the id of every
						// ctype entry.
						JSONArray keyArray = (JSONArray) ckeyObject.opt(pid);
						List<AllCourse> li = new ArrayList<AllCourse>();
						
						for(int j = 0 ; j < keyArray.length() ; j++){
							JSONObject ob2 = (JSONObject) keyArray.opt(j);
							AllCourse ac = new AllCourse();
							ac.setId(ob2.getString("id"));
							// A leaf's title is kept in group_name, which onChildClick shows as
							// the filter label.
							ac.setGroup_name(ob2.getString("title"));
							li.add(ac);
						}
						fathermap.put(pid, li);//赋值子
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(fatherlist.size() > 0){
			allsonlistview.setVisibility(View.VISIBLE);
			allnodatetv.setVisibility(View.GONE);
			// mData is filled in fatherlist order, so the i-th leaf list belongs to the i-th
			// group.
			for(int i = 0 ; i < fatherlist.size() ; i++){
				sonlist = fathermap.get(fatherlist.get(i).getId());
				mData.add(sonlist);
			}
			// A new expandable adapter is attached on every successful parse.
			allpositionsonadapter = new AllPositionExpandAdapter(this, fatherlist, mData);
			allsonlistview.setAdapter(allpositionsonadapter);
		}else{
			allsonlistview.setVisibility(View.GONE);
			allnodatetv.setVisibility(View.VISIBLE);
		}
	}


	/**点击子窗体的事件*/
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,int childPosition, long id) {
		// The tapped leaf's title becomes the label and its id becomes tk, then a new query starts
		// and the popups close; returning true tells the ExpandableListView the click was handled.
		AllCourse ac = allpositionsonadapter.getChild(groupPosition, childPosition);
		String values =  ac.getGroup_name();
		String tks = ac.getId();
		alltv.setText(values);
		tk = tks;
		listlayout.setVisibility(android.view.View.VISIBLE);
		requestPositionListObject();
		dismissPopupWindow();
		return true;
	}
	
	public static class AreaViewHolder{
		private TextView title;
	}
	/**
	 * Letter list of the area popup; the row at areaposition gets the highlight colour, every
	 * other row the default.
	 */
	public class AreaAdapter extends BaseAdapter{
		private List<String> list;
		private Context context;
		
		public AreaAdapter(Context context,List<String> list){
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.areappw_listviewitem, null);
				vh = new AreaViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.areappw_listviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (AreaViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position));//设置内容
			
			if(areaposition == position){
				vh.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_dss));
			}else{
				vh.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_d));
			}
			return convertView;
		}
	}
	
	
	public static class AreaSonViewHolder{
		private TextView title;
	}
	/**
	 * Grid of area names for the chosen letter.
	 */
	public class AreaSonAdapter extends BaseAdapter{
		private List<Area> list;
		private Context context;
		
		public AreaSonAdapter(Context context,List<Area> list){
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaSonViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.areappw_gridviewitem, null);
				vh = new AreaSonViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.areappw_gridviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (AreaSonViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position).getName());//设置内容
			return convertView;
		}
	}


	/**区域子窗体*/
	private void showAreaWindow(View parent) {
		// areaposition 0 and the key "a" go together: each time the popup opens, the first letter
		// row is highlighted and its areas are loaded.
		areaposition = 0;
		areaiv.setBackgroundResource(R.drawable.ppw_up);
		if (areappw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.areappw, null);
			
			arealistview = (ListView) view.findViewById(R.id.areappw_listview);
			areagridview = (GridView) view.findViewById(R.id.areappw_gridview);
			nodatetv = (TextView) view.findViewById(R.id.allcourseppw_typenodatetv);
			nodatetv.setVisibility(View.GONE);
			areappw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{
			// On reuse the no-data text is hidden again before the new letter is parsed.
			nodatetv.setVisibility(View.GONE);
		}
		
		/**请求数据*/
		requestAreaObject();
		requestAreaSonObject("a");
		
		areappw.setFocusable(true);
		areappw.setOutsideTouchable(true);
		areappw.setBackgroundDrawable(new BitmapDrawable());
		areappw.showAsDropDown(layoutiv, 0, 0);
		
		/**给区域添加监听*/
		arealistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaposition = position;
				areaadapter.notifyDataSetChanged();
				// Lower-cased to match the key form of the initial "a" request; the tapped row is
				// highlighted first.
				String ss = arealist.get(position).toLowerCase();
				requestAreaSonObject(ss);
			}
		});
	}
	
	/**请求区域*/
	public void requestAreaObject(){
		// Builds the 26 letters locally with no network call and attaches a new adapter each time.
		arealist.removeAll(arealist);
		arealist.add("A");
		arealist.add("B");
		arealist.add("C");
		arealist.add("D");
		arealist.add("E");
		arealist.add("F");
		arealist.add("G");
		arealist.add("H");
		arealist.add("I");
		arealist.add("J");
		arealist.add("K");
		arealist.add("L");
		arealist.add("M");
		arealist.add("N");
		arealist.add("O");
		arealist.add("P");
		arealist.add("Q");
		arealist.add("R");
		arealist.add("S");
		arealist.add("T");
		arealist.add("U");
		arealist.add("V");
		arealist.add("W");
		arealist.add("X");
		arealist.add("Y");
		arealist.add("Z");
		areaadapter = new AreaAdapter(PositionFindActivity.this, arealist);
		arealistview.setAdapter(areaadapter);
	}
	
	/**请求二级区域数据*/
	public void requestAreaSonObject(String keys){
		// Reads the whole newarea.json asset into memory in 1 KB chunks and parses the array under
		// the given key; an IOException is only logged, leaving areasonlist empty without updating
		// the grid.
		areasonlist.removeAll(areasonlist);
		AssetManager am = getAssets();
		InputStream in = null;
		try {
			in = am.open("newarea.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len= -1;
			while( (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Without a charset the platform default is used, which is UTF-8 on Android.
			String context = new String(out.toByteArray());
			parseAreaSonJson(context,keys);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**解析区域详情*/
	private void parseAreaSonJson(String context,String keys){
		try {
			JSONObject object = new JSONObject(context);
			// A key missing from the file throws JSONException here, so the list stays empty and
			// the no-data text shows.
			JSONArray array = object.getJSONArray(keys);
			for(int i= 0 ; i < array.length() ; i++){
				JSONObject ob = (JSONObject) array.opt(i);
				Area area = new Area();
				area.setIds(ob.getString("id"));
				area.setName(ob.getString("area_name"));
				areasonlist.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(areasonlist.size() > 0){
			areagridview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			
			areasonadapter = new AreaSonAdapter(PositionFindActivity.this, areasonlist);
			areagridview.setAdapter(areasonadapter);
		}else{
			areagridview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
		}
		
		/**给区域详细添加监听*/
		areagridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areatv.setText(areasonlist.get(position).getName());
				// The area's id, not its name, is what the list request sends as pos.
				pos = areasonlist.get(position).getIds();
				listlayout.setVisibility(android.view.View.VISIBLE);
				requestPositionListObject();
				dismissPopupWindow();
			}
		});
	}
	
	/**薪资子窗体*/
	private void showSalaryWindow(View parent) {
		// No salary row is marked when the popup opens, and the labels are fetched again on every
		// show.
		salarypositon = -1;
		salaryiv.setBackgroundResource(R.drawable.ppw_up);
		if (salaryppw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.salaryppw, null);
			
			salarylistview = (ListView) view.findViewById(R.id.salaryppw_listview);
			salaryppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		/**请求数据*/
		requestSalaryObject();
		
		salaryppw.setFocusable(true);
		salaryppw.setOutsideTouchable(true);
		salaryppw.setBackgroundDrawable(new BitmapDrawable());
		salaryppw.showAsDropDown(layoutiv, 0, 0);
		
		/**给薪资添加监听*/
		salarylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index itself becomes sal: the row filled from key "3" sends "3", while
				// row 0, filled from key "-1", sends "0".
				salarytv.setText(salaryadapter.list.get(position));
				salarypositon = position;
				salaryadapter.notifyDataSetChanged();
				sal = String.valueOf(position);
				listlayout.setVisibility(android.view.View.VISIBLE);
				requestPositionListObject();
				dismissPopupWindow();
			}
		});
	}


	/**请求薪资数据*/
	public void requestSalaryObject(){
		// A failed request only shows a toast, so the popup keeps whatever labels the last success
		// gave it.
		new Thread(){
			public void run(){
				String uri = Bridge_URL.BASE_URL+"NewVerRecruit/salaryFilt.json";
				RequestParams params = new RequestParams(uri);
				hasError7 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult7 = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError7 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if (hasError7 || lresult7 == null) {
							toast.showToast(StringUtils.getFailureString());
							return;
						}
						parseSalaryjson(lresult7);
					}
				});
			}
		}.start();
	}
	
	/**解析薪资数据*/
	private String lresult7;
	private boolean hasError7;
	/**
	 * main is an object keyed by "-1" and "1" to "10", read in that fixed order into eleven rows;
	 * a missing key throws, stopping the reads there and keeping only the rows before it.
	 */
	public void parseSalaryjson(String context){
		salarylist.removeAll(salarylist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONObject ob = object.getJSONObject("main");
				salarylist.add(ob.getString("-1"));
				salarylist.add(ob.getString("1"));
				salarylist.add(ob.getString("2"));
				salarylist.add(ob.getString("3"));
				salarylist.add(ob.getString("4"));
				salarylist.add(ob.getString("5"));
				salarylist.add(ob.getString("6"));
				salarylist.add(ob.getString("7"));
				salarylist.add(ob.getString("8"));
				salarylist.add(ob.getString("9"));
				salarylist.add(ob.getString("10"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// No adapter is attached when no label was read.
		if(salarylist.size() > 0){
			salaryadapter = new SalaryAdapter(PositionFindActivity.this, salarylist);
			salarylistview.setAdapter(salaryadapter);
		}
	}
	
	
	public static class SalaryViewHolder{
		private ImageView iv;
		private TextView title;
	}
	/**
	 * The row at salarypositon shows its icon and the NoopsycheAdapter_p text colour; every other
	 * row hides the icon and uses the default colour.
	 */
	public class SalaryAdapter extends BaseAdapter{
		private List<String> list;
		private Context context;
		
		public SalaryAdapter(Context context,List<String> list){
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SalaryViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.salaryppw_listviewitem, null);
				vh = new SalaryViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.salaryppw_listviewitem_titletv);
				vh.iv = (ImageView) convertView.findViewById(R.id.salaryppw_listviewitem_titleiv);
				convertView.setTag(vh);
			}else{
				vh = (SalaryViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position));//设置内容
			
			if(salarypositon == position){
				vh.iv.setVisibility(View.VISIBLE);
				vh.title.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_p));
			}else{
				vh.iv.setVisibility(View.GONE);
				vh.title.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_d));
			}
			return convertView;
		}
	}
	
	
	public static class PositionViewHolder{
		private TextView title;
	}
	/**
	 * Grid of industry names, which the parser stores in Position.career_name.
	 */
	public class PositionAdapter extends BaseAdapter{
		private List<Position> list;
		private Context context;
		
		public PositionAdapter(Context context,List<Position> list){
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			PositionViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.positionppw_gridviewitem, null);
				vh = new PositionViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.positionppw_gridviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (PositionViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position).getCareer_name());//设置内容
			return convertView;
		}
	}
	
	/**职位子窗体*/
	private void showPositionWindow(View parent) {
		// Works like the salary popup: built once, refetched on each show, and a tap sets ind to
		// the entry's id and starts a new query.
		positionposition = -1;
		positioniv.setBackgroundResource(R.drawable.ppw_up);
		if (positionppw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.positionppw, null);
			
			positiongridview = (GridView) view.findViewById(R.id.positionppw_gridview);
			positionppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		/**请求数据*/
		requestPositionObject();
		
		positionppw.setFocusable(true);
		positionppw.setOutsideTouchable(true);
		positionppw.setBackgroundDrawable(new BitmapDrawable());
		positionppw.showAsDropDown(layoutiv, 0, 0);
		
		/**给职位添加监听*/
		positiongridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				positiontv.setText(positionadapter.list.get(position).getCareer_name());
				positionposition = position;
				positionadapter.notifyDataSetChanged();
				ind = positionadapter.list.get(position).getId();
				listlayout.setVisibility(android.view.View.VISIBLE);
				requestPositionListObject();
				dismissPopupWindow();
			}
		});
	}
	
	/**请求职位数据*/
	public void requestPositionObject(){
		new Thread(){
			public void run(){
				// Industry list for the position popup; failure only shows a toast.
				String uri = Bridge_URL.BASE_URL+"NewVerRecruit/industryFilt.json";
				RequestParams params = new RequestParams(uri);
				hasError8 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult8 = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError8 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if (hasError8 || lresult8 == null) {
							toast.showToast(StringUtils.getFailureString());
							return;
						}
						parsePositionjson(lresult8);
					}
				});
			}
		}.start();
	}
	
	/**职位解析*/
	private String lresult8;
	private boolean hasError8;
	/**
	 * Replaces positionlist with the main array, taking each entry's industry_name as its display
	 * name; nothing is attached when the array is empty or unreadable.
	 */
	public void parsePositionjson(String context){
		positionlist.removeAll(positionlist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Position p = new Position();
					p.setId(ob.getString("id"));
					p.setCareer_name(ob.getString("industry_name"));
					positionlist.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(positionlist.size() > 0){
			positionadapter = new PositionAdapter(PositionFindActivity.this, positionlist);
			positiongridview.setAdapter(positionadapter);
		}
	}
	
	/**
	 * Created while the activity object is built on the main thread, so it binds to the main
	 * looper and the messages from the parse methods are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				int before = msg.arg1;
				int after = msg.arg2;
				// Size after minus size before parsing; zero picks the no-new-data toast, anything
				// else reports the count.
				int mm = after - before;
				if(mm == 0){
					toast.showToast("没有新职位数据加载出来哦！");
				}else{
					toast.showToast("成功为您加载"+mm+"条职位数据！");
				}
				// Ends the load-more state whatever the count was.
				listview.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				int before1 = msg.arg1;
				int after2 = msg.arg2;
				// For a refresh before is 0, so the count equals the number of jobs now in the
				// list.
				int mm1 = after2 - before1;
				if(mm1 == 0){
					toast.showToast("没有新职位数据刷新出来哦！");
				}else{
					toast.showToast("成功为您刷新"+mm1+"条职位数据！");
				}
				listview.onRefreshComplete();
				break;
			}
		};
	};
	
	
	@Override
	public void onClick(View view) {
		// Routes taps by view id: back closes with the slide-out animation, the title opens the
		// search-type popup, the search text starts a keyword query, and the four filter bars open
		// their popups.
		switch (view.getId()) {
		case R.id.activity_positionfind_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_positionfind_toplayoutmid:
			showFindPositionWindow(view);
			break;
		case R.id.activity_positionfind_searchtv:
			
			// The typed text is cleaned by StringUtils.removeSpaceEditText and stripped of line
			// breaks; the search runs only if the box is not empty and something is left after
			// cleaning.
			searchstr = positionet.getText().toString();
			searchstr = StringUtils.removeSpaceEditText(searchstr);
			searchstr = searchstr.replace("\n", "");
			boolean b0 = true;
			if(!TextUtils.isEmpty(positionet.getText()) && searchstr.length() > 0){
				b0 = true;
			}else{
				b0 = false;
			}
			if(b0){
				// kw stays set for later filter queries until another search or hot keyword
				// replaces it.
				kw = searchstr;
				listlayout.setVisibility(android.view.View.VISIBLE);
				requestPositionListObject();
			}else{
				toast.showToast("输入条件不可为空");
			}
			break;
		case R.id.activity_positionfind_layout1:
			showAllPositionWindow(view);
			break;
		case R.id.activity_positionfind_layout2:
			showAreaWindow(view);
			break;
		case R.id.activity_positionfind_layout3:
			showSalaryWindow(view);
			break;
		case R.id.activity_positionfind_layout4:
			showPositionWindow(view);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Every arrow is put back to down on resume; MobclickAgent.onResume pairs with the onPause
		// call below for the analytics session.
		super.onResume();
		MobclickAgent.onResume(this); 
		titleiv.setBackgroundResource(R.drawable.ppw_down);
		alliv.setBackgroundResource(R.drawable.ppw_down);
		areaiv.setBackgroundResource(R.drawable.ppw_down);
		salaryiv.setBackgroundResource(R.drawable.ppw_down);
		positioniv.setBackgroundResource(R.drawable.ppw_down);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A focusable popup takes focus from the activity window; when focus comes back, as after
		// an outside touch closes a popup, the arrow of each popup created so far is turned back
		// down.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if(findpositionppw!=null){
				titleiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(allpositionpppw!=null){
				alliv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(areappw!=null){
				areaiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(salaryppw!=null){
				salaryiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(positionppw!=null){
				positioniv.setBackgroundResource(R.drawable.ppw_down);
			}
		}
	}
	
	/**关闭所有的窗体*/
	public void dismissPopupWindow() {
		// Closes every popup created so far, not only the one showing, and resets each one's
		// static index and arrow; every filter selection calls this right after starting its
		// query.
		if (findpositionppw != null) {
			findpositionppw.dismiss();
			titleiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (allpositionpppw != null) {
			allpositionposition = -1;
			allpositionpppw.dismiss();
			alliv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (areappw != null) {
			areaposition = 0;
			areappw.dismiss();
			areaiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (salaryppw != null) {
			salarypositon = -1;
			salaryppw.dismiss();
			salaryiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if (positionppw != null) {
			positionposition = -1;
			positionppw.dismiss();
			positioniv.setBackgroundResource(R.drawable.ppw_down);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static indexes outlive this instance, so they are reset for the next time the screen
		// opens.
		allpositionposition = -1;
		areaposition = 0;
		salarypositon = -1;
		positionposition = -1;
		dismissPopupWindow();
		if(start_ad.isRunning()){
			start_ad.stop();
		}
		// Removing all pending messages keeps a queued refresh or load message from being handled
		// after the activity is gone.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// 4 is KeyEvent.KEYCODE_BACK: the back key finishes with the same exit animation as the
		// back icon and returns false without calling the superclass; other keys go to the
		// superclass.
		if (keyCode == 4) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
