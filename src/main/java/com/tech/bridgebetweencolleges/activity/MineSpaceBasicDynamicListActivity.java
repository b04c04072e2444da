/*
 * Shows the logged-in user's own posts in an expandable list, with one group per post and that
 * post's replies as its children. On creation, requestObject fetches page 1 and parseObject
 * rebuilds every container from it. When scrolling stops on the last row, requestPageObject
 * fetches the next page and parsePageObject appends it. Both paths share fatherlist, fathermap and
 * mData and rebuild the adapter each time, while page, isupdate and isloading control paging.
 * Regaining window focus after the details or editor screen has set its static issuccess flag
 * triggers a full reload.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.DynamicExpandAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @see	个人动态界面
 * */
public class MineSpaceBasicDynamicListActivity extends Activity implements View.OnClickListener{

	private ImageView backiv;
	private ImageView releaseiv;

	private ExpandableListView listview;

	/**
	 * Post headers in server order; index i here is group i of the adapter.
	 */
	private List<Forum> fatherlist;		// 一级容器
	/**
	 * Maps a post id to its reply list. A repeated id overwrites the earlier list, so every group
	 * with that id shows the later replies.
	 */
	private HashMap<String, List<Forum>> fathermap;		// Hash容器
	/**
	 * Only a temporary used while merging; after a merge it holds the last group's reply list.
	 */
	private List<Forum> sonlist;		// 二级容器
	/**
	 * Reply lists kept parallel to fatherlist: mData.get(i) holds the children of
	 * fatherlist.get(i).
	 */
	private List<List<Forum>> mData;

