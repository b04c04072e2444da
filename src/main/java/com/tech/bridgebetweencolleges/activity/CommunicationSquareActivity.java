/*
 * Shows a community square screen with two parts: a list of forum sections, and an expandable feed
 * of recent posts in which each post is a group and its replies are its children. initView binds
 * the views, sets up the shared image loader and calls requestObject. requestObject fetches page 1
 * of a single JSON endpoint, and parseObject clears everything collected so far before rebuilding
 * both adapters. Tapping the more text advances page and calls requestPageObject, whose
 * parsePageObject replaces the section list but appends new posts to fatherlist and fathermap,
 * then rebuilds mData in fatherlist order. Section rows and the two header layouts open other
 * screens with string extras.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.tech.bridgebetweencolleges.adapter.DynamicExpandAdapterss;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.ExpandableListViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能：交流广场
 */
public class CommunicationSquareActivity extends Activity implements View.OnClickListener{

	private ImageView backiv;
	private RelativeLayout hotessencelayout,newbieguidelayout;
	private ListViewForScrollView listview;
	private ScrollView sv;
	/**
	 * Sections parsed from the "forum" array. Every parse replaces its contents, and
	 * CommunicationAdapter is built on this same list object.
	 */
	private List<Forum> communicationlist;
	private CommunicationAdapter comadapter;
	private TextView communicationnodatetv;
	private ToastUtils toast;
	
	private ExpandableListViewForScrollView expandlistview;
	/**
	 * Post groups from the "dialog" array, kept in arrival order. parseObject clears it, but
	 * parsePageObject only appends to it, so it grows with each extra page.
	 */
	private List<Forum> fatherlist;
	/**
	 * Maps a post's theme id to its reply list. Because replies are keyed by id, two posts that
	 * share an id both show the replies of whichever one was parsed last.
	 */
	private HashMap<String,List<Forum>> fathermap;
	/**
	 * Scratch reference reused while mData is built; after a parse it points at the reply list of
	 * the last group.
	 */
	private List<Forum> sonlist;
	/**
	 * Child lists aligned by index with fatherlist, so mData.get(i) holds the replies of
	 * fatherlist.get(i), which is the pairing DynamicExpandAdapterss receives.
	 */
	private List<List<Forum>> mData;
	private DynamicExpandAdapterss adapter;
	private TextView moretv;
	private TextView nodatetv;
	private RelativeLayout nodatelayout;
	private TextView nodatetvs;
	/**
	 * Current feed page. It is 1 after a full load, is incremented before a page request, and is
	 * decremented again if that request fails.
	 */
	private Integer page = 1;
	/**
	 * Size of fatherlist before and after a page parse; their difference is the number reported in
	 * the toast.
	 */
	private int befornum = 0,afternum = 0;
	
