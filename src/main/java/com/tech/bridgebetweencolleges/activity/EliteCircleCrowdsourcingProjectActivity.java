/*
 * Shows a paged list of crowdsourced projects fetched from the eliteList.json endpoint, ordered by
 * a sort key picked through tabs, with pull-to-refresh and load-more. initView wires the views,
 * registers the refresh and load-more listeners and calls requestObject for page 1; tab clicks
 * change key and call requestObject again, whose callback hands the body to parseJson to replace
 * the adapter's rows. Refresh and load-more go through loadSearchData, then parsePushJson or
 * parseLoadJson, which post before and after row counts to handler so that it can toast and end
 * the list's loading state. page, key and adapter.list are shared by all of these paths, and each
 * request kind keeps its own error flag and result holder.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 众包项目（分类 带搜索功能
 */
public class EliteCircleCrowdsourcingProjectActivity extends Activity implements OnClickListener{

	private ImageView backiv;
	private ImageView searchiv;
	private RelativeLayout listlayout;
	private RelativeLayout newslayout;
	private RelativeLayout hightslayout;
	private RelativeLayout hotslayout;
	private RelativeLayout answerslayout;
	private RelativeLayout progectlayout;
	private TextView newstv;
	private TextView hightstv;
	private TextView hotstv;
	private TextView answerstv;
	private TextView nodatetv;
	private CustomListView listview;
	private EliteCircleAdapter adapter;
	private AnimationDrawable start_ad;
	private ImageView startiv;
	private ToastUtils toast;
	
