/*
 * Searches two kinds of posts on the server by keyword and shows them in a pull-to-refresh list
 * with paging. A search from the button or from the type popup calls requestObject, whose reply
 * goes to parseJson, which fills the shared adapter list from scratch. Pull-to-refresh and
 * load-more go through loadSearchData to parsePushJson and parseLoadJson, which post a message to
 * the handler; the handler reports how many rows arrived and closes the list's header or footer.
 * The fields type, search and page are shared by all three requests, so refresh and load-more
 * repeat the last submitted search. Tapping a row opens one of two detail screens, chosen by type.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EliteCircleQuestionAnswerProjectSearchActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Server code for the kind of post searched: "1" selects the question-and-answer list and its
	 * detail screen, "2" the crowdsourcing project list and its detail screen. It is sent as the
	 * type query parameter and changes only in initView and the popup choices.
	 */
	private String type = "1";
	private String name;
	private ToastUtils toast;
	private ImageView backiv;
	private TextView typetv;
	private ImageView typeiv;
	private EditText searchet;
	private TextView searchtv;
	private TextView nodatetv;
	private ImageView startiv;
	/**
	 * Loading animation taken from startiv's drawable; requestObject restarts it and onDestroy
	 * stops it.
	 */
	private AnimationDrawable start_ad;
	private TextView showsearchtv;
	private CustomListView listview;
	/**
	 * Replaced by a fresh adapter whenever a type is picked, so rows of the other type are not
	 * kept; its list is filled directly by the three parsers.
	 */
	private EliteCircleAdapter adapter;
	/**
	 * The page last loaded. It goes up by one for every load more, and a refresh sets it back to 1.
	 */
	private Integer page = 1;
	
	// PopupWindow
	private PopupWindow typeppw;
	/**
	 * Anchor for the type popup, which drops down just below it.
	 */
	private ImageView typeimageview;
	private TextView typetv1;
	private TextView typetv2;
	
	/**
	 * Holds the last message sent to the handler; each parser obtains a new one, so the field only
	 * carries it.
	 */
	private Message Msg;
	
	// 连接服务器是否出错
	private boolean hasError1 = false;
	/**
	 * Each request kind has its own error flag and result string (1 for a new search, 2 for
	 * refresh, 3 for load more), so the three kinds do not write each other's state. onSuccess
	 * fills the result, onError sets the flag, and onFinished reads both.
	 */
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	
	// 服务器返回的数据
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	
	// 搜索关键字
	private String search;
	
	// 加载数据和刷新数据用的handler
	private static final int LOAD_DATA_FINISH = 1000999;
	/**
	 * The two codes tell handleMessage whether to close the load-more footer or the refresh
	 * header.
	 */
	private static final int REFRESH_DATA_FINISH = 1111999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclequestionanswerprojectsearch);
		initView();
		// The click position is reduced by one before indexing the adapter list, so position 0
		// maps to no data row; a type other than "1" or "2" opens nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if("1".equals(type)){
					Intent intent = new Intent(EliteCircleQuestionAnswerProjectSearchActivity.this,EliteCircleQuestionAnswerDetailedActivity.class);
					// pid carries the post id read from the "id" field of the server reply.
					intent.putExtra("pid", adapter.list.get(position -1).getId());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}else{
					if("2".equals(type)){
						Intent intent = new Intent(EliteCircleQuestionAnswerProjectSearchActivity.this,EliteCircleCrowdsourcingProjectDetailedActivity.class);
						intent.putExtra("pid", adapter.list.get(position -1).getId());
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					}
				}
			}
		});
	};
	
	public void initView(){
		
		// The "name" extra picks the starting type: missing, empty, the text "null" or the
		// question-and-answer label give type "1", and the project label gives type "2".
		name = getIntent().getStringExtra("name");
		toast = new ToastUtils(this);
		
		backiv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_back);
		backiv.setOnClickListener(this);
		typetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_showtv);
		typetv.setOnClickListener(this);
		typeiv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_showiv);
		typeimageview = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_viewss);
		searchet = (EditText) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_searchet);
		searchtv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_searchtv);
		searchtv.setOnClickListener(this);
		nodatetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_nodatetv);
		showsearchtv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_showsstv);
		startiv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_startiv);
		start_ad = (AnimationDrawable) startiv.getDrawable();
		listview =(CustomListView) findViewById(R.id.activity_elitecirclequestionanswerprojectsearch_listview);
		
		if("".equals(name) || "null".equals(name) || name == null){
			typetv.setText("精英问答");
			type = "1";
			adapter = new EliteCircleAdapter(this,"精英问答");
			listview.setAdapter(adapter);
		}
		if("精英问答".equals(name)){
			typetv.setText("精英问答");
			type = "1";
			adapter = new EliteCircleAdapter(this,"精英问答");
			listview.setAdapter(adapter);
		}
		if("众包项目".equals(name)){
			typetv.setText("众包项目");
			type = "2";
			adapter = new EliteCircleAdapter(this,"众包项目");
			listview.setAdapter(adapter);
		}
		
		// Refresh and load-more listeners are set here, and the list then stays hidden until a
		// search returns rows.
		initListView();
		// Flips whatever auto-load-more setting the list starts with.
		listview.setAutoLoadMore(!listview.isAutoLoadMore());
		listview.setVisibility(View.GONE);
	}
	
	/**
	 * Starts a fresh search for the current type and keyword: hides the list and both messages,
	 * shows the loading animation and asks for page 1.
	 */
	public void requestObject(){
		listview.setVisibility(View.GONE);
		showsearchtv.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// Stopping a running animation before starting it makes it begin again from its first
		// frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		
		new Thread(){

			@Override
			public void run() {
				// page goes back to 1 so a later load more asks for page 2 of this search.
				page = 1;
				hasError1 = false;
				lresult1 = null;
				String urlss = (Bridge_URL.BASE_URL + "NewVerSelite/eliteCheck.json");
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type",type);
				params.addQueryStringParameter("kw",search);
				params.addQueryStringParameter("page",page.toString());
				// onFinished runs after onSuccess or onError, so it can choose between parsing and
				// the failure text; a cancelled request leaves lresult1 null and also ends in the
				// failure text.
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError1 && lresult1 != null) {
							parseJson(lresult1);
						} else {
							listview.setVisibility(View.GONE);
							showsearchtv.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							startiv.setVisibility(View.GONE);
							nodatetv.setText(StringUtils.getFailureString());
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
	 * Rebuilds the rows from a new-search reply, then shows one of three states: the list with the
	 * keyword label, the "no data" text when "main" is empty, or the error text when the reply's
	 * "error" flag is true.
	 */
	public void parseJson(String context){
		boolean error = false;
		// Clearing first means a reply with an error flag or bad JSON leaves the list empty.
		adapter.list.removeAll(adapter.list);
		try {
			JSONObject object = new JSONObject(context);
			// If the JSON cannot be parsed, error is set to true and the error text is shown
			// rather than the "no data" message.
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = (JSONArray) object.opt("main");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					// The "cost" value is stored as the looks field, which the adapter shows in
					// fnumtv.
					f.setLooks(ob.getString("cost"));
					f.setReply_num(ob.getString("reply_num"));
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		if(!error){
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				showsearchtv.setVisibility(View.VISIBLE);
				// For example, a search for "java" that returns three rows shows the list and the
				// label with java appended.
				showsearchtv.setText("当前搜索："+search);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}else{
				listview.setVisibility(View.GONE);
				showsearchtv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setText("该搜索条件下暂无数据");
			}
		}else{
			listview.setVisibility(View.GONE);
			showsearchtv.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			startiv.setVisibility(View.GONE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	/**
	 * 精英问答和众包项目适配器
	 * 
	 */
	public class EliteCircleAdapter extends BaseAdapter {
		
		private Context context;
		/**
		 * Label chosen at construction; getView compares it with the two type labels to pick the
		 * row icon and the suffix after the reply count, and any other label sets neither.
		 */
		private String typess;
		/**
		 * Read and filled directly by the activity's parsers, so notifyDataSetChanged has to
		 * follow each change.
		 */
		private List<Forum> list;

		public EliteCircleAdapter(Context context,String typess) {
			this.context = context;
			this.list = new ArrayList<Forum>();
			this.typess = typess;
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
			// The id is just the position; a row's Forum id is used only when the row is clicked.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.elitecircleindex_listviewitem, null);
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
			// imageview is made visible on every bind, recycled rows included.
			vh.imageview.setVisibility(View.VISIBLE);
			if("精英问答".equals(typess)){
				vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_qaitem);
				vh.lnumtv.setText(list.get(position).getReply_num()+" 回答");
			}
			if("众包项目".equals(typess)){
				vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_pritem);
				vh.lnumtv.setText(list.get(position).getReply_num()+" 申请");
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the six child views of one row; getView stores it as the row's tag.
	 */
	public static class ViewHolder{
		private TextView titletv;
		private TextView timetv;
		private TextView fnumtv;
		private TextView lnumtv;
		private ImageView typeiv;
		private ImageView imageview;
	}
	
	/**
	 * 为ListView设置监听器，在监听器里，调用相应的方法
	 */
	private void initListView() {
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 0 selects refresh and 1 selects load more in loadSearchData.
				loadSearchData(0);
			}
		});
		
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadSearchData(1);
			}
		});
	}
	
	/**
	 * Runs a refresh (typesss 0) or a load more (typesss 1) for the last submitted type and
	 * keyword; any other value does nothing.
	 */
	public void loadSearchData(final int typesss){
		new Thread() {
			@Override
			public void run() {
				switch (typesss) {
				case 0:
					// Refresh asks for page 1 again; its parser replaces the rows and resets page.
					hasError2 = false;
					lresult2 = null;
					String urlss = (Bridge_URL.BASE_URL + "NewVerSelite/eliteCheck.json");
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("type",type);
					params.addQueryStringParameter("kw",search);
					params.addQueryStringParameter("page","1");
					x.http().get(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException arg0) {
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError2 = true;
						}

						@Override
						public void onFinished() {
							if (!hasError2 && lresult2 != null) {
								parsePushJson(lresult2);
							} else {
								// The header is closed here because no message reaches the handler
								// on failure.
								listview.onRefreshComplete();
								toast.showToast(StringUtils.getFailureString());
							}
						}

						@Override
						public void onSuccess(String result) {
							lresult2 = result;
						}
					});
					break;

				case 1:
					// page is raised before the request so it names the page being asked for, for
					// example from 2 to 3.
					page++;
					hasError3 = false;
					lresult3 = null;
					String urlsss = (Bridge_URL.BASE_URL + "NewVerSelite/eliteCheck.json");
					RequestParams params1 = new RequestParams(urlsss);
					params1.addQueryStringParameter("type", type);
					params1.addQueryStringParameter("kw",search);
					params1.addQueryStringParameter("page",page.toString());
					x.http().get(params1, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException arg0) {
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError3 = true;
						}

						@Override
						public void onFinished() {
							if (!hasError3 && lresult3 != null) {
								parseLoadJson(lresult3);
							} else {
								// Puts page back after a failure so the next load more asks for
								// the same page again, for example 3 back to 2.
								page--;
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
				}
			}
		}.start();
	}
	
	/**
	 * Replaces the rows with those of page 1 and passes the list size before (0 once replaced) and
	 * after to the handler. The handler reports the difference and closes the refresh header.
	 */
	private void parsePushJson(String content) {
		// before keeps the old size when the reply has an error flag or bad JSON, so the handler
		// sees no change and reports no new rows. Example: 20 rows shown and a refresh returns 15:
		// before 0, after 15, and the toast says 15 rows were refreshed.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				// The list is cleared only after "main" has been read, so a reply without that
				// array throws before any rows are lost.
				adapter.list.clear();
				page = 1;
				before = 0;
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setLooks(ob.getString("cost"));
					f.setReply_num(ob.getString("reply_num"));
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		adapter.notifyDataSetChanged();
		Msg = Message.obtain();
		Msg.what = REFRESH_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}
	
	/**
	 * Appends the rows of the next page; otherwise as parsePushJson, but the handler closes the
	 * load-more footer instead of the refresh header.
	 */
	private void parseLoadJson(String content) {
		// Example: 10 rows shown and the next page brings 10 more: before 10, after 20, and the
		// toast reports 10 loaded; an empty page reports that nothing new was loaded.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setLooks(ob.getString("cost"));
					f.setReply_num(ob.getString("reply_num"));
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		adapter.notifyDataSetChanged();
		Msg = Message.obtain();
		Msg.what = LOAD_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				int before = msg.arg1;
				int after = msg.arg2;
				// mm is the number of rows added by this page.
				int mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新数据加载出来哦！");
				} else {
					toast.showToast("成功为您加载"+mm+"条数据！");
				}
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				int befores = msg.arg1;
				int afters = msg.arg2;
				// mms can be the full refreshed count because parsePushJson sends 0 as before once
				// it has replaced the rows.
				int mms = afters - befores;
				if (mms == 0) {
					toast.showToast("没有新数据刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新"+mms+"条数据！");
				}
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Handles the back arrow, the type label that opens the popup, and the search button; back and
	 * search also close the popup if it exists.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_elitecirclequestionanswerprojectsearch_back:
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			break;
		case R.id.activity_elitecirclequestionanswerprojectsearch_showtv:
			showWindow(view);
			break;
		case R.id.activity_elitecirclequestionanswerprojectsearch_searchtv:
			// The keyword is stored in search only here and in the popup choices, so later refresh
			// and load-more reuse it even if the text box has changed.
			search = StringUtils.removeSpaceEditText(searchet.getText().toString());
			search = search.replace("\n", "");
			// The search runs only when the box is not empty and the cleaned keyword still has
			// characters; a box holding only line breaks, for example, becomes empty after the
			// replace and shows the prompt instead.
			boolean b11 = (!TextUtils.isEmpty(searchet.getText()) && search.length() > 0);
			if (b11) {
				requestObject();
			} else {
				toast.showToast("请先填写搜索条件");
			}
			dismissPopupWindow();
			break;
		}
	}
	
	/**
	 * Shows the type popup and flips the arrow up; the popup view is inflated once and reused on
	 * later calls.
	 */
	private void showWindow(View parent) {
		typeiv.setBackgroundResource(R.drawable.ppw_up);
		if (typeppw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.questionanswerprojectsearch, null);
			typetv1 = (TextView) view.findViewById(R.id.questionanswerprojectsearchppw_typetv1);
			typetv2 = (TextView) view.findViewById(R.id.questionanswerprojectsearchppw_typetv2);
			typeppw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		typeppw.setFocusable(true);
		typeppw.setOutsideTouchable(true);
		// On older Android versions a popup closes on an outside touch only when it has a
		// background, so an empty BitmapDrawable is set alongside outside-touchable; focusable
		// lets the popup take input focus.
		typeppw.setBackgroundDrawable(new BitmapDrawable());
		typeppw.showAsDropDown(typeimageview, 0, 0);

		// The listeners are set again on every show; each choice swaps in an adapter for the
		// chosen type, then reruns the search if a keyword is present.
		typetv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typetv.setText("精英问答");
				type = "1";
				// A new adapter starts with an empty list, so old rows vanish even when no search
				// follows.
				adapter = new EliteCircleAdapter(EliteCircleQuestionAnswerProjectSearchActivity.this,"精英问答");
				listview.setAdapter(adapter);
				search = StringUtils.removeSpaceEditText(searchet.getText().toString());
				search = search.replace("\n", "");
				boolean b11 = (!TextUtils.isEmpty(searchet.getText()) && search.length() > 0);
				if (b11) {
					requestObject();
				} else {
					toast.showToast("请先填写搜索条件");
				}
				dismissPopupWindow();
			}
		});

		typetv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typetv.setText("众包项目");
				type = "2";
				adapter = new EliteCircleAdapter(EliteCircleQuestionAnswerProjectSearchActivity.this,"众包项目");
				listview.setAdapter(adapter);
				search = StringUtils.removeSpaceEditText(searchet.getText().toString());
				search = search.replace("\n", "");
				boolean b11 = (!TextUtils.isEmpty(searchet.getText()) && search.length() > 0);
				if (b11) {
					requestObject();
				} else {
					toast.showToast("请先填写搜索条件");
				}
				dismissPopupWindow();
			}
		});

	}
	
	/**
	 * Does nothing until the popup has been created; otherwise closes it and turns the arrow back
	 * down.
	 */
	public void dismissPopupWindow() {
		if (typeppw != null) {
			typeppw.dismiss();
			typeiv.setBackgroundResource(R.drawable.ppw_down);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The focusable popup holds window focus while open, so the activity getting focus back
		// means the popup has closed, for example after an outside touch, and the arrow is turned
		// down.
		if (hasFocus && null != typeppw) {
			typeiv.setBackgroundResource(R.drawable.ppw_down);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key closes the screen the same way as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		dismissPopupWindow();
		// Removing pending messages keeps the handler from touching the list and toasts after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics library; the two calls are kept
		// in pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
