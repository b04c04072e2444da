/*
 * Shows one user's posts as an always-expanded ExpandableListView, where each post is a group and
 * its replies are the children, fetched page by page from the dynaList.json endpoint. onResume
 * calls requestObject, which reloads page 1 and rebuilds everything through parseObject. Scrolling
 * to the bottom calls requestPageObject, which appends the next page through parsePageObject. Both
 * parsers share fatherlist, fathermap and mData, so a fresh adapter can be built from them each
 * time. The page, isloading and isupdate fields make sure only one next-page request runs at a
 * time and stop paging once a page brings nothing new.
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
import com.tech.bridgebetweencolleges.adapter.DynamicExpandAdapters;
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
 * 个人动态列表
 *
 */
public class MineSpaceBasicDynamicListsActivity extends Activity implements View.OnClickListener {
	
	private ImageView backiv,releaseiv;
	private TextView nodatetv;
	private ExpandableListView listview;
	private DynamicExpandAdapters adapter;
	/**
	 * Posts in display order; group i of the list is fatherlist.get(i).
	 */
	private List<Forum> fatherlist;//所有动态一级信息集合（除去二级回复）(int i = 0...)
	/**
	 * Reply lists keyed by post id; a repeated id overwrites the earlier entry, so both groups
	 * with that id then show the same replies.
	 */
	private HashMap<String, List<Forum>> fathermap;//所有动态二级回复信息Map集合(某个fatherlist.get(i)...)
	private List<Forum> sonlist;//存放一组评论数据内容的信息集合，每组数据信息封装在这里面，并传递给mData影响ExpandableListView的填充
	/**
	 * Kept parallel to fatherlist: mData.get(i) holds the replies of fatherlist.get(i), rebuilt
	 * from fathermap after every parse.
	 */
	private List<List<Forum>> mData;//ExpandableListView mData,每一组数据都被放载其中，影响ListView中的内容(多组情况下)
	
	private ImageView startiv;//加载页面Loading图
	private AnimationDrawable start_ad;
	
	/**
	 * Page 1 is reloaded by requestObject; each bottom hit adds one, and a failed page takes it
	 * back.
	 */
	private Integer page = 1;//页码标识
	private int befornum = 0;//加载前动态数量
	private int afternum = 0;//加载后动态数量
	private boolean isupdate = true;//是否还能加载更多动态
	private boolean isloading = false;//是否正在加载下一页
	private ToastUtils toast;
	private String uid;
	private boolean hasError1=false;//第一次数据访问异步线程是否出错
	private boolean hasError2=false;//第二次数据访问异步线程是否出错
	private String lresult1=null;//第一次访问返回的数据
	private String lresult2=null;//第二次访问返回的数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicdynamiclist);
		initView();
		