	private DisplayImageOptions options;
	/**
	 * Outcome flags and response bodies written by the async callbacks and read in onFinished. The
	 * 1 pair serves the full load and the 2 pair serves paging.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicationsquare);
		initView();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent intent=new Intent(CommunicationSquareActivity.this,CommunicationSquareListActivity.class);
				// arg2 indexes communicationlist directly. This holds because the adapter on
				// listview is always built from that same list.
				intent.putExtra("id", communicationlist.get(arg2).getId());
				intent.putExtra("typesss", "一般");
				intent.putExtra("result", "其他");
				intent.putExtra("name", communicationlist.get(arg2).getTitle());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}
	
	public void initView()
	{
		toast = new ToastUtils(this);
		// Initialises the application-wide image loader with a default configuration every time
		// this screen is created.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		// Options shared by every section row: an empty URI or a failed load shows index_tophot,
		// and results are cached in memory and on disc. RGB_565 uses 2 bytes per pixel instead of
		// 4.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.index_tophot)
		.showImageOnFail(R.drawable.index_tophot)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		nodatelayout = (RelativeLayout) findViewById(R.id.activity_communicationsquare_nodatelayout);
		nodatetvs = (TextView) findViewById(R.id.activity_communicationsquare_nodatetvssss);
		sv = (ScrollView) findViewById(R.id.activity_communicationsquare_scrollview);
		// Starts the scroll view at the top.
		sv.smoothScrollTo(0, 0);
		backiv = (ImageView) findViewById(R.id.activity_communicationsquare_backiv);
		backiv.setOnClickListener(this);
		hotessencelayout = (RelativeLayout) findViewById(R.id.activity_communicationsquare_hotessencelayout);
		hotessencelayout.setOnClickListener(this);
		newbieguidelayout = (RelativeLayout) findViewById(R.id.activity_communicationsquare_newbieguidelayout);
		newbieguidelayout.setOnClickListener(this);
		listview = (ListViewForScrollView) findViewById(R.id.activity_communicationsquare_listview);
		communicationnodatetv = (TextView) findViewById(R.id.activity_communicationsquare_communicationnodatetv);
		communicationlist = new ArrayList<Forum>();
		
		expandlistview = (ExpandableListViewForScrollView) findViewById(R.id.activity_communicationsquare_dynamic_listview);
		moretv = (TextView) findViewById(R.id.activity_communicationsquare_dynamic_moretv);
		moretv.setOnClickListener(this);
		nodatetv = (TextView) findViewById(R.id.activity_communicationsquare_dynamicnodatetv);
		// Keeps focusable children inside feed rows from taking focus away from the rows
		// themselves.
		expandlistview.setDescendantFocusability(ExpandableListView.FOCUS_BLOCK_DESCENDANTS);
		expandlistview.setGroupIndicator(null);
		//屏蔽点击事件
		expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so tapping a post cannot collapse it;
				// groups stay expanded as the parse methods leave them.
				return true;
			}
		});
		
		fatherlist = new ArrayList<Forum>();
		fathermap = new HashMap<String,List<Forum>>();
		sonlist = new ArrayList<Forum>();
		mData = new ArrayList<List<Forum>>();
		
		// Starts the first load. It must run after the four collections above are created, because
		// parseObject clears and fills them.
		requestObject();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.activity_communicationsquare_backiv:
			finish();
			// Same exit animation as the back key in onKeyDown.
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_communicationsquare_hotessencelayout:
			intent = new Intent(CommunicationSquareActivity.this,CommunicationSquareHotEssenceActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_communicationsquare_newbieguidelayout:
			intent = new Intent(CommunicationSquareActivity.this,CommunicationSquareListActivity.class);
			// The guide screen is opened with a fixed id of "0" and its own type and result
			// strings, unlike a section tap, which passes the section's id and title.
			intent.putExtra("id", "0");
			intent.putExtra("result", "新手指南");
			intent.putExtra("typesss", "新手指南");
			intent.putExtra("name", "新手指南");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_communicationsquare_dynamic_moretv:
			// The page is advanced before the request so requestPageObject sends the next number.
			// Its failure branch rolls the value back.
			page = page+1;
			moretv.setText("更多动态加载中...");
			//动态请求数据
			requestPageObject();
			break;

		default:
			break;
		}
	}
	
	public void requestObject()
	{
		// Hides the content and shows the loading placeholder until either parseObject or the
		// failure branch swaps them.
		sv.setVisibility(View.GONE);
		nodatelayout.setVisibility(View.VISIBLE);
		nodatetvs.setText("数据加载中...");
		
		new Thread() {
			@Override
			public void run() {
				// Resets paging so a full reload always asks for page 1, even after pages 2 and 3
				// were loaded.
				page = 1;
				String urlsss = Bridge_URL.BASE_URL + "NewVerSns/sns.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("page", page.toString());
				// The request is asynchronous. onSuccess and onError only record the outcome, and
				// onFinished, which runs after either of them, acts on it.
				x.http().get(params,
						new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								lresult1 = result;
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								hasError1 = true;
							}

							@Override
							public void onCancelled(
									Callback.CancelledException cex) {
							}

							@Override
							public void onFinished() {
								// Parses only when no error was flagged and a body arrived;
								// otherwise the placeholder stays and shows the shared failure
								// text.
								if (!hasError1 && lresult1 != null) {
									parseObject(lresult1);
								} else {
									sv.setVisibility(View.GONE);
									nodatelayout.setVisibility(View.VISIBLE);
									nodatetvs.setText(StringUtils.getFailureString());
								}
							}
						});
			}
		}.start();
	}
	
	/**
	 * 解析数据
	 * @param context
	 */
	public void parseObject(String context)
	{
		sv.setVisibility(View.VISIBLE);
		nodatelayout.setVisibility(View.GONE);
		// Clears every collection and replaces fathermap, so posts and replies from earlier pages
		// do not survive a full reload.
		communicationlist.removeAll(communicationlist);
		fatherlist.removeAll(fatherlist);
		fathermap = new HashMap<String,List<Forum>>();
		mData.removeAll(mData);
		sonlist.removeAll(sonlist);
		try
		{
			JSONObject object = new JSONObject(context);
			// If "error" is true nothing is parsed, the lists stay empty, and both sections fall
			// through to their empty text below.
			Boolean error = object.getBoolean("error");
			if (!error)
			{
				//交流版块
				JSONArray array = object.getJSONArray("forum");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("pt_id"));
					f.setTitle(ob.getString("item"));
					f.setContent(ob.getString("title"));
					f.setTodaynum(ob.getString("num"));
					f.setTime(ob.getString("c_time"));
					f.setPicpath(ob.getString("ico"));
					
					communicationlist.add(f);
				}
				
				//24小时动态
				JSONArray arrays = object.getJSONArray("dialog");
				// Each "dialog" entry carries a "theme" object for the post and a "feed" array for
				// its replies.
				for (int i = 0; i < arrays.length(); i++)
				{
					JSONObject ob = (JSONObject) arrays.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");
					Forum f = new Forum();
					f.setId(ob1.getString("id"));
					f.setMember_id(ob1.getString("member_id"));
					f.setName(ob1.getString("uname"));
					f.setContent(ob1.getString("content"));
					f.setTime(ob1.getString("c_time"));
					f.setPicpath(ob1.getString("avatar"));
					
					// The post's image URLs are copied into a new list for each post.
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for (int j = 0; j < imgarray.length(); j++)
					{
						list.add(imgarray.getString(j));
					}
					f.setImglist(list);
					
					fatherlist.add(f);
					
					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for (int m = 0; m < replyarray.length(); m++)
					{
						JSONObject o = (JSONObject) replyarray.opt(m);
						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					// Replies are stored under the same theme id that was set as the group's id,
					// so the lookup when building mData finds them.
					String sss = ob1.getString("id");
					fathermap.put(sss, listss);
				}
			}
		} catch (JSONException e)
		{
			// A JSONException stops parsing but keeps what was already added. For example, if the
			// third section lacks "ico", the first two still display.
			e.printStackTrace();
		}
		
