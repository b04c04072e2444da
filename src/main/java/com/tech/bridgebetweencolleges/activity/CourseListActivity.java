/*
 * Shows two lists of course rows, favourites and orders, for the uid from
 * BridgeApplication.getKey(), filtered by the course type in the type field (video, train or
 * live). A full request for either list starts a thread that asks a JSON endpoint for page 1 and
 * parses the reply into CourseLove rows. It then switches that list's layout between a spinner,
 * the list and a message. Pull-down and load-more on each list fetch page 1 again or the next page
 * and pass the row counts to a Handler, which notifies the adapter and ends the list's indicator.
 * Both list views share one adapter, one row list, one page counter and the uid and type fields,
 * so the last request to finish decides the rows either view shows.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.tech.bridgebetweencolleges.domain.CourseLove;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The two condition tabs (lovetv, ordertv) and the three type tabs all route their clicks through
 * onClick. The whitch and type fields record which request a type click repeats.
 */
public class CourseListActivity extends Activity implements OnClickListener{

	private ImageView backiv;
	//按收藏，按订单的条件筛选文字、视频、离线、直播
	private TextView lovetv,ordertv,typetv1,typetv2,typetv3,lovenodatetv,ordernodatetv;
	//显示按收藏、按订单搜索结果的listview
	private CustomListView lovelistview, orderlistview;
	//按收藏，按订单的布局
	private RelativeLayout lovelayout,orderlayout;
	//数据适配器
	private CourseAdapter adapter;
	//Toast
	private ToastUtils toast;
	//当前页page值
	private Integer page=1;
	//初始条件类型，默认为视频
	private String type="video";
	//初始时条件筛选，默认按我的收藏筛选，"1"为收藏，"2"为订单
	private String whitch="1", uid;
	//异步任务handler请求
	private static final int REFRESH_DATA_FINISH=1111, LOAD_DATA_FINISH=1000;
	/**
	 * Message codes for the orders handler (handlers). They are kept apart from the favourites
	 * codes above, but each handler only reads its own two.
	 */
	private static final int REFRESH_DATA_FINISHS=111111, LOAD_DATA_FINISHS=100000;
	/**
	 * Msg carries favourites results to handler and MsgS carries order results to handlers. Each
	 * parse takes a fresh pooled Message before filling arg1 (row count before) and arg2 (row
	 * count after).
	 */
	private Message Msg, MsgS;
	//用于异步任务中出现异常而区分界面出现其他提示的字符串
	private boolean hasError1=false, hasError2=false, hasError3=false;
	/**
	 * Error flags for the order requests: 4 for the full request, 5 for pull-down and 6 for
	 * load-more. The favourites requests use 1 to 3 in the same order. Each is cleared before its
	 * request and set in onError.
	 */
	private boolean hasError4=false, hasError5=false, hasError6=false;
	/**
	 * Last reply body of each favourites request, set in onSuccess and read in onFinished. Indices
	 * match the hasError flags.
	 */
	private String lresult1=null, lresult2=null, lresult3=null; 
	/**
	 * Last reply body of each order request, indexed like hasError4 to hasError6.
	 */
	private String lresult4=null, lresult5=null, lresult6=null;
	/**
	 * Spinner images shown while a full request for the matching list is in flight.
	 */
	private ImageView lovestartiv, orderstartiv;
	/**
	 * Frame animations taken from the spinner images' drawables in initView. The layout must give
	 * those images an AnimationDrawable or the cast fails.
	 */
	private AnimationDrawable lovestart_ad, orderstart_ad;
	/**
	 * Display options built once in initView and passed to every image load in
	 * CourseAdapter.getView.
	 */
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// initView must run before the click listeners below are set, because it finds both list
		// views. It also starts the first favourites request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		
		initView();

