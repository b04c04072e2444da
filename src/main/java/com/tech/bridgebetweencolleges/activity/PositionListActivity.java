/*
 * Shows job postings fetched page by page from the recruit endpoint and filters them with four
 * drop-down popups: category, area, salary and industry. A category group tap stores its id in
 * ids, which is sent as type. The other picks set tk, pos, sal or ind and then call
 * requestPositionListObject, which reloads page 1 into PositionListAdapter. Pull-down and
 * load-more go through loadData, whose parse methods pass row counts to a Handler that refreshes
 * the list and shows a toast. Selection indices live in static fields that some inner adapters
 * read for highlighting, and onDestroy resets them.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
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
import com.tech.bridgebetweencolleges.adapter.AllPositionAdapter;
import com.tech.bridgebetweencolleges.adapter.AllPositionExpandAdapter;
import com.tech.bridgebetweencolleges.domain.AllCourse;
import com.tech.bridgebetweencolleges.domain.Area;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.domain.Position;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnChildClickListener so that taps on subcategories in the category popup's expandable
 * list arrive at onChildClick.
 */
public class PositionListActivity extends Activity implements OnChildClickListener{
	
	/**
	 * Handler message codes. LOAD_DATA_FINISH follows a load-more parse and REFRESH_DATA_FINISH
	 * follows a pull-down parse. Both carry the list size before parsing in arg1 and after parsing
	 * in arg2.
	 */
	private static final int LOAD_DATA_FINISH = 1000999; // 上拉
	private static final int REFRESH_DATA_FINISH = 1111999; // 下拉刷新
	private ToastUtils toast;
	private TextView notv;
	private ImageView backiv,searchsiv;
	private ImageView startiv;
	private AnimationDrawable start_ad;
	private CustomListView listview;
	private PositionListAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Last page requested. Every full reload and every successful refresh set it to 1. Load-more
	 * advances it before sending and steps it back when that request fails, e.g. 2 → 3 → 2.
	 */
	private Integer page = 1;   // 页数标记（表示第一次加载）
	
	// ppw布局控件
	private RelativeLayout alllayout,arealayout,salarylayout,positionlayout;
	private ImageView alliv,areaiv,salaryiv,positioniv,layoutiv;
	private TextView alltv,areatv,salarytv,positiontv;
	
	// 职位类别ppw相关控件
	private ListView alllistview;
	private ExpandableListView allsonlistview;
	private TextView allnodatetv;
	/**
	 * Selection index for the category popup's group list; -1 means no group is chosen. Like the
	 * other static indices below, it is shared by every instance of this activity, which is why
	 * dismissPopupWindow and onDestroy reset it.
	 */
	public static int allpositionposition = -1;
	private PopupWindow allpositionpppw;
	/**
	 * allpositionlist holds the category groups and fatherlist the subcategory headers of the
	 * chosen group. mData holds the headers' child lists in the same order, so header i of the
	 * expandable list reads mData.get(i).
	 */
	private List<AllCourse>  allpositionlist,fatherlist,sonlist;
	/**
	 * Maps each header id to its child list. Every subcategory parse rebuilds it from scratch.
	 */
	private HashMap<String, List<AllCourse>> fathermap;
	private List<List<AllCourse>> mData;
	private AllPositionAdapter  allpositionadapter;
	private AllPositionExpandAdapter allpositionsonadapter;
	
	// 地区ppw相关控件
	private ListView arealistview;
	private GridView areagridview;
	private TextView nodatetv;
	private PopupWindow areappw;
	/**
	 * Starts at 0, not -1, because the area popup always opens on letter A, and AreaAdapter
	 * highlights the row at this index.
	 */
	public static int areaposition = 0;
	private AreaAdapter areaadapter;
	private AreaSonAdapter areasonadapter;
	/**
	 * arealist holds the letters A to Z. areasonlist holds the areas under the letter currently
	 * chosen, read from the asset file.
	 */
	private List<String> arealist;
	private List<Area> areasonlist;
	
	// 薪资要求ppw相关控件
	private ListView salarylistview;
	private PopupWindow salaryppw;
	/**
	 * Row index of the chosen salary. SalaryAdapter shows its tick and highlight colour on this
	 * row only; -1 means no row.
	 */
	public static int salarypositon = -1;
	private SalaryAdapter salaryadapter;
	private List<String> salarylist;
	
	// 职位ppw相关控件
	private GridView positiongridview;
	private PopupWindow positionppw;
	/**
	 * Set when an industry is tapped. Opening the popup, dismissPopupWindow and onDestroy put it
	 * back to -1.
	 */
	public static int positionposition = -1;
	private PositionAdapter positionadapter;
	private List<Position> positionlist;
	
	// 职位列表Handler信息
	private Message Msg;
	
	// 接受消息
	private String values,kw,ids;
	/**
	 * Index of the preselected group that getPositionList finds, or -1 when none matches.
	 */
	private int pp = 0;
	
