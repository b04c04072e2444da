/*
 * Shows posts from the essencePost.json endpoint: a horizontal row of post types on top and a
 * pull-to-refresh, load-more list of posts below. initView fires two requests for the same
 * endpoint. requestTypeObject fills typelist from the "types" array and requestObject fills
 * contentlist from "posts". Refresh and load-more go through loadData, which parses the body and
 * posts a message to handler to update the list. The requests share the page counter, the current
 * type and the static position. Tapping a post opens the details screen, and onWindowFocusChanged
 * copies back a changed reply count through a static field of that screen.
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
import com.tech.bridgebetweencolleges.adapter.HotEssenceAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.mywidget.HorizontalListView;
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

public class CommunicationSquareHotEssenceActivity extends Activity implements OnClickListener {

	private ImageView backiv,startiv;
	private TextView numtv,nodatetv;
	private CustomListView contentlistview;
	private HorizontalListView typelistview;
	/**
	 * typelist holds the type tabs and contentlist the posts shown. The list adapter keeps a
	 * reference to contentlist, so in-place changes show after notifyDataSetChanged.
	 */
	private List<Forum> typelist,contentlist;
	/**
	 * type is the type picked on the top row and stays null until a tab is tapped. defaulttype is
	 * the id of the first type returned, used when type is unset.
	 */
	private String type,defaulttype;
	private HotEssenceAdapter typeadapter;
	private HotEssenceListAdapter contentadaper;
	/**
	 * Static, so it outlives this instance; onDestroy puts it back to 0.
	 */
	public static int position=0;
	private Message Msg;
	/**
	 * Page number sent in the query for load-more, kept in step with the list by loadData and the
	 * two initial requests.
	 */
	private Integer page = 1;
	private ToastUtils toast;
	/**
	 * Row and reply count of the post last opened, compared with the details screen's reply value
	 * when focus comes back.
	 */
	private int selposition = -1;
	private String selcount = "";
	/**
	 * One error flag and one stored body per request kind: 1 types, 2 first content page, 3
	 * refresh, 4 load-more.
	 */
	private boolean hasError1 = false,hasError2 = false,hasError3 = false,hasError4 = false;
	private String lresult1 = null,lresult2 = null,lresult3 = null,lresult4 = null;
	private DisplayImageOptions options;
	private AnimationDrawable start_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicationsquarehotessence);
		initView();
		typelistview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int fini,long id) {
				// Picking a tab reloads page 1 of that type's posts and stores the tab index in
				// the static position before redrawing the type row.
				type = typelist.get(fini).getId();
				requestObject(type);
				position = fini;
				typeadapter.notifyDataSetChanged();
			}
		});
		contentlistview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
				String resulttype;
				// A null, empty or literal "null" type falls back to defaulttype. Before any tab
				// is tapped, a post therefore opens with the first type's id as tid.
				if("".equals(type)||"null".equals(type)||type==null){
					resulttype = defaulttype;
				}else{
					resulttype = type;
				}
				Intent intent = new Intent(CommunicationSquareHotEssenceActivity.this,CommunicationSquareDetailsActivity.class);
				intent.putExtra("tid", resulttype);
				// The row index is one ahead of contentlist, so row 1 opens contentlist.get(0).
				intent.putExtra("rid", contentlist.get(index-1).getId());
				selposition = index - 1;
				// The reply count is saved before leaving so a change can be detected when this
				// screen regains focus.
				selcount = contentlist.get(index-1).getReply_num();
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	public void initView(){
		// The application's shared imageLoader is initialised with a default configuration each
		// time this screen is created.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(config);
		// Empty URIs and failed loads show the default host image. RGB_565 stores 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.videos_defaulthost)
		.showImageOnFail(R.drawable.videos_defaulthost)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_communicationsquarehotessence_backiv);
		backiv.setOnClickListener(this);
		numtv = (TextView) findViewById(R.id.activity_communicationsquarehotessence_hotessencenumtv);
		typelistview = (HorizontalListView) findViewById(R.id.activity_communicationsquarehotessence_typelistview);
		typelist = new ArrayList<Forum>();
		contentlistview = (CustomListView) findViewById(R.id.activity_communicationsquarehotessence_contentlistview);
		contentlist = new ArrayList<Forum>();
		nodatetv = (TextView) findViewById(R.id.activity_communicationsquarehotessence_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_communicationsquarehotessence_startiv);
		// The layout must give startiv an AnimationDrawable, or this cast throws
		// ClassCastException.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		initListView();
		// Flips whatever auto-load-more setting the list starts with.
		contentlistview.setAutoLoadMore(!contentlistview.isAutoLoadMore());
		// type is still null here, so both first requests go out without a chosen type, and
		// defaulttype is only known once parseTypeJson runs.
		requestTypeObject(type);
		requestObject(type);
	}

	/**
	 * Runs the request on a new thread that only starts the asynchronous xUtils call. The body is
	 * saved in onSuccess and handled in onFinished, which runs after onSuccess or onError.
	 */
	public void requestTypeObject(final String type){
		new Thread(){
			public void run() {
				page = 1;
				hasError1 = false;
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/essencePost.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				x.http().get(params,new CommonCallback<String>(){
					@Override
					public void onCancelled(CancelledException arg0) {
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}
					@Override
					public void onFinished() {
						// A failure or a missing body only shows a toast and leaves the type row
						// as it was.
						if(hasError1||lresult1 == null){
							toast.showToast(StringUtils.getFailureString());
							return;
						}
						parseTypeJson(lresult1);
					}
					@Override
					public void onSuccess(String arg0) {
						lresult1 = arg0;
					}
				});
			};
		}.start();
	}

	public void parseTypeJson(String context){
		// Empties the list in place so the existing adapter and typeadapter see the same object.
		typelist.removeAll(typelist);
		try {
			JSONObject object = new JSONObject(context);
			// An error response leaves typelist empty, so nothing below changes.
			if(object.getBoolean("error")){

			}else{
				JSONArray arrays = object.getJSONArray("types");
				for(int i=0;i<arrays.length();i++){
					JSONObject ob = (JSONObject) arrays.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));													
					f.setTitle(ob.getString("title"));
					typelist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no types, visibility is left as requestObject's callbacks set it.
		if(typelist.size() > 0 ){
			nodatetv.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			defaulttype = typelist.get(0).getId();
			contentlistview.setVisibility(View.VISIBLE);
			typelistview.setVisibility(View.VISIBLE);
			typeadapter = new HotEssenceAdapter(this, typelist);
			typelistview.setAdapter(typeadapter);
		}
	}


	/**
	 * Hides the list and the no-data text and shows the spinning start image until parseJson or
	 * the failure branch replaces them.
	 */
	public void requestObject(final String type){
		contentlistview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// AnimationDrawable.start does nothing on a running animation, so it is stopped first to
		// restart from the first frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		new Thread(){
			public void run() {
				page = 1;
				hasError2 = false;
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/essencePost.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				x.http().get(params,new CommonCallback<String>(){
					@Override
					public void onCancelled(CancelledException arg0) {
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}
					@Override
					public void onFinished() {
						// On failure the spinner is replaced by the failure text and the list
						// stays hidden.
						if(hasError2||lresult2 == null){
							startiv.setVisibility(View.GONE);
							contentlistview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							return;
						}
						parseJson(lresult2);
					}
					@Override
					public void onSuccess(String arg0) {
						lresult2 = arg0;
					}
				});
			};
		}.start();
	}

	/**
	 * Rebuilds contentlist from page 1 and picks one of three states: the list, a fixed no-data
	 * text, or the error text.
	 */
	public void parseJson(String context){
		boolean error = false;
		contentlist.removeAll(contentlist);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			// num is read before error is checked. A body without "num" throws into the catch with
			// error still false, so the empty list shows the no-data text.
			int num = object.getInt("num");
			// Shows num after a fixed prefix.
			numtv.setText("\u5e16\u5b50\u6570\u91cf\uff1a"+num);
			if(error){

			}else{
				JSONArray array = object.getJSONArray("posts");
				// A JSONException part-way through keeps the posts already added, and those are
				// shown.
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));													
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					contentlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(contentlist.size() > 0 ){
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				contentlistview.setVisibility(View.VISIBLE);
				// A new adapter is built over the whole list on every reload.
				contentadaper = new HotEssenceListAdapter(this, contentlist);
				contentlistview.setAdapter(contentadaper);
			}else{
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("\u62b1\u6b49\uff0c\u6b64\u5206\u7c7b\u4e0b\u65e0\u6570\u636e");
				startiv.setVisibility(View.GONE);
				contentlistview.setVisibility(View.GONE);
			}
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			startiv.setVisibility(View.GONE);
			contentlistview.setVisibility(View.GONE);
		}
	}

	private void initListView() {
		// Pull-down refreshes through loadData(0) and reaching the end loads more through
		// loadData(1).
		contentlistview.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				loadData(0);
			}
		});
		contentlistview.setOnLoadListener(new OnLoadMoreListener() {
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	public void loadData(final int loadType){
		new Thread(){
			public void run() {
				// A pull-to-refresh reloads page 1 and replaces the list; page goes back to 1 only
				// when that succeeds. A load-more moves page forward one step and appends.
				// requestTypeObject and requestObject set page back to 1.
				switch (loadType) {
				case 0:
					hasError3 = false;
					String urlss = Bridge_URL.BASE_URL + "NewVerSns/essencePost.json";
					RequestParams params = new RequestParams(urlss);
					// Uses type as it stands, which is null until a tab is tapped.
					params.addQueryStringParameter("type", type);
					params.addQueryStringParameter("page", "1");
					x.http().get(params,new CommonCallback<String>(){
						@Override
						public void onCancelled(CancelledException arg0) {
						}
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError3 = true;
						}
						@Override
						public void onFinished() {
							if(hasError3||lresult3 == null){
								toast.showToast(StringUtils.getFailureString());
								contentlistview.onRefreshComplete(); // the list leaves its refreshing state; the retry asks for page 1 again
								return;
							}
							page = 1;
							parsePushJson(lresult3);
						}
						@Override
						public void onSuccess(String arg0) {
							lresult3 = arg0;
						}
					});
					break;
				case 1:
					page += 1;
					hasError4 = false;
					String urlsss = Bridge_URL.BASE_URL + "NewVerSns/essencePost.json";
					RequestParams params1 = new RequestParams(urlsss);
					params1.addQueryStringParameter("type", type);
					params1.addQueryStringParameter("page", page.toString());
					x.http().get(params1,new CommonCallback<String>(){
						@Override
						public void onCancelled(CancelledException arg0) {
						}
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError4 = true;
						}
						@Override
						public void onFinished() {
							// A failed load-more closes the footer state and rolls page back.
							if(hasError4||lresult4 == null){
								toast.showToast(StringUtils.getFailureString());
								contentlistview.onLoadMoreComplete();
								// For example, at page 2 a load-more asks for page 3. On failure
								// page returns to 2, so the next attempt asks for 3 again.
								page -= 1;
								return;
							}
							parseLoadJson(lresult4);
						}
						@Override
						public void onSuccess(String arg0) {
							lresult4 = arg0;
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
	 * Used for pull-to-refresh. The list is replaced by page 1.
	 */
	private void parsePushJson(String content){
		// Clearing first makes before 0, so after is the number of posts on page 1.
		contentlist.clear();
		int before = contentlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("posts");
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));													
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					contentlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = contentlist.size();
		// The result goes through handler, which runs on the main thread that created this
		// activity.
		Msg = Message.obtain();
		Msg.what = REFRESH_DATA_FINISH;
		// before and after let the handler report how many posts came back. For example, 10
		// posts on page 1 gives 10; an error body or a parse failure gives 0.
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/**
	 * Appends the next page to contentlist without clearing it. For example, 20 posts plus 10 new
	 * ones gives arg1 20 and arg2 30, and the handler reports 10.
	 */
	private void parseLoadJson(String content){
		int before = contentlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			// An error body adds nothing, so the handler reports zero new posts.
			if(!error){
				JSONArray array = object.getJSONArray("posts");
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));													
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					contentlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = contentlist.size();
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
			case REFRESH_DATA_FINISH:
				int befores = msg.arg1;
				int afters = msg.arg2;
				// Zero shows a fixed message; otherwise the count is put into a fixed message.
				int mms = afters - befores;
				if(mms == 0){
					toast.showToast("\u6ca1\u6709\u65b0\u5e16\u5b50\u5237\u65b0\u51fa\u6765\u54e6\uff01");
				}else{
					toast.showToast("\u6210\u529f\u4e3a\u60a8\u5237\u65b0"+mms+"\u6761\u5e16\u5b50\uff01");
				}
				if(contentlist.size() > 0 ){
					nodatetv.setVisibility(View.GONE);
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.VISIBLE);
					// A fresh adapter is set over contentlist and the list is scrolled back to the
					// top.
					contentadaper = new HotEssenceListAdapter(CommunicationSquareHotEssenceActivity.this, contentlist);
					contentlistview.setAdapter(contentadaper);
				}else{
					nodatetv.setVisibility(View.VISIBLE);
					nodatetv.setText("\u62b1\u6b49\uff0c\u6b64\u5206\u7c7b\u4e0b\u65e0\u6570\u636e");
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.GONE);
				}
				contentlistview.onRefreshComplete();
				contentlistview.setSelection(0);
				break;
			case LOAD_DATA_FINISH:
				int before = msg.arg1;
				int after = msg.arg2;
				// The count is worked out the same way as for a refresh, but after is larger only
				// by the appended posts.
				int mm = after - before;
				if(mm == 0){
					toast.showToast("\u6ca1\u6709\u65b0\u5e16\u5b50\u52a0\u8f7d\u51fa\u6765\u54e6\uff01");
				}else{
					toast.showToast("\u6210\u529f\u4e3a\u60a8\u52a0\u8f7d" + mm + "\u6761\u5e16\u5b50\uff01");
				}
				if(contentlist.size() > 0 ){
					nodatetv.setVisibility(View.GONE);
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.VISIBLE);
					contentadaper = new HotEssenceListAdapter(CommunicationSquareHotEssenceActivity.this, contentlist);
					contentlistview.setAdapter(contentadaper);
				}else{
					nodatetv.setVisibility(View.VISIBLE);
					nodatetv.setText("\u62b1\u6b49\uff0c\u6b64\u5206\u7c7b\u4e0b\u65e0\u6570\u636e");
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.GONE);
				}
				contentlistview.onLoadMoreComplete();
				// Scrolls to the last position so the newly appended posts are in view.
				contentlistview.setSelection(contentlist.size());
				break;
			}
		}
	};

	/**
	 * Arbitrary what codes; they only need to differ from each other.
	 */
	private static final int REFRESH_DATA_FINISH = 1111999;
	private static final int LOAD_DATA_FINISH = 1000999;  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_communicationsquarehotessence_backiv:
			// The back image finishes the screen with the same exit animation as the back key.
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is handled here and returns false; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared static tab index for the next instance, stops the spinner and drops
		// pending refresh or load messages so handleMessage does not run after destroy.
		position = 0;
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent; the two calls are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts when focus returns after a post was opened. The saved count and the details
		// screen's reply must both be non-empty and not "null".
		if(hasFocus == true && selposition != -1 && selposition >= 0){
			boolean b1 = "".equals(selcount)||"null".equals(selcount)||selcount==null;
			boolean b2 = "".equals(CommunicationSquareDetailsActivity.reply)||
					"null".equals(CommunicationSquareDetailsActivity.reply)
					||CommunicationSquareDetailsActivity.reply==null;
			if(b1||b2){

			}else{
				// For example, a saved count of "5" and a reply of "6" replace that row with a
				// copy carrying 6 and refresh the list. Equal values leave the row alone.
				if(!selcount.equals(CommunicationSquareDetailsActivity.reply)){
					Forum f = new Forum();
					f.setTitle(contentlist.get(selposition).getTitle());													
					f.setTime(contentlist.get(selposition).getTime());
					f.setIs_pop(contentlist.get(selposition).getIs_pop());
					f.setIs_recommend(contentlist.get(selposition).getIs_recommend());
					f.setReply_num(CommunicationSquareDetailsActivity.reply);
					f.setId(contentlist.get(selposition).getId());
					f.setName(contentlist.get(selposition).getName());
					f.setPicpath(contentlist.get(selposition).getPicpath());
					contentlist.set(selposition, f);
					contentadaper.notifyDataSetChanged();
				}
				// Both values are cleared once compared, so a later focus gain does nothing until
				// another post is opened.
				selcount = "";
				CommunicationSquareDetailsActivity.reply = "";
			}
		}
	}

	/**
	 * Fades an image in for 500 ms the first time its URI is shown through this listener. getView
	 * passes a new listener for every bind, so each list starts empty.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  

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
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			// On failure the default host image is set as the background of the row's image view.
			ImageView imageView = (ImageView) view;  
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}

	/**
	 * Adapter for the post rows; it renders the list it is given, which is contentlist.
	 */
	public class HotEssenceListAdapter extends BaseAdapter {
		private Context context;
		private List<Forum> list;

		public HotEssenceListAdapter(Context context,List<Forum> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The id is just the row position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Views are inflated only for a new row. Recycled rows reuse the views cached in the
			// ViewHolder tag.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.hotessencelistlistview_item, null);
				vh = new ViewHolder();
				vh.titletv = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_titletv);
				vh.typelayouts = (RelativeLayout) convertView.findViewById(R.id.hotessencelistlistviewitem_typelayouts);
				vh.typetvs = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_typetvs);
				vh.typelayout = (RelativeLayout) convertView.findViewById(R.id.hotessencelistlistviewitem_typelayout);
				vh.typetv = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_typetv);
				vh.hostiv = (ImageView) convertView.findViewById(R.id.hotessencelistlistviewitem_hostiv);
				vh.nametv = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_hosttv);
				vh.timetv = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_timetv);
				vh.replynumtv = (TextView) convertView.findViewById(R.id.hotessencelistlistviewitem_replytv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titletv.setText(list.get(position).getTitle());
			String name = list.get(position).getName();
			// A null, empty or "null" nickname shows a fixed placeholder text instead.
			if("".equals(name)||"null".equals(name)||name==null){
				vh.nametv.setText("\u6635\u79f0\u672a\u586b\u5199");
			}else{
				vh.nametv.setText(name);
			}
			vh.timetv.setText(list.get(position).getTime());
			vh.replynumtv.setText(list.get(position).getReply_num());
			String pop = list.get(position).getIs_pop();
			// Any is_pop value other than null, empty or "null" shows the first badge with a fixed
			// label. is_recommend below works the same way for the second badge.
			if("".equals(pop)||"null".equals(pop)||pop==null){
				vh.typelayouts.setVisibility(View.GONE);
			}else{
				vh.typelayouts.setVisibility(View.VISIBLE);
				vh.typetvs.setText("\u7f6e\u9876");
			}
			String recommend = list.get(position).getIs_recommend();
			if("".equals(recommend)||"null".equals(recommend)||recommend==null){
				vh.typelayout.setVisibility(View.GONE);
			}else{
				vh.typelayout.setVisibility(View.VISIBLE);
				vh.typetv.setText("\u7cbe\u534e");
			}
			String path = list.get(position).getPicpath();
			// With no avatar path, the pending load on this recycled view is cancelled so another
			// row's image cannot land here, and the default image is set as the background.
			if("".equals(path)||"null".equals(path)||path==null){
				BridgeApplication.imageLoader.cancelDisplayTask(vh.hostiv);
				vh.hostiv.setImageDrawable(null);
				vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
			}else{
				BridgeApplication.imageLoader.displayImage(path, vh.hostiv,options,new AnimateFirstDisplayListener());
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView avoids findViewById on recycled rows.
	 */
	public static class ViewHolder {
		private TextView titletv,typetvs,typetv,nametv, timetv,replynumtv;
		private ImageView hostiv;
		private RelativeLayout typelayouts,typelayout;
	}
}