		/**
		 * 按收藏,视频列表项点击事件
		 */
		lovelistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(CourseListActivity.this, VideosActivity.class);
				// The click position is one ahead of the adapter index, so position 1 reads row 0.
				// The album id and type of that row go to VideosActivity.
				intent.putExtra("albumId", adapter.list.get(position-1).getId());
				intent.putExtra("type", adapter.list.get(position-1).getType());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		/**
		 * 按订单,视频列表项点击事件
		 */
		orderlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The order list is bound to the same adapter, so the row read here comes from the
				// same list as the favourites click.
				Intent intent=new Intent(CourseListActivity.this, VideosActivity.class);
				intent.putExtra("albumId", adapter.list.get(position-1).getId());
				intent.putExtra("type", adapter.list.get(position-1).getType());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				
			}
		});
	}
	
	/**
	 * 初始化各类控件
	 */
	public void initView(){
		// 初始化UIL
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// The shared loader from BridgeApplication is initialised with a default configuration
		// each time this activity builds its views.
		BridgeApplication.imageLoader.init(configuration);
		// Empty or failed image URIs show the default course background. RGB_565 stores two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.video_default_bg)
			.showImageOnFail(R.drawable.video_default_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// 创建吐司
		toast=new ToastUtils(this);
		
		// Back arrow; onClick finishes the activity with a slide-out animation.
		backiv=(ImageView) findViewById(R.id.activity_courselist_backiv);
		backiv.setOnClickListener(this);
		/**
		 * 按收藏,视频搜索结果对象列表
		 */
		adapter=new CourseAdapter(this);
		// The adapter is created before either list view is found so both can be bound to it
		// below.
		lovelayout=(RelativeLayout) findViewById(R.id.activity_courselist_lovelayout);
		lovetv=(TextView) findViewById(R.id.activity_courselist_conditiontv1);
		lovetv.setOnClickListener(this);
		lovelistview=(CustomListView) findViewById(R.id.activity_courselist_lovelistview);
		lovenodatetv=(TextView) findViewById(R.id.activity_courselist_lovenodatetv);
		lovestartiv=(ImageView) findViewById(R.id.activity_courselist_lovestartiv);
		// Taken after the image is found so requestLoveObject can start and stop the frames.
		lovestart_ad=(AnimationDrawable) lovestartiv.getDrawable();
		// Both list views get this one adapter, so any change to adapter.list shows in both.
		lovelistview.setAdapter(adapter);
		/**
		 * 按订单,视频搜索结果对象列表
		 */
		orderlayout=(RelativeLayout) findViewById(R.id.activity_courselist_orderlayout);
		ordertv=(TextView) findViewById(R.id.activity_courselist_conditiontv2);
		ordertv.setOnClickListener(this);
		orderlistview=(CustomListView) findViewById(R.id.activity_courselist_orderlistview);
		ordernodatetv=(TextView) findViewById(R.id.activity_courselist_ordernodatetv);
		orderstartiv=(ImageView) findViewById(R.id.activity_courselist_orderstartiv);
		// Same cast as for the favourites spinner; used by requestOrderObject.
		orderstart_ad=(AnimationDrawable) orderstartiv.getDrawable();
		orderlistview.setAdapter(adapter);
		
		// The three type tabs; each sets type and repeats the request for the condition in whitch.
		typetv1=(TextView) findViewById(R.id.activity_courselist_videotvsss);
		typetv2=(TextView) findViewById(R.id.activity_courselist_offlinetvsss);
		typetv3=(TextView) findViewById(R.id.activity_courselist_livetvsss);
		typetv1.setOnClickListener(this);
		typetv2.setOnClickListener(this);
		typetv3.setOnClickListener(this);
		
		// 初始化
		initLoveListView();
		// Flips the list's current auto-load-more setting rather than setting a fixed value.
		lovelistview.setAutoLoadMore(!lovelistview.isAutoLoadMore());
		// 开启异步线程，得到按收藏、视频数据
		requestLoveObject();
		
		// 初始化
		initOrderListView();
		// Same flip as for the favourites list; the conditional expression gives the same result
		// as a plain negation.
		orderlistview.setAutoLoadMore(!orderlistview.isAutoLoadMore()?true:false);
	}
	/**
	 * 开启异步线程，得到按收藏、视频数据
	 */
	public void requestLoveObject(){
		// Shows the favourites layout with only the spinner visible until the reply is handled.
		lovelayout.setVisibility(View.VISIBLE);
		orderlayout.setVisibility(View.GONE);
		lovelistview.setVisibility(View.GONE);
		lovenodatetv.setVisibility(View.GONE);
		lovestartiv.setVisibility(View.VISIBLE);
		// A running animation is stopped first so start() plays it again from its first frame.
		if(lovestart_ad.isRunning()){
			lovestart_ad.stop();
			lovestart_ad.start();
		}else{
			lovestart_ad.start();
		}
		// The thread only builds and sends the request; x.http().get is asynchronous, and the
		// reply is handled in the callback.
		new Thread(){
			public void run() {
				// page is shared by the favourites and order lists. Each full request and each
				// pull-down starts again at 1, and each load-more adds one before asking. Example:
				// the first load asks for page 1, a load-more then asks for page 2, and a pull-down
				// after it asks for page 1 again.
				page = 1;
				// uid is stored in a field and reused, without being read again, by pull-down,
				// load-more and every order request. This is why the first favourites request has
				// to run before those.
				uid= BridgeApplication.getKey();
				// Cleared so an error from an earlier full request does not hide this reply.
				hasError1=false;
				String url=Bridge_URL.BASE_URL+"NewVerUcourse/courseStore.json";
				RequestParams params=new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				// xUtils calls onFinished after onSuccess, onError or onCancelled. The outcome is
				// therefore recorded in lresult1 or hasError1 and decided there.
				x.http().get(params,new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult1=result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1=true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Parsed only when no error was flagged and a body arrived. Otherwise the
						// spinner is replaced by the failure text.
						if(!hasError1 && lresult1!=null){
							// 开始解析
							parseLoveJson(lresult1);
						}else{
							lovelayout.setVisibility(View.VISIBLE);
							orderlayout.setVisibility(View.GONE);
							lovestartiv.setVisibility(View.GONE);
							lovelistview.setVisibility(View.GONE);
							lovenodatetv.setVisibility(View.VISIBLE);
							lovenodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}
	/**
	 * 得到数据，开始解析json
	 * @param context
	 */
	public void parseLoveJson(String context){
		// Empties the shared row list, so a full request always replaces the rows of both list
		// views.
		adapter.list.removeAll(adapter.list);
		boolean error=false;
		// A JSONException is only logged. If the third item lacks a key, the two rows already
		// added stay and are shown. If the body is not JSON at all, error stays false, no rows are
		// added and the empty-list text appears.
		try {
			JSONObject object=new JSONObject(context);
			error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
					// Each element of main is expected to be an object. The cast takes the opt
					// result as it is.
					JSONObject ob=(JSONObject) array.opt(i);
					
					CourseLove cl=new CourseLove();
					// getString throws when a key is absent, which ends the loop through the catch
					// below.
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three outcomes: rows to show, a valid reply with no rows (empty-favourites text), or
		// error=true from the server (error text).
		if(!error){
			if(adapter.list.size()>0){
				lovelayout.setVisibility(View.VISIBLE);
				orderlayout.setVisibility(View.GONE);
				lovenodatetv.setVisibility(View.GONE);
				lovestartiv.setVisibility(View.GONE);
				lovelistview.setVisibility(View.VISIBLE);
				// Tells both bound list views that the rows changed.
				adapter.notifyDataSetChanged();
			}else{
				lovelayout.setVisibility(View.VISIBLE);
				orderlayout.setVisibility(View.GONE);
				lovestartiv.setVisibility(View.GONE);
				lovelistview.setVisibility(View.GONE);
				lovenodatetv.setVisibility(View.VISIBLE);
				lovenodatetv.setText("收藏课表暂为空");
			}
		}else{
			lovelayout.setVisibility(View.VISIBLE);
			orderlayout.setVisibility(View.GONE);
			lovestartiv.setVisibility(View.GONE);
			lovelistview.setVisibility(View.GONE);
			lovenodatetv.setVisibility(View.VISIBLE);
			lovenodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	/**
	 * 按收藏列表初始化并得到监听回调
	 */
	private void initLoveListView(){
		// 下拉刷新
		lovelistview.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// loadType 0 is the pull-down refresh of page 1.
				loadLoveData(0);
			}
		});
		// 上拉加载
		lovelistview.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// loadType 1 appends the next page.
				loadLoveData(1);
			}
		});
	}
	
	/**
	 * 开启异步线程，得到按收藏，视频数据
	 * @param loadType
	 */
	public void loadLoveData(final int loadType){
		new Thread(){
			public void run() {
				// Any loadType other than 0 or 1 starts the thread and does nothing.
				switch (loadType) {
				case 0: // 得到数据，开始解析并刷新列表
					// A pull-down reloads page 1 and replaces the list; page goes back to 1 only
					// when that succeeds.
					hasError2=false;
					String url=Bridge_URL.BASE_URL+"NewVerUcourse/courseStore.json";
					RequestParams params=new RequestParams(url);
					params.addQueryStringParameter("uid", uid);
					params.addQueryStringParameter("type", type);
					// The page is sent as the literal 1, so a pull-down never depends on the
					// current page value.
					params.addQueryStringParameter("page", "1");
					x.http().get(params,new CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							lresult2=result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError2=true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if(!hasError2 && lresult2!=null){
								// 开始解析
								page=1;
								parseLovePushJson(lresult2);
							}else{
								// On failure the refresh indicator is ended here, because no
								// handler message will be sent.
								toast.showToast(StringUtils.getFailureString());
								lovelistview.onRefreshComplete();
							}
						}
					});
					break;
					
				case 1: // 得到数据，开始解析并刷新列表
					// page is raised before the request. Example: page 2 becomes 3, and page 3 is
					// asked for.
					page++;
					hasError3=false;
					String url3=Bridge_URL.BASE_URL+"NewVerUcourse/courseStore.json";
					RequestParams params3=new RequestParams(url3);
					params3.addQueryStringParameter("uid", uid);
					params3.addQueryStringParameter("type", type);
					params3.addQueryStringParameter("page", page.toString());
					x.http().get(params3,new CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							lresult3=result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError3=true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if(!hasError3 && lresult3!=null){
								// 开始解析
								parseLoveLoadJson(lresult3);
							}else{
								// Undoes the increment so the next load-more asks for the same
								// page again. Example: a failed request for page 3 sets page back
								// to 2.
								page--;
								toast.showToast(StringUtils.getFailureString());
								lovelistview.onLoadMoreComplete();
							}
						}
					});
					break;
					
				default:
					break;
				}
			};
		}.start();
	}
	/**
	 * 得到下拉更新的Json,开始解析，并刷新列表
	 * @param content
	 */
	private void parseLovePushJson(String content){
		// The list is replaced by page 1; before and after bracket the parse so the handler can
		// report how many rows arrived.
		adapter.list.clear();
		// Because the list was just cleared, before is always 0. The toast therefore counts every
		// row of page 1: 10 rows gives "10".
		int before=adapter.list.size();
		try {
			JSONObject object=new JSONObject(content);
			// When the server sets error, no rows are added and the handler reports zero new rows.
			boolean error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after=adapter.list.size();
		// Message.obtain reuses a pooled message. arg1 and arg2 carry the two sizes to
		// handleMessage.
		Msg=Message.obtain();
		Msg.what=REFRESH_DATA_FINISH;
		Msg.arg1=before;
		Msg.arg2=after;
		// The adapter is notified and the indicator ended in handleMessage, not here.
		handler.sendMessage(Msg);
	}
	/**
	 * 得到上拉更新的Json,开始解析，并刷新列表
	 * @param content
	 */
	private void parseLoveLoadJson(String content){
		// Rows are appended after the existing ones. Example: 10 rows, and a page of 8 more gives
		// before 10, after 18 and a toast of 8.
		int before=adapter.list.size();
		try {
			JSONObject object=new JSONObject(content);
			// An error flag or a parse failure leaves the list as it was, so the handler reports
			// 0.
			boolean error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after=adapter.list.size();
		Msg=Message.obtain();
		// LOAD_DATA_FINISH makes the handler end the load-more indicator instead of the refresh
		// one.
		Msg.what=LOAD_DATA_FINISH;
		Msg.arg1=before;
		Msg.arg2=after;
		handler.sendMessage(Msg);
	}
	
	/**
	 * 异步更新/加载数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Receives the before/after sizes from the favourites parsers and turns the difference
		// into a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				{
					int before=msg.arg1;
					int after=msg.arg2;
					int mm=after-before;
					// Zero means no rows came back. This also covers a server error flag or a
					// body that failed to parse.
					if(mm==0){
						toast.showToast("没有新收藏课表刷新出来哦！");
					}else{
						toast.showToast("成功为您刷新"+mm+"条收藏课表数据！");
					}
					adapter.notifyDataSetChanged();
					// The pull-down indicator is ended only after the adapter has been notified of
					// the new rows.
					lovelistview.onRefreshComplete();
				}
				break;
			// Same count toast as a refresh. Example: before 10 and after 10 gives the "nothing
			// new" text.
			case LOAD_DATA_FINISH:
				{
					int before=msg.arg1;
					int after=msg.arg2;
					int mm=after-before;
					if(mm==0){
						toast.showToast("没有新收藏课表刷新出来哦！");
					}else{
						toast.showToast("成功为您刷新"+mm+"条收藏课表数据！");
					}
					adapter.notifyDataSetChanged();
					// Ends the load-more footer so the list can ask for the next page.
					lovelistview.onLoadMoreComplete();
				}
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * 按订单列表初始化并得到监听回调
	 */
	private void initOrderListView(){
		// 下拉刷新
		orderlistview.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// As with favourites, loadType 0 is a pull-down on the order list.
				loadOrderData(0);
			}
		});
		// 上拉加载
		orderlistview.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// loadType 1 appends the next page of orders.
				loadOrderData(1);
			}
		});
	}
	
	/**
	 * 开启异步线程，得到按订单,视频数据
	 */
	public void requestOrderObject(){
		// Shows the order layout with the spinner only. The favourites layout is hidden, although
		// the shared adapter keeps whatever rows it had.
		orderlayout.setVisibility(View.VISIBLE);
		lovelayout.setVisibility(View.GONE);
		orderlistview.setVisibility(View.GONE);
		ordernodatetv.setVisibility(View.GONE);
		orderstartiv.setVisibility(View.VISIBLE);
		// Restarts the spinner frames from the beginning when already running.
		if(orderstart_ad.isRunning()){
			orderstart_ad.stop();
			orderstart_ad.start();
		}else{
			orderstart_ad.start();
		}
		new Thread(){
			public void run() {
				// Resets the page counter shared with the favourites list before asking for page 1
				// of orders.
				page = 1;
				hasError4=false;
				String url=Bridge_URL.BASE_URL+"NewVerUcourse/courseOrder.json";
				RequestParams params=new RequestParams(url);
				// Uses the uid stored by requestLoveObject; it is not read again here.
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				x.http().get(params,new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult4=result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError4=true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Parsed when a body arrived and no error was flagged; otherwise the
						// failure text replaces the spinner.
						if(!hasError4 && lresult4!=null){
							// 开始解析
							parseOrderJson(lresult4);
						}else{
							orderlayout.setVisibility(View.VISIBLE);
							lovelayout.setVisibility(View.GONE);
							orderstartiv.setVisibility(View.GONE);
							orderlistview.setVisibility(View.GONE);
							ordernodatetv.setVisibility(View.VISIBLE);
							ordernodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}
	/**
	 * 得到数据，开始解析json
	 * @param context
	 */
	public void parseOrderJson(String context){
		// Replaces all rows of the shared list with the order rows.
		adapter.list.removeAll(adapter.list);
		boolean error=false;
		// As in parseLoveJson, a parse failure keeps any rows already added and leaves error
		// false.
		try {
			JSONObject object=new JSONObject(context);
			error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same three outcomes as favourites, using the empty-orders text.
		if(!error){
			if(adapter.list.size()>0){
				orderlayout.setVisibility(View.VISIBLE);
				lovelayout.setVisibility(View.GONE);
				ordernodatetv.setVisibility(View.GONE);
				orderstartiv.setVisibility(View.GONE);
				orderlistview.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}else{
				orderlayout.setVisibility(View.VISIBLE);
				lovelayout.setVisibility(View.GONE);
				orderstartiv.setVisibility(View.GONE);
				orderlistview.setVisibility(View.GONE);
				ordernodatetv.setVisibility(View.VISIBLE);
				ordernodatetv.setText("订单课表暂为空");
			}
		}else{
			orderlayout.setVisibility(View.VISIBLE);
			lovelayout.setVisibility(View.GONE);
			orderstartiv.setVisibility(View.GONE);
			orderlistview.setVisibility(View.GONE);
			ordernodatetv.setVisibility(View.VISIBLE);
			ordernodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	/**
	 * 开启异步线程，得到按订单、视频数据
	 * @param loadType
	 */
	public void loadOrderData(final int loadType){
		new Thread(){
			public void run() {
				switch (loadType) {
				case 0: // 得到数据，开始解析并刷新列表
					// As with favourites, a pull-down reloads page 1 and replaces the list.
					hasError5=false;
					// Pull-down on orders always asks for page 1 of courseOrder.json.
					String url=Bridge_URL.BASE_URL+"NewVerUcourse/courseOrder.json";
					RequestParams params=new RequestParams(url);
					params.addQueryStringParameter("uid", uid);
					params.addQueryStringParameter("type", type);
					params.addQueryStringParameter("page", "1");
					x.http().get(params,new CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							lresult5=result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError5=true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if(!hasError5 && lresult5!=null){
								// 开始解析
								page=1;
								parseOrderPushJson(lresult5);
							}else{
								toast.showToast(StringUtils.getFailureString());
								// Ends the refresh indicator directly, because no message reaches
								// handlers on failure.
								orderlistview.onRefreshComplete();
							}
						}
					});
					break;
					
				case 1: // 得到数据，开始解析并刷新列表
					// Raised before asking, then lowered again below if the request fails.
					// Example: page 1 asks for 2, and a failure sets it back to 1.
					page++;
					hasError6=false;
					String url3=Bridge_URL.BASE_URL+"NewVerUcourse/courseOrder.json";
					RequestParams params3=new RequestParams(url3);
					params3.addQueryStringParameter("uid", uid);
					params3.addQueryStringParameter("type", type);
					params3.addQueryStringParameter("page", page.toString());
					x.http().get(params3,new CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							lresult6=result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError6=true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if(!hasError6 && lresult6!=null){
								// 开始解析
								parseOrderLoadJson(lresult6);
							}else{
								// Restores the page so a retry asks for the same page.
								page--;
								toast.showToast(StringUtils.getFailureString());
								orderlistview.onLoadMoreComplete();
							}
						}
					});
					break;
					
				default:
					break;
				}
			};
		}.start();
	}
	/**
	 * 得到下拉更新的Json,开始解析，并刷新列表
	 * @param content
	 */
	private void parseOrderPushJson(String content){
		// Cleared first, so before is 0 and the toast counts all rows of page 1.
		adapter.list.clear();
		int before=adapter.list.size();
		try {
			JSONObject object=new JSONObject(content);
			// A server error flag adds nothing and the handler reports 0 rows.
			boolean error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after=adapter.list.size();
		MsgS=Message.obtain();
		MsgS.what=REFRESH_DATA_FINISHS;
		MsgS.arg1=before;
		MsgS.arg2=after;
		// Order results go to handlers, whose toasts use the order wording.
		handlers.sendMessage(MsgS);
	}
	/**
	 * 得到上拉更新的Json,开始解析，并刷新列表
	 * @param content
	 */
	private void parseOrderLoadJson(String content){
		// Rows are appended to the current list. Example: 20 rows plus a page of 5 gives before 20
		// and after 25.
		int before=adapter.list.size();
		try {
			JSONObject object=new JSONObject(content);
			boolean error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("main");
				for(int i=0; i<array.length(); i++){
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
					
					adapter.list.add(cl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after=adapter.list.size();
		MsgS=Message.obtain();
		// LOAD_DATA_FINISHS makes handlers end the load-more footer.
		MsgS.what=LOAD_DATA_FINISHS;
		MsgS.arg1=before;
		MsgS.arg2=after;
		handlers.sendMessage(MsgS);
	}
	
	/**
	 * 异步更新/加载数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {
		// Works like handler, with order wording and orderlistview as the list whose indicator is
		// ended.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISHS:
				{
					int before=msg.arg1;
					int after=msg.arg2;
					// after minus before is the number of rows this reply added.
					int mm=after-before;
					if(mm==0){
						toast.showToast("没有新订单课表刷新出来哦！");
					}else{
						toast.showToast("成功为您刷新"+mm+"条订单课表数据！");
					}
					adapter.notifyDataSetChanged();
					orderlistview.onRefreshComplete();
				}
				break;
			case LOAD_DATA_FINISHS:
				{
					int before=msg.arg1;
					int after=msg.arg2;
					int mm=after-before;
					if(mm==0){
						toast.showToast("没有新订单课表刷新出来哦！");
					}else{
						toast.showToast("成功为您刷新"+mm+"条订单课表数据！");
					}
					// Notifying the shared adapter updates both list views before the indicator is
					// ended.
					adapter.notifyDataSetChanged();
					orderlistview.onLoadMoreComplete();
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id: back arrow, the two condition tabs and the three type tabs.
		switch (v.getId()) {
		
		//返回键 点击事件，结束当前界面退出
		case R.id.activity_courselist_backiv:
			// Finishing first, then overridePendingTransition, sets the exit animation for this
			// close.
			this.finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			break;
			
		//按收藏
		case R.id.activity_courselist_conditiontv1:
			// The chosen tab takes the course_free colour and the other the NoopsycheAdapter_d
			// colour.
			lovetv.setTextColor(getResources().getColor(R.color.course_free));
			ordertv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			lovelayout.setVisibility(View.VISIBLE);
			orderlayout.setVisibility(View.GONE);
			// Starts a new favourites request. whitch is set afterwards but is not read by the
			// request.
			requestLoveObject();
			whitch="1";
			break;
			
		//按订单
		case R.id.activity_courselist_conditiontv2:
			// Highlights the orders tab and requests orders with the current type.
			ordertv.setTextColor(getResources().getColor(R.color.course_free));
			lovetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			orderlayout.setVisibility(View.VISIBLE);
			lovelayout.setVisibility(View.GONE);
			requestOrderObject();
			whitch="2";
			break;
			
			
		//视频点击事件
		case R.id.activity_courselist_videotvsss:
			// type is set before the request because the request thread reads it when it builds
			// the query.
			type="video";
			typetv1.setTextColor(getResources().getColor(R.color.course_free));
			typetv2.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			typetv3.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			// Repeats the request for the current condition; any whitch other than "1" or "2"
			// falls back to favourites.
			if("1".equals(whitch)){
				requestLoveObject();
			}else if("2".equals(whitch)){
				requestOrderObject();
			}else{
				requestLoveObject();
			}
			break;
			
		//离线点击事件
		case R.id.activity_courselist_offlinetvsss:
			// train selects the offline courses; the same condition routing follows.
			type="train";
			typetv2.setTextColor(getResources().getColor(R.color.course_free));
			typetv1.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			typetv3.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			if("1".equals(whitch)){
				requestLoveObject();
			}else if("2".equals(whitch)){
				requestOrderObject();
			}else{
				requestLoveObject();
			}
			break;
			
		//直播点击事件
		case R.id.activity_courselist_livetvsss:
			// live selects the live courses; the same condition routing follows.
			type="live";
			typetv3.setTextColor(getResources().getColor(R.color.course_free));
			typetv1.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			typetv2.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			if("1".equals(whitch)){
				requestLoveObject();
			}else if("2".equals(whitch)){
				requestOrderObject();
			}else{
				requestLoveObject();
			}
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * 返回键结束当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with the slide-out animation and returns false. Every other key
		// goes to the default handling.
		boolean temp=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		}else{
			temp=super.onKeyDown(keyCode, event);
		}
		return temp;
	}
	
	/**
	 * Activity 销毁时，停止加载动画并移除未处理的消息
	 */
	@Override
	public void onDestroy() {
		// Stops any running spinner frames on teardown.
		super.onDestroy();
		if(lovestart_ad.isRunning()){
			lovestart_ad.stop();
		}
		if(orderstart_ad.isRunning()){
			orderstart_ad.stop();
		}
		if(handler!=null){
			// A null token removes every pending message, so no count toast or adapter update runs
			// after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		if(handlers!=null){
			handlers.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the analytics library; onPause below closes
		// the session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 对课程进行快速缓冲处理，加载出来快速显示，根据Url区分是否为之前已加载过的
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in. The list is synchronized because image loader callbacks
		 * may add to it while it is being read.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped. Only the first completion for a URI known to this listener
			// fades in, over 500 ms.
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
			// After the default handling, the row image gets the default course background.
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.video_default_bg);
		}
	}
	
	
	/**
	 * 搜索结果条目的数据适配器
	 */
	public class CourseAdapter extends BaseAdapter{
		private Context context;
		/**
		 * Shared by both list views. The activity's parse methods fill and clear it directly.
		 */
		private List<CourseLove> list;

		public CourseAdapter(Context context) {
			super();
			this.context=context;
			list=new ArrayList<CourseLove>();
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
			// The row position doubles as the id; the click handlers read rows by position, not by
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag so recycled rows skip findViewById.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.coursestab_lovelistview_item,null);
				vh=new ViewHolder();
				
				vh.courseiv=(ImageView) convertView.findViewById(R.id.course_lovelistview_iv);
				vh.titletv=(TextView) convertView.findViewById(R.id.course_lovelistview_titletv);
				vh.typetv1=(TextView) convertView.findViewById(R.id.course_lovelistview_midtv1);
				vh.typetv2=(TextView) convertView.findViewById(R.id.course_lovelistview_midtv2);
				vh.typetv3=(TextView) convertView.findViewById(R.id.course_lovelistview_midtv3);
				vh.moneyiv=(ImageView) convertView.findViewById(R.id.course_lovelistview_moneyiv);
				vh.moneytv=(TextView) convertView.findViewById(R.id.course_lovelistview_moneytv);
				vh.numtv1=(TextView) convertView.findViewById(R.id.course_lovelistview_numtvs);
				vh.numtv2=(TextView) convertView.findViewById(R.id.course_lovelistview_numtvss);
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// 课表图片加载
			final String path=list.get(position).getCourse_photo();
			// Empty, the text "null" or a null path cancels any pending load on this recycled
			// image view. It then clears the image and shows the default background, so an older
			// course photo cannot appear.
			if("".equals(path) || "null".equals(path) || path==null){
				BridgeApplication.imageLoader.cancelDisplayTask(vh.courseiv);
				vh.courseiv.setImageDrawable(null);
				vh.courseiv.setBackgroundResource(R.drawable.video_default_bg);
			}else{
				// A new listener is passed with each row's load, together with the shared options.
				BridgeApplication.imageLoader.displayImage(path, vh.courseiv, options, new AnimateFirstDisplayListener());
			}
			// 标题
			vh.titletv.setText(list.get(position).getCourse_name());
			// 课表类型
			String type=list.get(position).getType();
			// 来源作者
			String author=list.get(position).getAuthor();
			// 上课方式
			String status=list.get(position).getStatus();
			// 课程数目
			String num1 = list.get(position).getStudy_num();
			String num2=list.get(position).getExpect();
			String num3=list.get(position).getFact();
			
			// 为不同类型课表的title及类型等进行取值显示
			if("video".equals(type)){
				vh.typetv1.setText("视频课程");
				if("".equals(author) || "null".equals(author) || author==null){
					vh.typetv2.setText("来源暂无");
				}else{
					vh.typetv2.setText(author);
				}
				if("".equals(status) || "null".equals(status) || status==null){
					vh.typetv3.setText("方式暂无");
				}else{
					vh.typetv3.setText(status);
				}
				// 显示学习人数
				vh.numtv1.setVisibility(View.GONE);
				vh.numtv2.setVisibility(View.VISIBLE);
				vh.numtv2.setText("学习人数："+num1);
				
			}else if("train".equals(type)){
				vh.typetv1.setText("培训课程");
				if("".equals(author) || "null".equals(author) || author==null){
					vh.typetv2.setText("来源暂无");
				}else{
					vh.typetv2.setText(author);
				}
				if("".equals(status) || "null".equals(status) || status==null){
					vh.typetv3.setText("方式暂无");
				}else{
					vh.typetv3.setText(status);
				}
				// 显示 当前报名人数/老师预计学生人数
				vh.numtv1.setVisibility(View.VISIBLE);
				vh.numtv2.setVisibility(View.VISIBLE);
				vh.numtv1.setText("开班人数："+num3);
				vh.numtv2.setText("/"+num2);
				
			}else if("live".equals(type)){
				vh.typetv1.setText("直播课程");
				if("".equals(author) || "null".equals(author) || author==null){
					vh.typetv2.setText("来源暂无");
				}else{
					vh.typetv2.setText(author);
				}
				if("".equals(status) || "null".equals(status) || status==null){
					vh.typetv3.setText("方式暂无");
				}else{
					vh.typetv3.setText(status);
				}
				// 显示 当前报名人数/老师预计学生人数
				vh.numtv1.setVisibility(View.VISIBLE);
				vh.numtv2.setVisibility(View.VISIBLE);
				// Live rows use the same fact/expect pair under a class-size label.
				vh.numtv1.setText("班级人数："+num3);
				vh.numtv2.setText("/"+num2);
			}
			// 判断课表是否免费
			String price=list.get(position).getPrice();
			// A missing price shows "暂无" with the free icon and colour.
			if("".equals(price) || "null".equals(price) || price==null){
				vh.moneyiv.setBackgroundResource(R.drawable.videos_free);
				vh.moneytv.setTextColor(context.getResources().getColor(R.color.course_free));
				vh.moneytv.setText("暂无");
			}else{
				// A price of zero or less, such as "0.00", counts as free. Otherwise the price
				// text is shown as given, for example "19.9", with the paid icon and colour.
				if(Double.parseDouble(price)<=0){
					vh.moneyiv.setBackgroundResource(R.drawable.videos_free);
					vh.moneytv.setTextColor(context.getResources().getColor(R.color.course_free));
					vh.moneytv.setText("免费");
				}else{
					vh.moneyiv.setBackgroundResource(R.drawable.videos_notfree);
					vh.moneytv.setTextColor(context.getResources().getColor(R.color.course_nofree));
					vh.moneytv.setText(list.get(position).getPrice()+"");
				}
			}
			
			return convertView;
		}
	}
	/**
	 * Holds one row's child views so getView can refill a recycled row without looking them up
	 * again.
	 */
	public static class ViewHolder{
		private ImageView courseiv,moneyiv;
		private TextView titletv,typetv1,typetv2,typetv3,moneytv,numtv1,numtv2;
	}
}