	/**
	 * Sent as the type query parameter on every request; nothing in this class changes it.
	 */
	private String type = "2";
	private String key = "n"; //排序标签 n:最新  h:最热  hp:高分
	/**
	 * Last page requested; requestObject resets it to 1, load-more raises it first and lowers it
	 * back on failure, and a valid refresh sets it to 1.
	 */
	private Integer page = 1;//初始值为1
	/**
	 * Reused holder for the completion message that parsePushJson and parseLoadJson send to
	 * handler.
	 */
	private Message Msg;
	/**
	 * Message codes that tell handler whether a refresh or a load-more finished; they only need to
	 * differ from each other.
	 */
	private static final int REFRESH_DATA_FINISH = 1111999;
	private static final int LOAD_DATA_FINISH = 1000999;
	/**
	 * Index into adapter.list of the last tapped row, or -1 before any tap; onWindowFocusChanged
	 * uses it to update that row.
	 */
	private int selposition = -1;
	/**
	 * Reply count the tapped row held when it was opened, compared on return with the count left
	 * by the detail screen.
	 */
	private String selcount = "";
	/**
	 * Each flag and result pair serves one request kind: 1 the first-page load, 2 refresh, 3
	 * load-more. onError and onSuccess fill them, and onFinished reads them to choose between
	 * failure and parsing.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclecrowdsourcingproject);
		
		this.initView();
		
		// Positions are shifted down by one before indexing adapter.list, so the row at position 1
		// opens adapter.list element 0.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
				Intent intent = new Intent(EliteCircleCrowdsourcingProjectActivity.this, EliteCircleCrowdsourcingProjectDetailedActivity.class);
				intent.putExtra("pid", adapter.list.get(pos - 1).getId());
				// Remembering the index and the current reply count lets onWindowFocusChanged
				// patch this row if the detail screen changed the count.
				selposition = pos - 1;
				selcount = adapter.list.get(pos - 1).getReply_num();
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	public void initView(){
		toast = new ToastUtils(EliteCircleCrowdsourcingProjectActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_back);
		backiv.setOnClickListener(this);
		searchiv = (ImageView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_searchiv);
		searchiv.setOnClickListener(this);
		listlayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_contentlayout);
		newslayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_newslayout);
		hightslayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_hightslayout);
		hotslayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_hotslayout);
		answerslayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_answerslayout);
		newslayout.setOnClickListener(this);
		hightslayout.setOnClickListener(this);
		hotslayout.setOnClickListener(this);
		answerslayout.setOnClickListener(this);
		
		newstv = (TextView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_newstv);
		hightstv = (TextView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_hightstv);
		hotstv = (TextView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_hotstv);
		answerstv = (TextView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_answerstv);
		
		progectlayout = (RelativeLayout) findViewById(R.id.activity_elitecirclecrowdsourcingproject_projectlayoutssdd);
		nodatetv = (TextView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_startiv);
		// The image's drawable must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException during creation.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		listview = (CustomListView) findViewById(R.id.activity_elitecirclecrowdsourcingproject_listview);
		adapter = new EliteCircleAdapter(EliteCircleCrowdsourcingProjectActivity.this);
		listview.setAdapter(adapter);
		
		// Listeners are registered before the first request so a pull or scroll during loading
		// already has a handler.
		this.initListView();//刷新与加载更多监听
		// Flips whatever auto-load-more setting the list currently has instead of setting a fixed
		// value.
		listview.setAutoLoadMore(!listview.isAutoLoadMore());
		// Loads page 1 with the default key n, so the newest tab's data shows first.
		this.requestObject();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_elitecirclecrowdsourcingproject_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_elitecirclecrowdsourcingproject_searchiv:
			Intent intent = new Intent(EliteCircleCrowdsourcingProjectActivity.this, EliteCircleQuestionAnswerProjectSearchActivity.class);
			intent.putExtra("name", "众包项目");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
			
		// Each sort tab marks itself with top_p and the course_free colour, resets the other three
		// tabs, stores its key and reloads page 1.
		case R.id.activity_elitecirclecrowdsourcingproject_newslayout:
			listlayout.setVisibility(View.VISIBLE);
			progectlayout.setVisibility(View.GONE);
			newslayout.setBackgroundResource(R.drawable.top_p);
			hightslayout.setBackgroundResource(R.drawable.top_d);
			hotslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			newstv.setTextColor(getResources().getColor(R.color.course_free));
			hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			key = "n";
			requestObject();
			break;
		case R.id.activity_elitecirclecrowdsourcingproject_hightslayout:
			listlayout.setVisibility(View.VISIBLE);
			progectlayout.setVisibility(View.GONE);
			hightslayout.setBackgroundResource(R.drawable.top_p);
			newslayout.setBackgroundResource(R.drawable.top_d);
			hotslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			hightstv.setTextColor(getResources().getColor(R.color.course_free));
			newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			key = "hp";
			requestObject();
			break;
		case R.id.activity_elitecirclecrowdsourcingproject_hotslayout:
			listlayout.setVisibility(View.VISIBLE);
			progectlayout.setVisibility(View.GONE);
			hotslayout.setBackgroundResource(R.drawable.top_p);
			newslayout.setBackgroundResource(R.drawable.top_d);
			hightslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			hotstv.setTextColor(getResources().getColor(R.color.course_free));
			newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			key = "h";
			requestObject();
			break;
			
		// This tab only swaps the list area for progectlayout; it sends no request and leaves key
		// unchanged, so the next sort tab reloads with its own key.
		case R.id.activity_elitecirclecrowdsourcingproject_answerslayout:
			progectlayout.setVisibility(View.VISIBLE);
			listlayout.setVisibility(View.GONE);
			answerslayout.setBackgroundResource(R.drawable.top_p);
			newslayout.setBackgroundResource(R.drawable.top_d);
			hightslayout.setBackgroundResource(R.drawable.top_d);
			hotslayout.setBackgroundResource(R.drawable.top_d);
			answerstv.setTextColor(getResources().getColor(R.color.course_free));
			newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			break;
			
		default:
			break;
		}
		
		
	}
	
	/**
	 * 1, 请求项目列表（第一页）
	 */
	public void requestObject(){
			// Hides the list and the empty-state text while the spinner animation runs, until
			// onFinished or parseJson chooses what to show.
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.GONE);
			startiv.setVisibility(View.VISIBLE);
			// A running animation is stopped and started again so each new request restarts it.
			if(start_ad.isRunning()){
				start_ad.stop();
				start_ad.start();
			}else{
				start_ad.start();
			}
			