	// 参数
	private String tk,ind,pos,sal;
	
	
	/**
	 * Reads the launch extras first, because initView labels the category tab from values and
	 * starts the first list request with ids and kw. The listeners are wired afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positionlist);
		
		// 参数赋值
		Intent intent = this.getIntent();
		// ids starts as the intent's type extra and later holds the chosen category group id.
		// values is only the tab label, and kw is sent unchanged with every list request.
		ids = intent.getStringExtra("type");
		values = intent.getStringExtra("values");
		kw = intent.getStringExtra("kw");
		
		initView();
		
		// 四个条件ppw监听
		alllayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showAllPositionWindow(arg0);
			}
		});
		
		arealayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAreaWindow(arg0);
			}
		});
		
		salarylayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSalaryWindow(arg0);
			}
		});
		
		positionlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPositionWindow(arg0);
			}
		});
		
		// 返回
		backiv = (ImageView) findViewById(R.id.activity_positionlist_backiv);
		backiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// Exit animation replaces the default transition; onKeyDown uses the same pair for
				// the back key.
				overridePendingTransition(0,R.anim.activity_right_open);
			}
		});
		
		// 搜索按钮
		searchsiv = (ImageView) findViewById(R.id.activity_positionlist_searchiv);
		searchsiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PositionListActivity.this, PositionFindActivity.class);
				startActivity(intent);
				// The search screen replaces this one instead of stacking on top of it.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(PositionListActivity.this,
								PositiondetailedActivity.class);
						// The list reports positions one higher than indices in adapter.list, so
						// position 1 opens row 0.
						intent.putExtra("jobid", adapter.list.get(arg2 - 1)
								.getId());
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);	
					}
				});
		
	}
	
	
	//////////////////////////////////////////////// 控件初始化    ///////////////////////////////////////////
	public void initView(){
		
		// Initialises the shared image loader held by BridgeApplication with default settings
		// before the adapter can ask for any logo. The options show the default position
		// background for a missing or failed URL and cache decoded RGB_565 bitmaps in memory and
		// on disk.
		toast = new ToastUtils(this);
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.position_default_bg)
				.showImageOnFail(R.drawable.position_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		listview = (CustomListView) findViewById(R.id.activity_positionlist_listview);
		notv = (TextView) findViewById(R.id.activity_positionlist_nodatetv);	
		startiv = (ImageView) findViewById(R.id.activity_positionlist_startiv);
		// The layout must give the spinner image an AnimationDrawable, or this cast throws.
		start_ad=(AnimationDrawable) startiv.getDrawable();
		adapter = new PositionListAdapter(this);
		listview.setAdapter(adapter);
		
		layoutiv = (ImageView) findViewById(R.id.activity_positionlist_midiv);
		
		alllayout = (RelativeLayout) findViewById(R.id.activity_positionlist_layout1);
		arealayout = (RelativeLayout) findViewById(R.id.activity_positionlist_layout2);
		salarylayout = (RelativeLayout) findViewById(R.id.activity_positionlist_layout3);
		positionlayout = (RelativeLayout) findViewById(R.id.activity_positionlist_layout4);
		
		alltv = (TextView) findViewById(R.id.activity_positionlist_conditiontv1);
		// A null, empty or literal "null" title falls back to 全部 (all).
		if(!"".equals(values) && !"null".equals(values) && values != null){
			alltv.setText(values);
		}else{
			alltv.setText("全部");
		}
		areatv = (TextView) findViewById(R.id.activity_positionlist_conditiontv2);
		salarytv = (TextView) findViewById(R.id.activity_positionlist_conditiontv3);
		positiontv = (TextView) findViewById(R.id.activity_positionlist_conditiontv4);
		
		alliv = (ImageView) findViewById(R.id.activity_positionlist_conditioniv1);
		areaiv = (ImageView) findViewById(R.id.activity_positionlist_conditioniv2);
		salaryiv = (ImageView) findViewById(R.id.activity_positionlist_conditioniv3);
		positioniv = (ImageView) findViewById(R.id.activity_positionlist_conditioniv4);
		
		allpositionlist = new ArrayList<AllCourse>();
		
		fatherlist = new ArrayList<AllCourse>();
		fathermap = new HashMap<String, List<AllCourse>>();
		sonlist = new ArrayList<AllCourse>();
		mData = new ArrayList<List<AllCourse>>();
		
		arealist = new ArrayList<String>();
		areasonlist = new ArrayList<Area>();
		
		salarylist = new ArrayList<String>();
		
		positionlist = new ArrayList<Position>();
		
		//初始化监听器
		initListView();
		
		// 切换自动加载状态
		listview.setAutoLoadMore(!listview.isAutoLoadMore());
		
		// Starts the first page-1 request for the filters passed in the intent.
		requestPositionListObject();
	}
	
	/**
	 * Reloads page 1 for the current filters while the loading animation plays, hiding both the
	 * list and the empty-state text. A response body goes to parsePositionListJson, which replaces
	 * every row. A network error or a missing body shows the failure text instead. Every filter
	 * popup calls this after setting its field.
	 */
	public void requestPositionListObject(){
		listview.setVisibility(View.GONE);
		notv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);  // 开始显示
		// A running animation is stopped before starting so that it restarts from its first frame.
		if(start_ad.isRunning())
		{
			start_ad.stop();
			start_ad.start();
		}
		else{
			start_ad.start();  // 开始动画
		}
		