	private DynamicExpandAdapter adapter;
	private ToastUtils toast;
	private String uid;
	private TextView nodatetv;		// 显示无数据
	private ImageView startiv;
	private AnimationDrawable start_ad;
	/**
	 * Last page requested. A full reload resets it to 1, and each scroll-triggered request raises
	 * it by one.
	 */
	private Integer page = 1;
	/**
	 * befornum and afternum hold the post count before and after a page is appended. For example,
	 * 10 before and 15 after gives a toast reporting 5 new posts.
	 */
	private int befornum = 0;
	private int afternum = 0;
	/**
	 * While true, reaching the bottom requests another page; otherwise it only shows a "no new
	 * posts" toast.
	 */
	private boolean isupdate =  true;
	/**
	 * Set while a page request is in flight, so repeated scroll events cannot start a second one.
	 */
	private boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicdynamiclist);
		initView();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Acts only when the reported scroll state is 0.
				case 0:

					// getCount counts flattened rows, groups and expanded replies alike, so this
					// holds when the very last row is visible.
					if (listview.getLastVisiblePosition() == listview.getCount() - 1) {
						if (isupdate) {
							if (!isloading) {
								// The page number is raised before the request and is lowered
								// again if that page fails, but not if it comes back empty.
								isloading = true;
								page = page + 1;
								requestPageObject();
							}
						} else {
							toast.showToast("暂时没有新动态了");
						}
					}
					listview.getFirstVisiblePosition();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 初始化界面
	public void initView(){
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiclist_back);
		backiv.setOnClickListener(this);

		releaseiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiclist_release);
		releaseiv.setOnClickListener(this);

		nodatetv = (TextView) findViewById(R.id.activity_minespacebasicdynamiclist_nodatetv);

		startiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiclist_startiv);
		// The image's drawable must be an AnimationDrawable, otherwise this cast throws.
		start_ad = (AnimationDrawable) startiv.getDrawable();

		listview = (ExpandableListView) findViewById(R.id.activity_minespacebasicdynamiclist_listview);
		listview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		listview.setGroupIndicator(null);	// 去掉箭头

		// Returning true consumes group clicks, so groups can never collapse; together with
		// expandGroup, every reply stays visible.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// 获取数据,创建Hash容器
		fatherlist = new ArrayList<Forum>();
		fathermap = new HashMap<String, List<Forum>>();	// Hash容器

		sonlist = new ArrayList<Forum>();
		mData = new ArrayList<List<Forum>>();
		requestObject();
	}

	/**
	 * The response body and error flag are handed from onSuccess and onError to onFinished, which
	 * alone decides the outcome.
	 */
	private String lresult1 = null;
	private boolean hasError1 = false;
	public void requestObject(){
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);

		// A running animation is stopped first so that it restarts from its first frame.
		if (start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}

		new Thread(){
			@Override
			public void run() {
				// Resetting page and isupdate here makes every full reload start at page 1 and
				// re-enables paging.
				page = 1;
				isupdate = true;
				uid = BridgeApplication.getKey();

				String url = Bridge_URL.BASE_URL + "NewVerUspace/dynaList.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("page",page.toString());
				params.addQueryStringParameter("uid",uid);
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
						// Parses only when no error was reported and a body arrived; otherwise the
						// list and spinner are replaced by the failure text.
						if (!hasError1 && lresult1 != null) {
							parseObject(lresult1);
						} else {
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
							startiv.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects
	 * {"error":bool,"main":[{"theme":{id,uname,content,time,avatar,url:[...]},"feed":[{id,sname,content,pname}]}]}
	 * and rebuilds all containers from scratch.
	 */
	public void parseObject(String context){
		fatherlist.removeAll(fatherlist);
		fathermap = new HashMap<String, List<Forum>>();
		mData.removeAll(mData);
		sonlist.removeAll(sonlist);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// 对返回的信息进行 判断
			error = object.getBoolean("error");
			// When the server sets error, nothing is parsed and the error branch below shows the
			// error text.
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i =0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");


					// 父类容器...
					Forum f = new Forum();
					f.setId(ob1.getString("id"));
					f.setName(ob1.getString("uname"));
					f.setContent(ob1.getString("content"));
					f.setTime(ob1.getString("time"));
					f.setPicpath(ob1.getString("avatar"));

					// 转换成list类型...
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for (int j=0;j<imgarray.length();j++){
						list.add(imgarray.getString(j));
					}
					f.setImglist(list);
					fatherlist.add(f);

					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for (int m=0;m<replyarray.length();m++){
						JSONObject o = (JSONObject) replyarray.opt(m);

						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					String sss = ob1.getString("id");
					fathermap.put(sss, listss);
				}
			}
		} catch (JSONException e){
			e.printStackTrace();
			error = true;
		}






		if (!error) {
			if (fatherlist.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				// Pairs each post with its replies by looking up its id, keeping mData in the same
				// order as fatherlist.
				for (int i=0;i<fatherlist.size();i++){
					String sss = fatherlist.get(i).getId();
					sonlist = fathermap.get(sss);
					// 将容器归并为一个集合
					mData.add(sonlist);
				}


				adapter = new DynamicExpandAdapter(this,this, fatherlist,mData);


				listview.setAdapter(adapter);
				// Right after setAdapter no group is expanded, so the row count equals the group
				// count. It is read once before expanding.
				int groupCount = listview.getCount();
				for (int i=0; i<groupCount; i++) {
					listview.expandGroup(i);
				}

			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("个人动态列表暂为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		} else {
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
	}




	/**
	 * Fetches the page number the scroll listener has already raised. No spinner is shown, so the
	 * current list stays visible meanwhile.
	 */
	public void requestPageObject(){

			new Thread(){
				@Override
				public void run() {
					uid = BridgeApplication.getKey();
					String url = Bridge_URL.BASE_URL + "NewVerUspace/dynaList.json";
					RequestParams params = new RequestParams(url);
					params.addQueryStringParameter("page",page.toString());
					params.addQueryStringParameter("uid",uid);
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
							// Cleared before the outcome is checked, so the next scroll can
							// request again after either success or failure.
							isloading = false;
							if (!hasError2 && lresult2 != null) {
								parsePageObject(lresult2);
							} else {
								// On a transport failure the page number is restored, so the same
								// page is retried on the next scroll.
								page = page - 1;
								toast.showToast(StringUtils.getFailureString());
							}
						}
					});
				}
			}.start();
	}

	private String lresult2 = null;
	private boolean hasError2 = false;
	/**
	 * Appends one page to the existing containers instead of clearing them, then rebuilds the
	 * adapter over all posts.
	 */
	public void parsePageObject(String context){
		befornum = fatherlist.size();
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// 对返回的信息进行 判断
			error = object.getBoolean("error");
			if (!error){
				JSONArray array =  object.getJSONArray("main");
				for (int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");

					// 父类容器...
					Forum f = new Forum();
					f.setId(ob1.getString("id"));
					f.setName(ob1.getString("uname"));
					f.setContent(ob1.getString("content"));
					f.setTime(ob1.getString("time"));
					f.setPicpath(ob1.getString("avatar"));

					// 转换成list类型...
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for (int j=0;j<imgarray.length();j++){
						list.add(imgarray.getString(j));
					}
					f.setImglist(list);
					fatherlist.add(f);

					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for (int m=0;m<replyarray.length();m++){
						JSONObject o = (JSONObject) replyarray.opt(m);

						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					String sss = ob1.getString("id");
					fathermap.put(sss, listss);
				}
			}
		} catch (JSONException e){
			e.printStackTrace();
			error = true;
			// Removes the posts this page added before the exception, restoring fatherlist to its
			// earlier size. Their fathermap entries remain, but mData is built only from
			// fatherlist ids.
			fatherlist.subList(befornum, fatherlist.size()).clear();
		}

		if (!error) {
			if (fatherlist.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				// mData is rebuilt for every group, old and new, because the new adapter replaces
				// the old one.
				mData.removeAll(mData);
				for (int i=0;i<fatherlist.size();i++){
					String sss = fatherlist.get(i).getId();
					sonlist = fathermap.get(sss);
					// 将容器归并为一个集合
					mData.add(sonlist);
				}

				adapter = new DynamicExpandAdapter(this,this, fatherlist,mData);
				listview.setAdapter(adapter);
				int groupCount = listview.getCount();
				for (int i=0; i<groupCount; i++) {
					listview.expandGroup(i);           //这个方法由ExpandableListView维护
				}
				// The new adapter starts at the top, so this jumps to the first new post. For
				// example, with befornum 10 it selects group 10.
				listview.setSelectedGroup(befornum);
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("个人动态列表暂为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		} else {
			toast.showToast(StringUtils.getErrorString());
		}

		afternum = fatherlist.size();
		// A page that had an error flag or could not be parsed is requested again.
		if (error) {
			page = page - 1;
		} else if ((afternum-befornum) > 0){
			toast.showToast("成功加载"+(afternum-befornum)+"条新动态");
		} else {
			toast.showToast("暂时没有新动态了");
			// Once a page adds nothing, paging stops until the next full reload, which sets it
			// back to true.
			isupdate = false;
		}
	}

	@Override
	public void onClick(View v) {
		
		// Back finishes with the same exit animation as the hardware back key. Release opens the
		// editor when logged in, otherwise the login screen.
		switch (v.getId()) {
		case R.id.activity_minespacebasicdynamiclist_back:
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;

		case R.id.activity_minespacebasicdynamiclist_release:
			// 选择跳转界面..
			if (BridgeApplication.isLoginState()) {	// 判断是否登录...
				Intent intentss = new Intent(MineSpaceBasicDynamicListActivity.this, MineSpaceBasicDynamicEditorActivity.class);
				startActivity(intentss);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			} else {
				Intent intent = new Intent();
				intent.setClassName(this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toParent = false;
		// The back key is consumed here, and false is returned for it. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			toParent = super.onKeyDown(keyCode, event);
		}
		return toParent;
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume to the analytics agent, which is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each flag set by the details or editor screen causes a full reload and is then cleared.
		// If both are set, requestObject runs twice.
		if (hasFocus){
			// 判断是否需要重新加载..
			if (MineSpaceBasicDynamicDetailsActivity.issuccess){
				requestObject();
				MineSpaceBasicDynamicDetailsActivity.issuccess = false;
			} 
			if (MineSpaceBasicDynamicEditorActivity.issuccess){
				requestObject();
				MineSpaceBasicDynamicEditorActivity.issuccess = false;
			}
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if (start_ad.isRunning()){
			start_ad.stop();
		}
		// Only the details screen's flag is reset here; the editor's flag is cleared only by a
		// reload in onWindowFocusChanged.
		MineSpaceBasicDynamicDetailsActivity.issuccess = false;
	}
}