			// The request is set up on a new thread; x.http().get itself returns at once and
			// reports back through the callback.
			new Thread(){
				public void run() {
					
					// Each first-page request resets the page to 1. Load-more advances from here,
					// and a refresh requests page 1 again and replaces the list.
					page = 1; //每次请求都从第一页开始
					hasError1 = false;
					lresult1 = null;
					String url = new StringBuilder().append(Bridge_URL.BASE_URL).append("NewVerSelite/eliteList.json").toString();
					RequestParams params = new RequestParams(url);
					params.addQueryStringParameter("type", type);
					params.addQueryStringParameter("key", key);
					params.addQueryStringParameter("page", page.toString());
					
					x.http().get(params, new CommonCallback<String>() {
						@Override
						public void onCancelled(CancelledException arg0) {}
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError1 = true;
						}
						@Override
						public void onFinished() {
							// onFinished follows either outcome; a null result also covers
							// cancellation, because onCancelled sets nothing, so that case also
							// ends in the failure text.
							if(hasError1 || lresult1 == null){
								listview.setVisibility(View.GONE);
								nodatetv.setVisibility(View.VISIBLE);
								startiv.setVisibility(View.GONE);
								nodatetv.setText(StringUtils.getFailureString());
							}else {
								parseJson(lresult1);
							}
						}
						@Override
						public void onSuccess(String result) {
							lresult1 = result;
						}
					});  
				};
			}.start();
		}
	
	/**
	 * Replaces the whole list with the rows of one first-page response and chooses among three
	 * states: rows shown, an empty-category message, or the error text.
	 */
	public void parseJson(String context) {
		boolean error = false;
		// Old rows go before parsing, so a failed or empty response leaves an empty list rather
		// than stale rows.
		adapter.list.removeAll(adapter.list);
		Log.d("EliteCircleCrowdsourcingProjectActivity", "众包项目context----:" + context);
		JSONObject object;
		try {
			object = new JSONObject(context);
			// If the body is not valid JSON, the exception skips this assignment and error stays
			// false; an empty list then shows the empty-category message rather than the error
			// text.
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = (JSONArray) object.opt("main");
				for(int i=0; i<array.length(); i++){
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					// The price field is kept in the looks slot of Forum, which the adapter shows
					// in fnumtv.
					f.setLooks(ob.getString("price"));
					f.setReply_num(ob.getString("reply_num"));
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(adapter.list.size() > 0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}else {
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setText("该分类下暂无数据");
			}
		}else {
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			startiv.setVisibility(View.GONE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	/**
	 * 2, 监听刷新和加载更多
	 */
	private void initListView() {
			// Pull-to-refresh maps to load type 0 and scrolling to the end maps to type 1;
			// loadSearchData ignores any other value.
			listview.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadSearchData(0);
					}
				});
			
			listview.setOnLoadListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadSearchData(1);
					}
				});
		}
	
	/**
	 * 3, 进行刷新操作或者加载更多操作
	 * 	根据传入的loadType值，进行刷新或者加载更多操作
	 * @param loadType 0：进行刷新操作   1：进行加载更多操作
	 */
	public void loadSearchData(final int loadType) {
			new Thread() {
					@Override
					public void run() {
					
						switch (loadType) {
						// 进行刷新操作
						case 0:
							// Refresh requests page 1 again. The list and page are reset only
							// once a valid result arrives.
							hasError2 = false;
							lresult2 = null;
							String url = new StringBuilder().append(Bridge_URL.BASE_URL).append("NewVerSelite/eliteList.json").toString();
							RequestParams params = new RequestParams(url);
							params.addQueryStringParameter("type", type);
							params.addQueryStringParameter("key", key);
							params.addQueryStringParameter("page", "1");
							x.http().get(params, new CommonCallback<String>() {
								@Override
								public void onCancelled(CancelledException arg0) {}
								@Override
								public void onError(Throwable arg0, boolean arg1) {
									hasError2 = true;
								}
								@Override
								public void onFinished() {
									if(hasError2 || lresult2 == null){
										listview.onRefreshComplete();
										toast.showToast(StringUtils.getFailureString());
									}else {
										parsePushJson(lresult2);
									}
								}
								@Override
								public void onSuccess(String result) {
									lresult2 = result;
								}
							}); 
							break;
						// 进行加载更多的操作
						case 1:
							// The page is raised before the request so the query asks for the next
							// page; onFinished lowers it again on failure.
							page += 1;
							hasError3 = false;
							lresult3 = null;
							String url1 = new StringBuilder().append(Bridge_URL.BASE_URL).append("NewVerSelite/eliteList.json").toString();
							RequestParams params1 = new RequestParams(url1);
							params1.addQueryStringParameter("type", type);
							params1.addQueryStringParameter("key", key);
							params1.addQueryStringParameter("page", page.toString());
							x.http().get(params1, new CommonCallback<String>() {
								@Override
								public void onCancelled(CancelledException arg0) {}
								@Override
								public void onError(Throwable arg0, boolean arg1) {
									hasError3 = true;
								}
								@Override
								public void onFinished() {
									if(hasError3 || lresult3 == null){
										// Rolling back keeps retries on the same page: if a
										// request for page 2 fails, page returns to 1 and the next
										// load-more asks for 2 again.
										page -= 1;
										listview.onLoadMoreComplete();
										toast.showToast(StringUtils.getFailureString());
									}else {
										parseLoadJson(lresult3);
									}
								}
								@Override
								public void onSuccess(String result) {
									lresult3 = result;
								}
							}); 
							break;
						}
						
				}
				
			}.start();
	}

	@SuppressWarnings("static-access")
	private void parsePushJson(String content) {
			// before starts at the current size so an error response, which leaves the list
			// untouched, gives a difference of zero.
			int before = adapter.list.size();
			try {
					JSONObject object = new JSONObject(content);
					if(!object.getBoolean("error")){
							// On a valid response the list is rebuilt, before becomes 0 and page
							// returns to 1, so the toast counts every row received; for example 10
							// rows give a difference of 10.
							adapter.list.clear();
							before = 0;
							page = 1;
							JSONArray array = object.getJSONArray("main");
							for(int i=0; i<array.length(); i++){
									Forum f = new Forum();
									JSONObject ob = (JSONObject) array.opt(i);
									f.setId(ob.getString("id"));
									f.setTitle(ob.getString("title"));
									f.setTime(ob.getString("c_time"));
									f.setLooks(ob.getString("price"));
									f.setReply_num(ob.getString("reply_num"));
									adapter.list.add(f);
								}
						}
				} catch (JSONException e) {
						e.printStackTrace();
					}
			int after = adapter.list.size();
			adapter.notifyDataSetChanged();
			// UI feedback is sent through handler rather than done inline; handler was created
			// with the activity, so handleMessage runs on the looper of the thread that built it.
			Msg = Message.obtain();
			Msg.what = REFRESH_DATA_FINISH;
			Msg.arg1 = before;
			Msg.arg2 = after;
			handler.sendMessage(Msg);
		}
	
	@SuppressWarnings("static-access")
	private void parseLoadJson(String content) {
			// Rows are appended, never cleared, so the difference is the number added; with 20
			// rows and a page of 10, before is 20 and after is 30, and the toast reports 10.
			int before = adapter.list.size();
			try {
					JSONObject object = new JSONObject(content);
					if(!object.getBoolean("error")){
							JSONArray array = object.getJSONArray("main");
							for(int i=0; i<array.length(); i++){
									Forum f = new Forum();
									JSONObject ob = (JSONObject) array.opt(i);
									f.setId(ob.getString("id"));
									f.setTitle(ob.getString("title"));
									f.setTime(ob.getString("c_time"));
									f.setLooks(ob.getString("price"));
									f.setReply_num(ob.getString("reply_num"));
									adapter.list.add(f);
								}
						}
				} catch (JSONException e) {
						e.printStackTrace();
					}
			// An empty page or an error response gives a difference of zero and the nothing-loaded
			// toast, while page keeps its raised value.
			int after = adapter.list.size();
			adapter.notifyDataSetChanged();
			Msg = Message.obtain();
			Msg.what = LOAD_DATA_FINISH;
			Msg.arg1 = before;
			Msg.arg2 = after;
			handler.sendMessage(Msg);
		}
	
	/**
	 * 4, 当数据请求或刷新之后，前台的更新操作
	 * 	利用handler机制，在主线程中进行UI的更新。
	 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
						// arg1 and arg2 carry the row counts before and after parsing; both
						// branches toast the difference and then end the matching refresh or
						// load-more state on the list.
						switch (msg.what) {
						// 刷新操作完成之后，进行前台UI的更新
						case REFRESH_DATA_FINISH:
							int before1 = msg.arg1;
							int after1 = msg.arg2;
							int difnum1 = after1 - before1;
							if(difnum1 == 0){
								toast.showToast("没有新项目刷新出来哦！");
							}else{
								toast.showToast("成功为您刷新" + difnum1 + "条项目！");
							}
							adapter.notifyDataSetChanged();
							listview.onRefreshComplete();
							break;
						// 加载更多操作完成之后，进行前台UI的更新
						case LOAD_DATA_FINISH:
							int before2 = msg.arg1;
							int after2 = msg.arg2;
							int difnum2 = after2 - before2;
							if(difnum2 == 0){
								toast.showToast("没有新项目加载出来哦！");
							}else{
								toast.showToast("成功为您加载" + difnum2 + "条项目！");
							}
							adapter.notifyDataSetChanged();
							listview.onLoadMoreComplete();
							break;
						default:
							break;
						}
				}
			};
	
	/**
	 * Holds its rows in list, which the outer activity reads and rewrites directly and then
	 * signals with notifyDataSetChanged.
	 */
	public class EliteCircleAdapter extends BaseAdapter{
		private Context context;
		private List<Forum> list;

		public EliteCircleAdapter(Context context){
			this.context = context;
			list = new ArrayList<Forum>();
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
			// The item id is just the position, so ids change whenever rows are inserted or
			// cleared.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row view is inflated only when there is no recycled view; its child views are
			// looked up once and kept in the tag for later reuse.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.elitecircleindex_listviewitem, null);
				vh = new ViewHolder();
				vh.titletv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_titletv);
				vh.timetv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_timetv);
				vh.typeiv = (ImageView) convertView.findViewById(R.id.elitecircleindex_listviewitem_iv);
				vh.imageview = (ImageView) convertView.findViewById(R.id.elitecircleindex_listviewitem_imagview);
				vh.fnumtv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_fnumtv);
				vh.lnumtv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_lnumtv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();	
			}
			vh.titletv.setText(list.get(position).getTitle());
			vh.timetv.setText(list.get(position).getTime());
			vh.fnumtv.setText(list.get(position).getLooks());
			// Every row gets the same type image and a visible imageview, so recycled views need
			// no reset here.
			vh.imageview.setVisibility(View.VISIBLE);
			vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_pritem);
			// The reply count is shown with a fixed suffix; onWindowFocusChanged changes this
			// value after returning from the detail screen.
			vh.lnumtv.setText(list.get(position).getReply_num() + " 申请");
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	public static class ViewHolder {
		private TextView timetv;
		private TextView titletv;
		private ImageView typeiv;
		private TextView fnumtv;
		private TextView lnumtv;
		private ImageView imageview;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back closes the screen with the same exit animation as the back icon and returns false;
		// other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // The loading animation is stopped and pending messages are removed so handler does not
        // update views after the activity is destroyed.
        if(start_ad.isRunning()){
        	start_ad.stop();
		}
        if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause pass the same activity to the analytics agent so each visit is
		// recorded as one session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 从详情页返回时，同步所选项目的申请数
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only runs when the window gains focus after a row has been tapped, which includes
		// returning from the detail screen.
		if (hasFocus && selposition != -1 && selposition >= 0) {
			boolean selempty = false;
			// Blank, the text null, or a real null on either side means there is nothing to
			// compare, and the row is left unchanged.
			if ("".equals(selcount) || "null".equals(selcount)
					|| null == selcount) {
				selempty = true;
			}
			boolean replyempty = false;
			if ("".equals(EliteCircleCrowdsourcingProjectDetailedActivity.reply)
					|| "null".equals(EliteCircleCrowdsourcingProjectDetailedActivity.reply)
					|| null == EliteCircleCrowdsourcingProjectDetailedActivity.reply) {
				replyempty = true;
			}
			if (!selempty && !replyempty) {
				// Rows are rebuilt, not edited: if the row opened with 3 and the detail screen
				// left 4, a copy with reply count 4 replaces it and the list redraws.
				if (!selcount.equals(EliteCircleCrowdsourcingProjectDetailedActivity.reply)) {
					Forum f = new Forum();
					f.setId(adapter.list.get(selposition).getId());
					f.setTitle(adapter.list.get(selposition).getTitle());
					f.setTime(adapter.list.get(selposition).getTime());
					f.setLooks(adapter.list.get(selposition).getLooks());
					f.setReply_num(EliteCircleCrowdsourcingProjectDetailedActivity.reply);
					adapter.list.set(selposition, f);
					adapter.notifyDataSetChanged();
				}
				// Both values are cleared only after a comparison, so later focus gains do not
				// reapply the same count.
				selcount = "";
				EliteCircleCrowdsourcingProjectDetailedActivity.reply = "";
			}
        }
    }
}