		new Thread(){
			public void run() {
				// Resetting page here makes the next load-more ask for page 2 after any filter
				// change.
				page = 1;
				
				final String urlss = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
				RequestParams params = new RequestParams(urlss);
				// Filters start as null until a popup sets them. tk comes from a subcategory or
				// the all group, pos from an area cell, sal from a salary row index and ind from
				// an industry cell.
				params.addQueryStringParameter("tk", tk);
				params.addQueryStringParameter("pos", pos);
				params.addQueryStringParameter("sal", sal);
				params.addQueryStringParameter("ind", ind);
				params.addQueryStringParameter("type", ids);
				params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("kw", kw);
				x.http().get(params, new Callback.CommonCallback<String>() {
					// Kept per request, so an overlapping query cannot change them.
					private boolean failed = false;
					private String body = null;

					@Override
					public void onCancelled(CancelledException arg0) {}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						failed = true;
					}

					@Override
					public void onFinished() {
						// The decision waits for onFinished, which follows either onSuccess or
						// onError. A body with no error is parsed. Anything else, including a
						// cancelled request that left body null, shows the failure text.
						if (!failed && body != null) {
							parsePositionListJson(body);
						} else {
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							notv.setVisibility(View.VISIBLE);
							notv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						body = result;
					}
				});
				
			};
		}.start();
	}
	
	/**
	 * Clears the list, fills it from the main array and then picks one of three states. If error
	 * is false and rows exist, the list is shown. If error is false and there are no rows, the "no
	 * positions in this category" text appears. If error is true, the error text appears. Because
	 * error starts false, unparsable JSON counts as an empty result. A JSONException partway
	 * through keeps and shows the rows parsed before it.
	 */
	public void parsePositionListJson(String context){
		// removeAll with the list itself empties it.
		adapter.list.removeAll(adapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(error == false){
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					// Every field is read with getString, so a row that lacks any of these keys
					// throws and ends the loop at that row.
					JSONObject ob = (JSONObject) array.opt(i);
					Job job = new Job();
					job.setId(ob.getString("id"));
					job.setPosition_name(ob.getString("position_name"));
					job.setSlary(ob.getString("salary"));
					job.setArea(ob.getString("area_id"));
					job.setJob_type(ob.getString("position_type"));
					job.setCompany_name(ob.getString("company_name"));
					job.setExperience_require(ob.getString("experience"));
					job.setCompant_logo(ob.getString("logo"));
					job.setAdd_time(ob.getString("c_time"));
					adapter.list.add(job);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(error == false){
			if(adapter.list.size()>0){
				notv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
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
	
	
	//////////////////////////////////////////////  刷新与加载  ///////////////////////////////////////////
	private boolean hasError2 = false,hasError3 = false,hasError4 = false,hasError5 = false,hasError6 = false,hasError7 = false;
	/**
	 * Result slots shared by all requests of one kind: 2 is refresh, 3 load-more, 4 category
	 * groups, 5 subcategories, 6 salary and 7 industry. Each request resets its pair before
	 * sending. onError and onSuccess write the pair, and onFinished reads it back.
	 */
	private String lresult2 = null,lresult3 = null,lresult4 = null,lresult5 = null,lresult6 = null,lresult7 = null;
	
	/**
	 * Finishes the pull-down or load-more UI after a parse. It toasts the row count given by arg2
	 * minus arg1, notifies the adapter and releases the list's refresh or load state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int befores,afters,mms;
			switch (msg.what) {
			case REFRESH_DATA_FINISH: // 下拉刷新结束
				befores = msg.arg1;
				afters = msg.arg2;
				// mms is the count shown in the toast; 0 means the refresh produced no rows at
				// all.
				mms = afters-befores;
				if(mms==0){
					toast.showToast("没有新职位数据刷新出来哦！");
				}else{
					toast.showToast("成功为您刷新" + mms + "条职位数据！");
				}
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				break;
			case LOAD_DATA_FINISH: // 上拉加载更多
				int before = msg.arg1;
				int after = msg.arg2;
				// The difference is the number of rows appended. For example, 20 before and 30
				// after reports 10, and 0 shows the "nothing more loaded" toast.
				int mm = after-before;
				if(mm == 0){
					toast.showToast("没有新职位数据加载出来哦！");
				}else{
					toast.showToast("成功为您加载" + mm + "条职位数据！");
				}
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				break;
			}
		}
	};
	
	/**
	 * Pull-down maps to loadData(0) and load-more to loadData(1).
	 */
	private void initListView() {
		listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0);
			}
		});
		
		listview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
					loadData(1);
			}
		});
		
	}
	
	/**
	 * 0 is pull-down refresh and 1 is load-more. Any other value does nothing. A refresh asks for
	 * page 1 and replaces the list, putting page back to 1 when it succeeds; a load-more advances
	 * page before requesting and appends the parsed rows to the list.
	 */
	public void loadData(final int typesss){
		new Thread(){
	    	  public void run() {
	    		  switch (typesss) {
				case 0:  // 下拉刷新
					hasError2 = false;
					lresult2 = null;
					// Same endpoint and filters as requestPositionListObject, but always page 1,
					// and without the loading animation or the empty-state views.
					final String urlss = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("tk", tk);
					params.addQueryStringParameter("pos", pos);
					params.addQueryStringParameter("sal", sal);
					params.addQueryStringParameter("ind", ind);
					params.addQueryStringParameter("type", ids);
					params.addQueryStringParameter("page", "1");
					params.addQueryStringParameter("kw", kw);
					x.http().get(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException arg0) {}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError2 = true;
						}

						@Override
						public void onFinished() {
							if (!hasError2 && lresult2 != null) {
								// page returns to 1 only on success, so a failed refresh leaves
								// the load-more position where it was.
								page = 1;
								parsePushJson(lresult2);
							} else {
								listview.onRefreshComplete();
								toast.showToast(StringUtils
										.getFailureString());
							}
						}

						@Override
						public void onSuccess(String result) {
							lresult2 = result;
						}
					});
					break;
				case 1: // 上拉加载更多
					// The page is advanced before building the query so that the request carries
					// the next number. The failure branch below undoes this step.
					page = page + 1;
					hasError3 = false;
					lresult3 = null;
					final String urlsss = Bridge_URL.BASE_URL+"NewVerRecruit/checkRecruit.json";
					RequestParams params1 = new RequestParams(urlsss);
					params1.addQueryStringParameter("tk", tk);
					params1.addQueryStringParameter("pos", pos);
					params1.addQueryStringParameter("sal", sal);
					params1.addQueryStringParameter("ind", ind);
					params1.addQueryStringParameter("type", ids);
					params1.addQueryStringParameter("page", page.toString());
					params1.addQueryStringParameter("kw", kw);
					x.http().get(params1, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException arg0) {}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError3 = true;
						}

						@Override
						public void onFinished() {
							if (!hasError3 && lresult3 != null) {
								// A response whose error flag is true still goes through
								// parseLoadJson. It appends nothing and reports 0 new rows, while
								// page stays advanced.
								parseLoadJson(lresult3);
							} else {
								// the page was not loaded: ask for it again next time
								page = page - 1;
								listview.onLoadMoreComplete();
								toast.showToast(StringUtils.getFailureString());
							}
						}

						@Override
						public void onSuccess(String result) {
							lresult3 = result;
						}
					});
					break;

				default:
					break;
				}
	    	  }
	    }.start();
	}
	
	
	/**
	 * Replaces the rows with those of page 1, then reports the before/after sizes to the handler.
	 * The handler is the one that calls notifyDataSetChanged.
	 */
	private void parsePushJson(String content) {
		adapter.list.clear();
		// Read after the clear, so before is always 0. A refresh that returns 10 rows therefore
		// toasts 10, whether or not those rows were already shown.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job job = new Job();
					job.setId(ob.getString("id"));
					job.setPosition_name(ob.getString("position_name"));
					job.setSlary(ob.getString("salary"));
					job.setArea(ob.getString("area_id"));
					job.setJob_type(ob.getString("position_type"));
					job.setCompany_name(ob.getString("company_name"));
					job.setExperience_require(ob.getString("experience"));
					job.setCompant_logo(ob.getString("logo"));
					job.setAdd_time(ob.getString("c_time"));
					adapter.list.add(job);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		// A fresh Message from the pool is used for every send, even though the field that holds
		// it is reused.
		Msg = Message.obtain();
		Msg.what = REFRESH_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		// The rows are already in adapter.list at this point. The list is redrawn only when the
		// handler processes this message and calls notifyDataSetChanged.
		handler.sendMessage(Msg);
	}
	
	/**
	 * Appends the main rows of the next page after the current ones without clearing, then reports
	 * both sizes so the handler can count the new rows. A JSON error keeps any rows parsed before
	 * it and counts them.
	 */
	private void parseLoadJson(String content) {
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (error == false) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job job = new Job();
					job.setId(ob.getString("id"));
					job.setPosition_name(ob.getString("position_name"));
					job.setSlary(ob.getString("salary"));
					job.setArea(ob.getString("area_id"));
					job.setJob_type(ob.getString("position_type"));
					job.setCompany_name(ob.getString("company_name"));
					job.setExperience_require(ob.getString("experience"));
					job.setCompant_logo(ob.getString("logo"));
					job.setAdd_time(ob.getString("c_time"));
					adapter.list.add(job);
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
	
	
	//////////////////////////////////////////// 职位类别PPW  /////////////////////////////////////////////
	private void showAllPositionWindow(View parent) {
		// Opens the category popup, building its views on first use and reusing them afterwards.
		// Each opening clears the group highlight, turns the tab arrow up and requests the groups
		// again. A group tap either resets to all categories or loads that group's subcategories,
		// and subcategory taps reach onChildClick.
		allpositionposition = -1;
		alliv.setBackgroundResource(R.drawable.ppw_up);
		if (allpositionpppw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.allpositionppw, null);
			alllistview = (ListView) view.findViewById(R.id.allpositionppw_listview);
			allsonlistview = (ExpandableListView) view.findViewById(R.id.allpositionppw_typelistview);
			allnodatetv = (TextView) view.findViewById(R.id.allpositionppw_typenodatetv);
			allnodatetv.setVisibility(View.GONE);
			allsonlistview.setOnChildClickListener(this);
			allsonlistview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
			allsonlistview.setGroupIndicator(null);
			allpositionpppw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			// On reopening, the subcategory list is made visible again in case the last load hid
			// it behind the no-data text.
			allsonlistview.setVisibility(View.VISIBLE);
			allnodatetv.setVisibility(View.GONE);
		}
		requestAllPositionObject();
		
		allpositionpppw.setFocusable(true);
		allpositionpppw.setOutsideTouchable(true);
		// An empty background drawable lets this focusable, outside-touchable popup close when the
		// user taps outside it.
		allpositionpppw.setBackgroundDrawable(new BitmapDrawable());
		allpositionpppw.showAsDropDown(layoutiv, 0, 0);
		
		// The listener is set again on every opening and replaces the previous one.
		alllistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Either the id -1 or the label 全部 marks the "all" group.
				boolean b1 = "-1".equals(allpositionlist.get(arg2).getId());
				boolean b2 = "全部".equals(allpositionlist.get(arg2).getGroup_name());
				if(b1 ==true || b2 == true){
					alltv.setText("全部");
					// tk takes the all group's id and ids is cleared, so the reload drops the
					// group filter.
					tk = allpositionlist.get(arg2).getId();
					ids = null;
					requestPositionListObject();
					dismissPopupWindow();
				}else{
					alltv.setText(allpositionlist.get(arg2).getGroup_name());
					// Choosing a group only records it in ids and loads its subcategories. The job
					// list reloads once a subcategory is tapped, and that request sends ids as
					// type.
					ids = allpositionlist.get(arg2).getId();
					allpositionposition = arg2;
					allpositionadapter.notifyDataSetChanged();
					requestAllPositionSonObject(allpositionlist.get(arg2).getId());
				}
			}
		});
	}
	
	/**
	 * Fetches the category groups from the filter endpoint with no parameters and passes the body
	 * to parseAllPositionJson. On failure it only shows a toast.
	 */
	public void requestAllPositionObject(){
		new Thread(){
			public void run() {
				hasError4 = false;
				lresult4 = null;
				final String urlss = Bridge_URL.BASE_URL+"NewVerCourse/assortFilter.json";
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError4 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError4 && lresult4 != null) {
							parseAllPositionJson(lresult4);
						} else {
							toast.showToast(StringUtils
									.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult4 = result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * Rebuilds the group list from gtype and attaches a new adapter. If ids already names a group,
	 * either from the intent or an earlier pick, that group is highlighted and its subcategories
	 * are loaded. As a result, reopening the popup shows the current choice. If no group is
	 * parsed, no adapter is set.
	 */
	private void parseAllPositionJson(String context){
		allpositionlist.removeAll(allpositionlist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(error == false){
				JSONArray array = object.getJSONArray("gtype");
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse ac = new AllCourse();
					ac.setId(ob.getString("id"));
					ac.setGroup_name(ob.getString("group_name"));
					allpositionlist.add(ac);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(allpositionlist.size() > 0 ){
			allpositionadapter = new AllPositionAdapter(this, allpositionlist);
			alllistview.setAdapter(allpositionadapter);
			
			// null, empty and the text "null" all count as no group.
			boolean b1 = "".equals(ids) || "null".equals(ids) || ids == null ? true : false;
			boolean b2 = "-1".equals(ids);
			if(b1 == false  && b2 == false){
				// getPositionList returns -1 when ids matches no group, so no row is highlighted.
				// The subcategory request still runs with that id.
				pp = getPositionList(ids);
				requestAllPositionSonObject(ids);
				allpositionposition = pp;
				allpositionadapter.notifyDataSetChanged();
			}	
		}	
	}
	
	/**
	 * Returns the index of the first group whose id equals ids. When none matches it returns -1, so
	 * no row is highlighted.
	 */
	public int getPositionList(String ids){
		int pp = -1;
		if(allpositionlist.size() > 0 ){
			for(int i=0;i<allpositionlist.size();i++){
				// Calls equals on ids, so ids must not be null; parseAllPositionJson checks this
				// before calling.
				if(ids.equals(allpositionlist.get(i).getId())){
					pp = i;
					return pp;
				}
			}
		}
		return pp;
	}
	
	/**
	 * Requests the subcategories of one group from the same filter endpoint, passing the group id
	 * as pid.
	 */
	private void requestAllPositionSonObject(String id){
		new Thread(){
			public void run() {
				hasError5 = false;
				lresult5 = null;
				final String urlss = Bridge_URL.BASE_URL+"NewVerCourse/assortFilter.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("pid", id);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError5 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError5 && lresult5 != null) {
							parseAllPositionSonJson(lresult5);
						} else {
							toast.showToast(StringUtils
									.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult5 = result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * Parses a two-level answer. ctype lists the subcategory headers, and ckey maps each header id
	 * to an array of id and title entries that become that header's children. mData is filled in
	 * fatherlist order, so the expandable adapter's group i gets the children in mData.get(i). If
	 * there are no headers, the list is hidden and the no-data text is shown.
	 */
	private void parseAllPositionSonJson(String context){
		fatherlist.removeAll(fatherlist);
		sonlist.removeAll(sonlist);
		mData.removeAll(mData);
		// A new map replaces the old one instead of clearing it.
		fathermap = new HashMap<String, List<AllCourse>>();
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(error == false){
				JSONArray array = object.getJSONArray("ctype");
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse ac = new AllCourse();
					ac.setId(ob.getString("id"));
					ac.setCareer_name(ob.getString("career_name"));
					ac.setParent_id(ob.getString("parent_id"));
					ac.setKeywords(ob.getString("keywords"));
					fatherlist.add(ac);
				}
				// ckey is read only when error is false. If it is missing, a JSONException ends
				// the parse with the headers already collected.
				JSONObject oo = object.getJSONObject("ckey");
				if(fatherlist.size() > 0){
					for(int i=0;i<fatherlist.size();i++){
						String ids = fatherlist.get(i).getId();
						JSONArray arrayss = (JSONArray) oo.opt(ids);
						List<AllCourse> listss = new ArrayList<AllCourse>();
						for(int j=0;j<arrayss.length();j++){
							JSONObject obs = (JSONObject) arrayss.opt(j);
							AllCourse ac = new AllCourse();
							ac.setId(obs.getString("id"));
							// The child's title is stored as its group name, which onChildClick
							// later shows on the category tab.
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
		
		if(fatherlist.size()>0){
			allsonlistview.setVisibility(View.VISIBLE);
			allnodatetv.setVisibility(View.GONE);
			for(int i=0;i<fatherlist.size();i++){
				sonlist = fathermap.get(fatherlist.get(i).getId());
				mData.add(sonlist);
			}
			allpositionsonadapter = new AllPositionExpandAdapter(this, fatherlist, mData);
			allsonlistview.setAdapter(allpositionsonadapter);
		}else{
			allsonlistview.setVisibility(View.GONE);
			allnodatetv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses the tapped child's id as tk and its title as the tab label, then reloads page 1 and
	 * closes the popups. Returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		AllCourse ac =  allpositionsonadapter.getChild(groupPosition,childPosition);
		String values = ac.getGroup_name();
		String tks = ac.getId();
		alltv.setText(values);
		tk = tks;
		requestPositionListObject();
		dismissPopupWindow();
		return true;
	}
	
	////////////////////////////////////////////// 地区 ////////////////////////////////////////////////
	private void showAreaWindow(View parent) {
		// Opens the area popup, with the A to Z letter list beside a grid of areas for the chosen
		// letter. Each opening resets the highlight to A and loads the "a" group from the asset.
		// The grid therefore starts at A whichever letter was picked before.
		areaposition = 0;
		areaiv.setBackgroundResource(R.drawable.ppw_up);
		if (areappw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.areappw, null);
			arealistview = (ListView) view.findViewById(R.id.areappw_listview);
			
			areagridview = (GridView) view.findViewById(R.id.areappw_gridview);
			nodatetv = (TextView) view.findViewById(R.id.allcourseppw_typenodatetv);
			nodatetv.setVisibility(View.GONE);
			areappw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			nodatetv.setVisibility(View.GONE);
		}
		requestAreaObject();
		// Keys in newarea.json are lowercase letters, hence "a" here and toLowerCase on letter
		// taps.
		requestAreaSonObject("a");
		
		areappw.setFocusable(true);
		areappw.setOutsideTouchable(true);
		areappw.setBackgroundDrawable(new BitmapDrawable());
		areappw.showAsDropDown(layoutiv, 0, 0);
		
		arealistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				areaposition = position;
				areaadapter.notifyDataSetChanged();
				// For example, tapping K loads the areas under key "k".
				String ss = arealist.get(position).toLowerCase();
				requestAreaSonObject(ss);
			}
		});
		
		
		
	}
	
	/**
	 * Fills the 26 letter rows locally with no network call and attaches a fresh AreaAdapter,
	 * which highlights the row at areaposition.
	 */
	public void requestAreaObject(){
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
		areaadapter = new AreaAdapter(this, arealist);
		arealistview.setAdapter(areaadapter);
	}
	
	/**
	 * Reads the whole newarea.json asset into memory on the calling thread and parses the group
	 * for keys. The list is cleared first. An IOException skips parsing, and the stream is closed
	 * on every path.
	 */
	public void requestAreaSonObject(String keys){
		areasonlist.removeAll(areasonlist);
		AssetManager assets = this.getAssets();
		InputStream open = null;
		String result = "";
		try {
			open = assets.open("newarea.json");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] sBuffer = new byte[1024];
			int readBytes = 0;
			while ((readBytes = open.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			// Decoded with the platform's default charset.
			result = new String(content.toByteArray());
			parseAreaSonJson(result,keys);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (open != null) {
				try {
					open.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A letter with no key in the file throws, which leaves the list empty, so the no-data text
	 * appears instead of the grid.
	 */
	private void parseAreaSonJson(String content,String keys){
		try {
			JSONObject object = new JSONObject(content);
			JSONArray array = object.getJSONArray(keys);
			for(int i=0;i<array.length();i++){
				JSONObject ob = (JSONObject) array.opt(i);
				Area a = new Area();
				a.setIds(ob.getString("id"));
				a.setName(ob.getString("area_name"));
				areasonlist.add(a);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(areasonlist.size()>0){
			areagridview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			areasonadapter = new AreaSonAdapter(this, areasonlist);
			areagridview.setAdapter(areasonadapter);
		}else{
			areagridview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
		}
		
		// A grid tap sets pos to the area id, labels the tab and reloads page 1. This listener is
		// attached again on every parse.
		areagridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				areatv.setText(areasonlist.get(position).getName());
				pos = areasonlist.get(position).getIds();
				requestPositionListObject();
				dismissPopupWindow();
			}
		});	
	}
	
	
	//////////////////////////////////////////// 薪资 ///////////////////////////////////////////////
	private void showSalaryWindow(View parent) {
		// Opens the salary popup, reusing its views after the first time, and fetches the salary
		// labels again on every opening. A row tap shows that row's label on the tab, sends the
		// row's index as sal and reloads page 1.
		salarypositon = -1;
		salaryiv.setBackgroundResource(R.drawable.ppw_up);
		if (salaryppw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.salaryppw, null);
			salarylistview = (ListView) view.findViewById(R.id.salaryppw_listview);
			salaryppw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		requestSalaryObject();
		
		salaryppw.setFocusable(true);
		salaryppw.setOutsideTouchable(true);
		salaryppw.setBackgroundDrawable(new BitmapDrawable());
		salaryppw.showAsDropDown(layoutiv, 0, 0);
		
		salarylistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				salarytv.setText(salaryadapter.list.get(arg2));
				salarypositon = arg2;
				salaryadapter.notifyDataSetChanged();
				// sal is the row index, not a key from the response. Row 0 sends 0 although its
				// label came from key -1, while rows 1 to 10 send the same number as their key.
				sal = String.valueOf(arg2);
				requestPositionListObject();
				dismissPopupWindow();
			}
		});
	}
	
	/**
	 * Fetches the salary labels from salaryFilt.json. On failure it toasts and sets no new
	 * adapter.
	 */
	public void requestSalaryObject(){
		new Thread(){
			public void run() {
				hasError6 = false;
				lresult6 = null;
				final String urlss = Bridge_URL.BASE_URL+"NewVerRecruit/salaryFilt.json";
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError6 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError6 && lresult6 != null) {
							parseSalaryjson(lresult6);
						} else {
							toast.showToast(StringUtils
									.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult6 = result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * Reads the main object by eleven fixed keys, -1 and then 1 to 10, so the labels appear in
	 * that order. A missing key throws and keeps only the labels before it; for example, if keys
	 * -1, 1 and 2 exist and 3 does not, three rows result. If nothing is parsed, no new adapter is
	 * attached.
	 */
	public void parseSalaryjson(String context){
		salarylist.removeAll(salarylist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(error == false){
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

		if(salarylist.size()>0){
			salaryadapter = new SalaryAdapter(this, salarylist);
			salarylistview.setAdapter(salaryadapter);
		}
	}
	
	
	/////////////////////////////////////////////// 职位 //////////////////////////////////////////////////////
	private void showPositionWindow(View parent) {
		// Opens the industry popup, reusing its views after the first time. A cell tap sets ind to
		// the industry id, labels the tab with its name and reloads page 1.
		positionposition = -1;
		positioniv.setBackgroundResource(R.drawable.ppw_up);
		if (positionppw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.positionppw, null);
			positiongridview = (GridView) view.findViewById(R.id.positionppw_gridview);
			positionppw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		requestPositionObject();
		
		positionppw.setFocusable(true);
		positionppw.setOutsideTouchable(true);
		positionppw.setBackgroundDrawable(new BitmapDrawable());
		positionppw.showAsDropDown(layoutiv, 0, 0);
		
		positiongridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				positiontv.setText(positionadapter.list.get(position).getCareer_name());
				positionposition = position;
				positionadapter.notifyDataSetChanged();
				ind = positionadapter.list.get(position).getId();
				requestPositionListObject();
				dismissPopupWindow();
			}
		});
	}
	
	/**
	 * Fetches the industries from industryFilt.json. On failure it toasts and sets no new adapter.
	 */
	public void requestPositionObject(){
		new Thread(){
			public void run() {
				hasError7 = false;
				lresult7 = null;
				final String urlss = Bridge_URL.BASE_URL+"NewVerRecruit/industryFilt.json";
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError7 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError7 && lresult7 != null) {
							parsePositionjson(lresult7);
						} else {
							toast.showToast(StringUtils
									.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult7 = result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * Builds Position items from main, storing industry_name as the career name that the grid and
	 * the tab display. A JSON error keeps the entries parsed before it. If there are none, no
	 * adapter is set.
	 */
	public void parsePositionjson(String context){
		positionlist.removeAll(positionlist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if(error == false){
				JSONArray array = object.getJSONArray("main");
				for(int i=0;i<array.length();i++){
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
		
		if(positionlist.size() >0){
			positionadapter = new PositionAdapter(this, positionlist);
			positiongridview.setAdapter(positionadapter);
		}
	}
	
	
	///////////////////////////////// Adapter  /////////////////////////////////////////////////////////
	public class PositionListAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Rows of the job list. The adapter creates this list, but the activity's parse methods
		 * clear and fill it directly, and they must finish before notifyDataSetChanged runs.
		 */
		private List<Job> list;
		/**
		 * One listener per adapter, so its fade-in record covers every row the adapter shows.
		 */
		private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
		public PositionListAdapter(Context context) {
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
			// Rows are recycled: a view is inflated only when none is offered, and its holder is
			// kept in the view's tag.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.recommendposition_listviewitem, null);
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
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String path = list.get(position).getCompant_logo();
			boolean paths = "".equals(path)||"null".equals(path)|| path == null ? true : false;
			// For a null, empty or "null" logo, any load still bound to the recycled image view is
			// cancelled so that a late bitmap for an earlier row cannot land here. The default
			// background is shown instead.
			if(paths){
				BridgeApplication.imageLoader.cancelDisplayTask(vh.logoiv);
				vh.logoiv.setImageDrawable(null);
				vh.logoiv.setBackgroundResource(R.drawable.position_default_bg);
			}else{
				BridgeApplication.imageLoader.displayImage(path,vh.logoiv, options, animateFirstListener);
			}
			vh.positiontv.setText(list.get(position).getPosition_name());
			vh.companytv.setText(list.get(position).getCompany_name());
			vh.salarytv.setText(list.get(position).getSlary());
			vh.areatv.setText(list.get(position).getArea());
			
			String experience = list.get(position).getExperience_require();
			// A null, empty or "null" experience shows 工作经验无要求 (no experience required).
			boolean done =  "".equals(experience)||"null".equals(experience)|| experience == null ? true : false;
			if(done){
				vh.experiencetv.setText("工作经验无要求");
			}else{
				vh.experiencetv.setText(experience);
			}
			// Only the exact type 全职 (full-time) gets the full-time badge; every other value gets
			// the other badge.
			if("全职".equals(list.get(position).getJob_type())){
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
			}else{
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
			}
			vh.typetv.setText(list.get(position).getJob_type());
			vh.timetv.setText(list.get(position).getAdd_time());
			
			return convertView;
		}
	}
	
	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		private ImageView logoiv;
		private TextView positiontv,companytv,salarytv,areatv,experiencetv,typetv,timetv;
	}
	
	/**
	 * Fades a logo in over 500 ms the first time its URL finishes loading; later displays of the
	 * same URL appear without the fade. displayedImages is a synchronized list that only grows for
	 * as long as the adapter lives.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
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
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// On failure the default position background is set behind the image view.
			imageView.setBackgroundResource(R.drawable.position_default_bg);
		}
	}
	
	
/////////////////////////////////////////////////////////////////////////////////////////////////
	// 地区  Adapter
	public class AreaAdapter extends BaseAdapter{
		/**
		 * Letter rows for the area popup. The row at areaposition gets the pressed colour and
		 * every other row the default colour. A tap updates areaposition and then calls
		 * notifyDataSetChanged to repaint.
		 */
		private Context context;
		private List<String> list;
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
				convertView = View.inflate(context, R.layout.areappw_listviewitem,null);
				vh = new AreaViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.areappw_listviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (AreaViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position));
			// Compared on every bind, so a recycled row always loses a highlight it had for
			// another letter.
			if(areaposition == position){
				vh.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_p));
			}else{
				vh.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_d));
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the letter row's title view.
	 */
	public static class AreaViewHolder {
		private TextView title;
	}
	
	/**
	 * Plain grid of area names with no selection state; taps are handled by the listener set in
	 * parseAreaSonJson.
	 */
	public class AreaSonAdapter extends BaseAdapter{
		private Context context;
		private List<Area> list;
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
				convertView = View.inflate(context, R.layout.areappw_gridviewitem,null);
				vh = new AreaSonViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.areappw_gridviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (AreaSonViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position).getName());
			return convertView;
		}
	}
	
	/**
	 * Caches the area cell's title view.
	 */
	public static class AreaSonViewHolder {
		private TextView title;
	}
	
	
////////////////////////////////////////////////////////////////////////////////////////////
		// 薪资要求  Adapter
	public class SalaryAdapter extends BaseAdapter{
		
		private Context context;
		private List<String> list;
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
		/**
		 * Shows the tick icon and the highlight colour only on the row at salarypositon. Every
		 * other row hides the tick and uses the default colour, which also clears recycled rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SalaryViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.salaryppw_listviewitem,null);
				vh = new SalaryViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.salaryppw_listviewitem_titletv);
				vh.iv = (ImageView) convertView.findViewById(R.id.salaryppw_listviewitem_titleiv);
				convertView.setTag(vh);
			}else{
				vh = (SalaryViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position));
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
	
	/**
	 * Caches the salary row's label and tick views.
	 */
	public static class SalaryViewHolder{
		private TextView title;
		private ImageView iv;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 职位  Adapter
	public class PositionAdapter extends BaseAdapter{
		/**
		 * Plain grid of industry names. It draws no selection state of its own.
		 */
		private Context context;
		private List<Position> list;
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
				convertView = View.inflate(context, R.layout.positionppw_gridviewitem,null);
				vh = new PositionViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.positionppw_gridviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh = (PositionViewHolder) convertView.getTag();
			}
			vh.title.setText(list.get(position).getCareer_name());
			return convertView;
		}	
	}
	
	/**
	 * Caches the industry cell's title view.
	 */
	public static class PositionViewHolder {
		private TextView title;
	}
	
////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The activity window regains focus after a focusable popup closes, including by an
		// outside tap. At that point, every tab whose popup has been created turns its arrow back
		// down.
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(allpositionpppw != null){
				alliv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(areappw != null){
				areaiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(salaryppw != null){
				salaryiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if(positionppw != null){
				positioniv.setBackgroundResource(R.drawable.ppw_down);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below for session analytics.
		MobclickAgent.onResume(this);
		// All four arrows point down whenever the screen returns to the foreground.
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
	
	
	/**
	 * Closes every popup created so far and resets its selection index and arrow, so a pick in one
	 * popup closes all of them.
	 */
	public void dismissPopupWindow(){
		if(allpositionpppw!= null){
			allpositionposition = -1;
			allpositionpppw.dismiss();
			alliv.setBackgroundResource(R.drawable.ppw_down);
		}
		if(areappw != null){
			areaposition = 0;
			areappw.dismiss();
			areaiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if(salaryppw != null){
			salarypositon = -1;
			salaryppw.dismiss();
			salaryiv.setBackgroundResource(R.drawable.ppw_down);
		}
		if(positionppw != null){
			positionposition = -1;
			positionppw.dismiss();
			positioniv.setBackgroundResource(R.drawable.ppw_down);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The indices are static and would otherwise carry over to the next instance of this
		// screen.
		allpositionposition = -1;
		areaposition = 0;
		salarypositon = -1;
		positionposition = -1;
		dismissPopupWindow();
		if(start_ad.isRunning())
		{
			start_ad.stop();
		}
		if(handler !=null){
			// Drops queued refresh and load-more messages so that the handler does not touch this
			// activity's views after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen with the same exit animation as the back icon and returns
		// false. Any other key goes to the default handling.
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	


}