		//触底加载数据
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is handled, so the bottom check runs once when scrolling
				// stops rather than on every scroll frame.
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount counts the visible flat rows, so with all groups expanded this is
					// the last reply or post on screen.
					if(listview.getLastVisiblePosition() == (listview.getCount()-1)){//触底事件
						if(isupdate){
							if(!isloading){
								// The page number is advanced before the request and is rolled
								// back when the request fails.
								isloading = true;
								page++;
								requestPageObject();
							}
						}else{
							toast.showToast("暂时没有新动态了");
						}
					}
					listview.getFirstVisiblePosition();//当前第一个可见条目索引值
					break;  
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	//界面初始化
	public void initView(){
		// May be null if the caller sent no "uid" extra; it is passed as-is to every request.
		uid = getIntent().getStringExtra("uid");
		
		toast = new ToastUtils(this);
		//返回按钮
		backiv = (ImageView)findViewById(R.id.activity_minespacebasicdynamiclist_back);
		backiv.setOnClickListener(this);
		//发表快捷按钮
		releaseiv = (ImageView)findViewById(R.id.activity_minespacebasicdynamiclist_release);
		releaseiv.setOnClickListener(this);
		releaseiv.setVisibility(View.GONE);//隐藏发表按钮
		//暂无数据提示
		nodatetv = (TextView)findViewById(R.id.activity_minespacebasicdynamiclist_nodatetv);
		//加载页面Loading图
		startiv = (ImageView)findViewById(R.id.activity_minespacebasicdynamiclist_startiv);
		start_ad = (AnimationDrawable)startiv.getDrawable();
		//列表
		listview = (ExpandableListView)findViewById(R.id.activity_minespacebasicdynamiclist_listview);
		// Lets child views inside rows take focus before the list itself, so clickable parts of a
		// row still receive input.
		listview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		listview.setGroupIndicator(null);//隐藏ExpandableListView箭头
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//拦截分组点击，分组不可折叠
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes the click, so groups expanded in parseObject stay
				// expanded.
				return true;
			}
		});
		
		fatherlist = new ArrayList<Forum>();
		fathermap = new HashMap<String, List<Forum>>();
		sonlist = new ArrayList<Forum>();
		mData = new ArrayList<List<Forum>>();
	}
	
	//异步访问网络数据
	public void requestObject(){
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// Stopping before starting makes a running loading animation restart from its first frame.
		if(start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		hasError1=false;
		lresult1=null;
		// A full reload allows paging again even after an earlier page came back empty.
		isupdate = true;
		
		new Thread(){
			@Override
			public void run() {
				// Resetting page here keeps a later bottom hit asking for page 2 after a reload.
				page = 1;
				String urlss = Bridge_URL.BASE_URL+"NewVerUspace/dynaList.json";
				RequestParams params = new RequestParams(urlss);
		    	params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("uid", uid);
		    	// The thread only builds and submits the request; the response comes back through
		    	// this callback, where onSuccess or onError records the outcome and onFinished
		    	// acts on it.
		    	x.http().get(params, new Callback.CommonCallback<String>(){
			      @Override
			      public void onSuccess(String result) {//接口成功返回
			    	  lresult1=result;
			      }
			      @Override
			      public void onError(Throwable ex, boolean isOnCallback) {//接口访问错误
			    	  hasError1=true;
			      }
			      @Override
			      public void onCancelled(Callback.CancelledException cex) {
			      }
			      @Override
			      public void onFinished() {//接口访问完成
			    	// A missing result counts as failure as well, for example when the request was
			    	// cancelled and neither onSuccess nor onError stored anything.
			    	if(!hasError1 && lresult1!=null){
						parseObject(lresult1);
					}else{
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
	
	//解析网络数据
	public void parseObject(String context){
		// Clears the shared collections in place, because the adapter from the previous load holds
		// references to these same list objects.
		fatherlist.removeAll(fatherlist);
		fathermap = new HashMap<String, List<Forum>>();
		mData.removeAll(mData);
		sonlist.removeAll(sonlist);
		// If the JSON cannot be parsed, error is set, so the error text is shown.
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// A true server "error" flag skips parsing and leads to the error text below; a
			// missing flag throws and ends the same way.
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i=0;i<array.length();i++){
					// Each entry must have a "theme" object and a "feed" array; if any key is
					// missing, the whole load is treated as an error.
					JSONObject ob = (JSONObject)array.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");
					
					Forum f = new Forum();
					f.setId(ob1.getString("id"));//动态id
					f.setMember_id(ob1.getString("member_id"));//动态所属member_id
					f.setName(ob1.getString("uname"));//姓名
					f.setContent(ob1.getString("content"));//内容
					f.setTime(ob1.getString("time"));//时间
					f.setPicpath(ob1.getString("avatar"));//头像
					//图片
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for(int j=0;j<imgarray.length();j++){
						list.add(imgarray.getString(j));//图片URL
					}
					f.setImglist(list);
					fatherlist.add(f);
					
					//回复
					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for(int m=0;m<replyarray.length();m++){
						JSONObject o = (JSONObject)replyarray.opt(m);
						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					String sss = ob1.getString("id");
					fathermap.put(sss, listss);//存放同类动态Map值
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}

		if(!error){
			if(fatherlist.size()>0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				for(int i=0;i<fatherlist.size();i++){
					String sss = fatherlist.get(i).getId();//获取当前父辈动态ID值
					// The lookup uses the same theme id used as the map key, so each post gets its
					// own reply list unless ids repeat.
					sonlist = fathermap.get(sss);
					mData.add(sonlist);
				}
				// A new adapter is built instead of notifying the old one, so the list always
				// reflects the freshly rebuilt collections.
				adapter = new DynamicExpandAdapters(this,this,fatherlist,mData);
				listview.setAdapter(adapter);

				// Read right after setAdapter, before any group is expanded, so the count equals
				// the number of groups.
				int groupCount = listview.getCount();
				for (int i = 0; i < groupCount; i++) {
					listview.expandGroup(i);
				}

			}else{
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("个人动态列表暂为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
	}
	
	
	//异步访问网络数据
	public void requestPageObject(){
		// The flags are reset before each page so a previous failure or result cannot leak into
		// this request.
		hasError2=false;
		lresult2=null;
		
		new Thread(){
			@Override
			public void run() {
				String urlss = Bridge_URL.BASE_URL+"NewVerUspace/dynaList.json";
				RequestParams params = new RequestParams(urlss);
		    	params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("uid", uid);
		    	x.http().get(params, new Callback.CommonCallback<String>(){
			      @Override
			      public void onSuccess(String result) {//接口成功返回
			    	  lresult2=result;
			      }
			      @Override
			      public void onError(Throwable ex, boolean isOnCallback) {//接口访问错误
			    	  hasError2=true;
			      }
			      @Override
			      public void onCancelled(Callback.CancelledException cex) {
			      }
			      @Override
			      public void onFinished() {//接口访问完成
			    	// Cleared first, so the next bottom hit can request again whether this page
			    	// succeeded or failed.
			    	isloading = false;
			    	if(!hasError2 && lresult2!=null){
						parsePageObject(lresult2);
					}else{
						// Puts page back to the failed number, so the next bottom hit asks for the
						// same page again.
						page--;
						toast.showToast(StringUtils.getFailureString());
					}
			      }
			    });
			}
		}.start();
	}

	//解析网络数据
	public void parsePageObject(String context){
		// Marks where this page's posts start, both for trimming after a parse failure and for
		// choosing the group to select.
		befornum = fatherlist.size();//加载前条数
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject)array.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");
					
					Forum f = new Forum();
					f.setId(ob1.getString("id"));//动态id
					f.setMember_id(ob1.getString("member_id"));//动态所属member_id
					f.setName(ob1.getString("uname"));//姓名
					f.setContent(ob1.getString("content"));//内容
					f.setTime(ob1.getString("time"));//时间
					f.setPicpath(ob1.getString("avatar"));//头像
					//图片
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for(int j=0;j<imgarray.length();j++){
						list.add(imgarray.getString(j));//图片URL
					}
					f.setImglist(list);
					// Posts are appended to the existing list, so earlier pages stay in place.
					fatherlist.add(f);
					
					//回复
					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for(int m=0;m<replyarray.length();m++){
						JSONObject o = (JSONObject)replyarray.opt(m);
						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					String sss = ob1.getString("id");
					fathermap.put(sss, listss);//存放同类动态Map值
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
			// Reply lists already put into fathermap for the removed posts stay in the map; only
			// fatherlist is trimmed back to its size before this page.
			fatherlist.subList(befornum, fatherlist.size()).clear();//去掉未解析完整的动态
		}

		if(!error){
			if(fatherlist.size()>0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				// mData is rebuilt from the start because fatherlist now holds every page loaded
				// so far.
				mData.removeAll(mData);
				for(int i=0;i<fatherlist.size();i++){
					String sss = fatherlist.get(i).getId();//获取当前父辈动态ID值
					sonlist = fathermap.get(sss);
					mData.add(sonlist);
				}
				adapter = new DynamicExpandAdapters(this,this,fatherlist,mData);
				listview.setAdapter(adapter);

				// As in parseObject, this counts groups only because the new adapter starts with
				// every group collapsed.
				int groupCount = listview.getCount();
				for (int i = 0; i < groupCount; i++) {
					listview.expandGroup(i);
				}
				
				// Moves the selection to the first newly loaded post.
				listview.setSelectedGroup(befornum);

			}else{
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("个人动态列表暂为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		}else{
			toast.showToast(StringUtils.getErrorString());
		}
		
		// For example, 10 posts before and 20 after shows "成功加载10条新动态" and selects group 10, the
		// first post of the new page.
		afternum = fatherlist.size();//加载后数量
		// When a page adds no posts, further scroll-to-bottom requests stop and only the toast is
		// shown. A page that had an error flag or could not be parsed is requested again.
		if(error){
			page--;
		}else if(afternum-befornum>0){
			toast.showToast("成功加载"+(afternum-befornum)+"条新动态");
		}else{
			toast.showToast("暂时没有新动态了");
			isupdate=false;
		}
	}
	
	/**
	 * The release button is hidden in initView, so this handler only sees it if the button is made
	 * visible again.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_minespacebasicdynamiclist_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_minespacebasicdynamiclist_release:
			// Logged-in users go to the editor; everyone else is sent to LoginActivity, which is
			// started by class name.
			if(BridgeApplication.isLoginState()){//已经登录
				Intent intentss = new Intent(this,MineSpaceBasicDynamicEditorActivity.class);
				startActivity(intentss);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}else{//登录页面
				Intent intent = new Intent();
				intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
			break;
		}
	}
	
	// 返回键关闭页面，其余按键交给父类处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same exit animation as the back icon and returns false;
		// all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	//详情页操作成功后重新获取焦点时刷新列表
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is static and set by the details screen; it is cleared after the reload so a
		// later focus change does not reload again.
		if(MineSpaceBasicDynamicDetailsActivity.issuccess&hasFocus){
			requestObject();
			MineSpaceBasicDynamicDetailsActivity.issuccess = false;
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//umeng统计
		
		// Runs on every resume, so returning to this screen always reloads from page 1 and the
		// scroll position is lost.
		requestObject();//访问网络，初始化界面
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//umeng统计
	}
	protected void onDestroy() {
		super.onDestroy();
		// Stops the looping loading animation if the page is closed while a request is still
		// running.
		if(start_ad.isRunning()){
			start_ad.stop();
		}
	}

}