		if (communicationlist.size() > 0)
		{
			listview.setVisibility(View.VISIBLE);
			communicationnodatetv.setVisibility(View.GONE);
			// A new adapter is set on every parse rather than notifying the old one.
			comadapter = new CommunicationAdapter(CommunicationSquareActivity.this, communicationlist);
			listview.setAdapter(comadapter);
		}else
		{
			communicationnodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			communicationnodatetv.setText("交流版块暂无数据");
		}
		
		if (fatherlist.size() > 0)
		{
			expandlistview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			moretv.setVisibility(View.VISIBLE);
			// mData is rebuilt from fatherlist order so that each child list sits at its group's
			// index.
			for (int i = 0; i < fatherlist.size(); i++)
			{
				String sss = fatherlist.get(i).getId();
				sonlist = fathermap.get(sss);
				mData.add(sonlist);
			}
			adapter = new DynamicExpandAdapterss(this, CommunicationSquareActivity.this, fatherlist, mData);
			expandlistview.setAdapter(adapter);
			// Right after setAdapter every group is collapsed and counts as one row, so this count
			// equals the number of posts.
			int groupCount = expandlistview.getCount(); // 这个方法在setAdapter后调用
			for (int i = 0; i < groupCount; i++) {
				expandlistview.expandGroup(i);
			}
		}else
		{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText("24小时动态暂无数据");
			expandlistview.setVisibility(View.GONE);
			moretv.setVisibility(View.GONE);
		}
	}
	
	public void requestPageObject()
	{
		// Clears the outcome of any earlier page request so that a stale body is not parsed again.
		hasError2 = false;
		lresult2 = null;
		new Thread() {
			@Override
			public void run() {
				String urlsss = Bridge_URL.BASE_URL + "NewVerSns/sns.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("page", page.toString());
				x.http().get(params,
						new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								lresult2 = result;
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								hasError2 = true;
							}

							@Override
							public void onCancelled(
									Callback.CancelledException cex) {
							}

							@Override
							public void onFinished() {
								// On failure, the else branch restores the label, undoes the page
								// increment and shows the failure text as a toast.
								if (!hasError2 && lresult2 != null) {
									parsePageObject(lresult2);
								} else {
									moretv.setText("加载更多");
									page = page - 1; // the retry asks for the same page
									toast.showToast(StringUtils.getFailureString());
								}
							}
						});
			}
		}.start();
	}
	
	/**
	 * 解析数据
	 * @param context
	 */
	public void parsePageObject(String context)
	{
		// Restores the label before parsing, whatever the result turns out to be.
		moretv.setText("加载更多");
		// The section list is replaced by this page's "forum" array, while posts are appended
		// below.
		communicationlist.removeAll(communicationlist);
		// mData is emptied and rebuilt from the whole, larger fatherlist, which keeps child lists
		// index-aligned with the groups.
		mData.removeAll(mData);
		// Size recorded before any new posts are appended.
		befornum = fatherlist.size();
		try
		{
			JSONObject object = new JSONObject(context);
			Boolean error = object.getBoolean("error");
			if (!error)
			{
				//交流版块
				JSONArray array = object.getJSONArray("forum");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("pt_id"));
					f.setTitle(ob.getString("item"));
					f.setContent(ob.getString("title"));
					f.setTodaynum(ob.getString("num"));
					f.setTime(ob.getString("c_time"));
					f.setPicpath(ob.getString("ico"));
					
					communicationlist.add(f);
				}
				
				//24小时动态
				JSONArray arrays = object.getJSONArray("dialog");
				for (int i = 0; i < arrays.length(); i++)
				{
					JSONObject ob = (JSONObject) arrays.opt(i);
					JSONObject ob1 = ob.getJSONObject("theme");
					Forum f = new Forum();
					f.setId(ob1.getString("id"));
					f.setMember_id(ob1.getString("member_id"));
					f.setName(ob1.getString("uname"));
					f.setContent(ob1.getString("content"));
					f.setTime(ob1.getString("c_time"));
					f.setPicpath(ob1.getString("avatar"));
					
					JSONArray imgarray = ob1.getJSONArray("url");
					ArrayList<String> list = new ArrayList<String>();
					for (int j = 0; j < imgarray.length(); j++)
					{
						list.add(imgarray.getString(j));
					}
					f.setImglist(list);
					
					fatherlist.add(f);
					
					JSONArray replyarray = ob.getJSONArray("feed");
					List<Forum> listss = new ArrayList<Forum>();
					for (int m = 0; m < replyarray.length(); m++)
					{
						JSONObject o = (JSONObject) replyarray.opt(m);
						Forum ff = new Forum();
						ff.setId(o.getString("id"));
						ff.setName(o.getString("sname"));
						ff.setContent(o.getString("content"));
						ff.setReplyname(o.getString("pname"));
						listss.add(ff);
					}
					String sss = ob1.getString("id");
					// Writes into the existing map, so reply lists from earlier pages remain
					// available for their groups.
					fathermap.put(sss, listss);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		if (communicationlist.size() > 0)
		{
			listview.setVisibility(View.VISIBLE);
			communicationnodatetv.setVisibility(View.GONE);
			comadapter = new CommunicationAdapter(CommunicationSquareActivity.this, communicationlist);
			listview.setAdapter(comadapter);
		}else
		{
			communicationnodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			communicationnodatetv.setText("交流版块暂无数据");
		}
		
		if (fatherlist.size() > 0)
		{
			expandlistview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			moretv.setVisibility(View.VISIBLE);
			for (int i = 0; i < fatherlist.size(); i++)
			{
				String sss = fatherlist.get(i).getId();
				sonlist = fathermap.get(sss);
				mData.add(sonlist);
			}
			adapter = new DynamicExpandAdapterss(this, CommunicationSquareActivity.this, fatherlist, mData);
			expandlistview.setAdapter(adapter);
			int groupCount = expandlistview.getCount(); // 这个方法在setAdapter后调用
			for (int i = 0; i < groupCount; i++) {
				expandlistview.expandGroup(i);
			}
		}else
		{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText("24小时动态暂无数据");
			expandlistview.setVisibility(View.GONE);
			moretv.setVisibility(View.GONE);
		}
		
		// For example, 10 posts before and 15 after produces a toast reporting 5 new posts. A
		// difference of zero shows the no-new-posts message instead.
		afternum = fatherlist.size();
		// Only paging reports a count; after a full load page is 1 and no toast appears.
		if (page>1)
		{
			if (afternum-befornum>0)
			{
				toast.showToast("成功加载"+(afternum-befornum)+"条新动态");
			}else
			{
				toast.showToast("暂时没有新动态了");
			}
		}
	}
	
	/**
	 * Row adapter for the section list. It reads the list it was given on every call, so it
	 * reflects changes made to that list.
	 */
	public class CommunicationAdapter extends BaseAdapter{

		private Context context;
		private List<Forum> list;
		
		public CommunicationAdapter(Context context,List<Forum> list) {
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
			ViewHolder vh;
			// View holder pattern: a fresh row is inflated and its child views are cached in the
			// tag, while a recycled row only reads the tag back.
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.communicationsquare_listviewitem, null);
				vh = new ViewHolder();
				vh.iv = (ImageView) convertView.findViewById(R.id.communicationsquare_listviewitemiv);
				vh.titletv = (TextView) convertView.findViewById(R.id.communicationsquare_listviewitem_titletv);
				vh.contenttv = (TextView) convertView.findViewById(R.id.communicationsquare_listviewitem_contenttv);
				vh.numtv = (TextView) convertView.findViewById(R.id.communicationsquare_listviewitem_numtv);
				vh.timetv = (TextView) convertView.findViewById(R.id.communicationsquare_listviewitem_timetv);
				convertView.setTag(vh);
			}else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titletv.setText(list.get(position).getTitle());
			vh.contenttv.setText(list.get(position).getContent());
			// Prefixes the section's today count with a label.
			vh.numtv.setText("今日"+list.get(position).getTodaynum());
			vh.timetv.setText(list.get(position).getTime());
			String path=list.get(position).getPicpath();
			// Empty text, the literal text "null" and a null path are all treated as having no
			// image.
			if(!"".equals(path) && !"null".equals(path) && path!= null){
				BridgeApplication.imageLoader.displayImage(path, vh.iv, options, new AnimateFirstDisplayListener());
        		}else{
        			// A null URI makes the loader show the empty-URI drawable from options, and
        			// the background is set to the same drawable.
        			BridgeApplication.imageLoader.displayImage(null, vh.iv, options);
        			vh.iv.setBackgroundResource(R.drawable.index_tophot);
        		}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the child views of one section row so that getView skips findViewById on recycled
	 * rows.
	 */
	public static class ViewHolder
	{
		private TextView titletv;
		private TextView contenttv;
		private TextView numtv;
		private TextView timetv;
		private ImageView iv;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//使后退键生效
		boolean flag = false;
		// Back finishes with the same animation as the back icon; every other key goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();  
			overridePendingTransition(0, R.anim.activity_right_open);	
		}else{
			flag = super.onKeyDown(keyCode,event);  
		}	
		return flag; 
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Image callback for section rows: fades an image in the first time its URI completes for this
	 * listener instance, and sets a placeholder background on failure.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronised because loader callbacks may arrive from threads other than the one that
		 * reads the list.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, then records the URI so a later completion
					// for the same URI through this listener is not animated again.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
            		}
			}
		}
		
		@Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// Besides the failure image from options, the background is also set to the
			// placeholder drawable.
			imageView.setBackgroundResource(R.drawable.index_tophot);
        }
		
	}
}
