/*
 * Builds a home screen with an auto-rotating image banner and three sections: a grid of
 * recommended people, a list of hot questions and a list of newest projects. initView binds the
 * views and configures the shared image loader, then starts two independent GET requests through
 * xUtils. Each request records its error flag or response body, and its onFinished callback
 * decides whether to parse or show a failure. parseImgObject builds the banner pages and dot
 * buttons and starts a 5500 ms auto-advance loop; the page listener keeps the dots in step with
 * the pager. parseObject fills the three lists and their adapters, item taps open detail screens
 * with the item's id, and onDestroy stops the loop and frees the dot bitmap.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.adapter.EliteCircleCecommendedAdapter;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.domain.TodayHead;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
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
 * 精英圈首页
 */
public class EliteCircleActivity extends Activity implements OnClickListener{

	/************************************轮播********************************/
	private RelativeLayout bannerlayout;
	/**
	 * Created in initView on the UI thread, so the posted auto-advance runnable runs there and may
	 * touch the pager directly.
	 */
	private Handler handler;
	private ViewPager viewpager;
	/**
	 * Banner entries, cleared and refilled by parseImgObject; banner click listeners read it by
	 * index when tapped, so it must stay in page order.
	 */
	private ArrayList<TodayHead> lists;
	/**
	 * view, imageview and path are scratch fields overwritten on each pass of the page-building
	 * loop in parseImgObject; only the last page's values remain afterwards.
	 */
	private View view = null;
	private ImageView imageview;
	private String path;
	private LinearLayout numlayout;
	/**
	 * Dot currently shown as selected; it stays null until the first page change, and until then
	 * dot 0 is treated as the selected one.
	 */
	private Button mPreSelectedBt;
	/**
	 * Decoded only so its width and height can size each dot button; it is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private Runnable viewpagerRunnable;
	/**
	 * Set in onDestroy; the banner request's onFinished checks it so a response arriving after
	 * teardown does not touch the views.
	 */
	private boolean destroyed = false;
	
	//图片异步加载各种参数
	private DisplayImageOptions options;
	//判断联网获取数据是否出错
	private boolean hasError1 = false;
	/**
	 * The two requests use separate pairs of flag and body: onError sets the flag, onSuccess
	 * stores the body, and onFinished treats the request as successful only when the flag is unset
	 * and the body is non-null.
	 */
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	/**
	 * Fades an image in only the first time its URI finishes loading. The URI list is static and
	 * synchronized, so every listener instance, including the new one created per banner page,
	 * shares what has already been shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A linked list's contains check is linear in the number of URIs shown so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A URI shown before is displayed without the 500 ms fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Besides the failure image set in the display options, the view's background is also
			// set to the default banner picture.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.today_default_bg);

		}

	}
	/***************************************************************************/
	
	private RelativeLayout nodatelayout;
	private TextView nodatetv;
	private ScrollView sv;
	private ImageView backiv;
	private RelativeLayout questionandanswerlayout,projectlayout;
	private ImageView moreiv;
	private GridViewForScrollView gridview;//精英推荐
	private EliteCircleCecommendedAdapter gridadapter;//精英推荐
	private ListViewForScrollView qalistview,projectlistview;//热门问答，最新项目
	private TextView recommendednodatetv,qanodatetv,projectnodatetv;//精英推荐，热门问答，最新项目
	/**
	 * Reused for both lists: the second assignment replaces this reference, but the Q&A list view
	 * keeps the adapter it was given.
	 */
	private EliteCircleAdapter adapter;//热门问答，最新项目
	
	private List<Forum> recommendedlist;//精英推荐
	private List<Forum> qalist;//热门问答
	private List<Forum> prlist;//最新项目

	public ToastUtils toast;//提示信息（等待）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecircle);
		
		initView();
		// position indexes recommendedlist, the same list the grid adapter displays, so the tapped
		// cell's member id is passed as "uid".
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EliteCircleActivity.this, MineSpacesActivity.class);
				intent.putExtra("uid", recommendedlist.get(position).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			
		});
		// The tapped row's id from qalist is passed as "pid" to the question detail screen.
		qalistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EliteCircleActivity.this, EliteCircleQuestionAnswerDetailedActivity.class);
				intent.putExtra("pid", qalist.get(position).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			
		});
		// Project rows open the project detail screen, also with the id under "pid".
		projectlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EliteCircleActivity.this, EliteCircleCrowdsourcingProjectDetailedActivity.class);
				intent.putExtra("pid", prlist.get(position).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			
		});
	}
	/**
	 * Order matters here: views and lists are bound first, the image loader is initialized before
	 * any image is displayed, the page listener is attached once the pager is found, and both
	 * requests start last because their callbacks use everything set up above.
	 */
	public void initView(){
		toast = new ToastUtils(this);
		nodatelayout = (RelativeLayout) findViewById(R.id.activity_elitecircle_nodatelayout);
		nodatetv = (TextView) findViewById(R.id.activity_elitecircle_nodatetvssss);
		sv = (ScrollView) findViewById(R.id.activity_elitecircle_scrollview);
		// Keeps the scroll view at its top when the screen opens.
		sv.smoothScrollTo(0, 0);
		
		//初始化图片加载框架
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(EliteCircleActivity.this);

		BridgeApplication.imageLoader.init(config);
		// Empty URIs and failed loads both show the default banner picture; images are cached in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				// 地址为空时
				.showImageForEmptyUri(R.drawable.today_default_bg)
				// 加载失败时
				.showImageOnFail(R.drawable.today_default_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		lists = new ArrayList<TodayHead>();

		bannerlayout = (RelativeLayout) findViewById(R.id.activity_elitecircle_bannerlayout);
		// Stays hidden until banner data arrives with at least one entry.
		bannerlayout.setVisibility(View.GONE);//初始化banner不显示
		viewpager = (ViewPager) findViewById(R.id.activity_elitecircle_viewpager);
		numlayout = (LinearLayout) findViewById(R.id.activity_elitecircle_linearlayout);
		handler = new Handler();

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.unselected_dot);

		// Needs viewpager to be assigned already, because the listener is attached to it.
		initListener();
		
		backiv = (ImageView) findViewById(R.id.activity_elitecircle_backiv);
		backiv.setOnClickListener(this);
		questionandanswerlayout = (RelativeLayout) findViewById(R.id.activity_elitecircle_questionandanswerlayout);
		questionandanswerlayout.setOnClickListener(this);
		projectlayout = (RelativeLayout) findViewById(R.id.activity_elitecircle_projectlayout);
		projectlayout.setOnClickListener(this);
		moreiv = (ImageView) findViewById(R.id.activity_elitecircle_moreiv);
		moreiv.setOnClickListener(this);
		
		recommendedlist = new ArrayList<Forum>();
		gridview = (GridViewForScrollView) findViewById(R.id.activity_elitecircle_gridview);
		recommendednodatetv = (TextView) findViewById(R.id.activity_elitecircle_recommendednodatetv);
		qalist = new ArrayList<Forum>();
		qalistview = (ListViewForScrollView) findViewById(R.id.activity_elitecircle_questionandanswers_listview);
		qanodatetv = (TextView) findViewById(R.id.activity_elitecircle_questionandanswersnodatetv);
		prlist = new ArrayList<Forum>();
		projectlistview = (ListViewForScrollView) findViewById(R.id.activity_elitecircle_newproject_listview);
		projectnodatetv = (TextView) findViewById(R.id.activity_elitecircle_newprojectnodatetv);
		
		// The two requests run in parallel; either may finish first and neither depends on the
		// other.
		requestImgObject();
		requestObject();
	}

	/**
	 * The new thread only queues the GET with xUtils; the result is handled by the callbacks
	 * below, where onFinished runs after onSuccess or onError.
	 */
	public void requestImgObject(){
		new Thread(){
			@Override
			public void run() {
				String urlsss = Bridge_URL.BASE_URL + "NewVerSelite/index.json";
				RequestParams params = new RequestParams(urlsss);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// Skips all view work once the activity has been destroyed.
						if (destroyed) {
							return;
						}
						// A cancelled request leaves the flag unset and the body null, so it falls
						// into the failure branch: the banner is hidden and a failure toast is
						// shown.
						if (!hasError1 && lresult1 != null) {
							// Made visible before parsing; parseImgObject then sets the final
							// visibility from the data.
							bannerlayout.setVisibility(View.VISIBLE);
							parseImgObject(lresult1);
						}else{
							bannerlayout.setVisibility(View.GONE);
							toast.showToast(StringUtils.getFailureString());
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
	 * 轮播
	 */
	public void parseImgObject(String context) {
		// Empties the list so a parse starts from nothing.
		lists.removeAll(lists);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// If the JSON cannot be read, error stays false and any entries added before the
			// exception are kept; for example, if the third of five entries lacks "uri", two pages
			// are shown.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obss = (JSONObject) array.opt(i);
					TodayHead th = new TodayHead();
					th.setCell_img(obss.getString("img"));
					th.setUrl(obss.getString("uri"));
					lists.add(th);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (lists.size() > 0) {
				bannerlayout.setVisibility(View.VISIBLE);
				LayoutInflater fla = LayoutInflater.from(EliteCircleActivity.this);
				List<View> lists2 = new ArrayList<View>();
				for (int i = 0; i < lists.size(); i++) {
					// Each listener captures its own index, so a tap reads the matching entry's
					// URL at click time.
					final int pp = i;
					path = lists.get(i).getCell_img();
					view = fla.inflate(R.layout.imageview_layout, null);
					imageview = (ImageView) view.findViewById(R.id.imageview);
					imageview.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = lists.get(pp).getUrl();
							// Opens the detail screen only when the URL is non-null, non-empty and
							// not the literal text "null"; otherwise the tap does nothing.
							if (!"".equals(url) && !"null".equals(url)
									&& url != null) {
								Intent intent = new Intent(
										EliteCircleActivity.this,
										TodayHeadlineDetailsActivity.class);
								intent.putExtra("id", "");
								intent.putExtra("url", url);
								startActivity(intent);
								overridePendingTransition(
										android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
							}

						}
					});
					BridgeApplication.imageLoader.displayImage(path, imageview, options,
							new AnimateFirstDisplayListener());
					lists2.add(view);
				}
				// Pages are added in list order, so page i corresponds to lists entry i and dot i.
				viewpager.setAdapter(new ViewPagerAdapter(lists2));
				// Started only after the adapter is set, because the runnable reads the adapter's
				// count.
				initRunnable();// 开启页面循环

				// 初始化导航
				for (int i = 0; i < lists.size(); i++) {
					Button bt = new Button(EliteCircleActivity.this);
					bt.setLayoutParams(new LayoutParams(bitmap.getWidth(),
							bitmap.getHeight()));
					if (i == 0) {
						bt.setBackgroundResource(R.drawable.select_dot);
					} else {
						bt.setBackgroundResource(R.drawable.unselected_dot);
					}

					numlayout.addView(bt);
				}
			} else {
				bannerlayout.setVisibility(View.GONE);
			}
		}else{
			bannerlayout.setVisibility(View.GONE);
		}
		
	}

	private void initListener() {
		// Keeps the dots in step with the current page and wraps the pager when the user drags
		// past either end.
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			// Set when the pager settles after a drag and cleared when a new drag begins, so at
			// idle it tells whether the drag actually changed the page.
			boolean isScrolled = false;

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// On the first page change there is no remembered dot, so dot 0, marked selected
				// during parsing, is cleared instead.
				if (mPreSelectedBt != null) {
					mPreSelectedBt.setBackgroundResource(R.drawable.unselected_dot);
				} else {
					Button bt = (Button) numlayout.getChildAt(0);
					if (bt != null) {
						bt.setBackgroundResource(R.drawable.unselected_dot);
					}
				}
				// Page index and dot index match; getChildAt returns null for an index with no
				// dot, and that case is skipped.
				Button currentBt = (Button) numlayout.getChildAt(arg0);

				if (currentBt != null) {
					currentBt.setBackgroundResource(R.drawable.select_dot);
				}
				mPreSelectedBt = currentBt;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				// A drag that ends without settling means the user pulled against an edge: on the
				// last page it jumps to page 0, on page 0 it jumps to the last page. With 3 pages,
				// dragging on page 2 without settling moves to page 0.
				case ViewPager.SCROLL_STATE_IDLE:
					// 拖动到首尾页且未翻页时循环跳转
					if (viewpager.getCurrentItem() == viewpager.getAdapter()
							.getCount() - 1 && !isScrolled) {
						viewpager.setCurrentItem(0);
					} else if (viewpager.getCurrentItem() == 0 && !isScrolled) {
						viewpager.setCurrentItem(viewpager.getAdapter()
								.getCount() - 1);
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Every 5500 ms advances one page and wraps from the last page to the first; for example, with
	 * 4 pages, index 3 plus 1 reaches the count, so it goes to 0.
	 */
	protected void initRunnable() {
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				int nowIndex = viewpager.getCurrentItem();
				int count = viewpager.getAdapter().getCount();
				if (nowIndex + 1 >= count) {
					viewpager.setCurrentItem(0);
				} else {
					viewpager.setCurrentItem(nowIndex + 1);
				}
				// Reposting keeps the loop running until onDestroy removes the callback.
				handler.postDelayed(viewpagerRunnable, 5500);
			}
		};
		handler.postDelayed(viewpagerRunnable, 5500);
	}
	
	/**
	 * Hides the content and shows a loading message until the response is handled; it uses the
	 * same flag and body pattern as the banner request.
	 */
	public void requestObject(){
		sv.setVisibility(View.GONE);
		nodatelayout.setVisibility(View.VISIBLE);
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		
		new Thread(){
			@Override
			public void run() {
				String urlsss = Bridge_URL.BASE_URL + "NewVerSelite/elite.json";
				RequestParams params = new RequestParams(urlsss);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						// A cancel or error leaves the loading area visible with the failure text
						// instead.
						if (!hasError2 && lresult2 != null) {
							parseObject(lresult2);
						}else{
							sv.setVisibility(View.GONE);
							nodatelayout.setVisibility(View.VISIBLE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}
					
				});
				
			}
			
		}.start();
	}
	/**
	 * 得到数据，并显示
	 */
	public void parseObject(String context){
		// The content is shown before parsing; sections that end up empty show their own no-data
		// text.
		sv.setVisibility(View.VISIBLE);
		nodatelayout.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		qalist.removeAll(qalist);
		prlist.removeAll(prlist);
		
		try {
			JSONObject object = new JSONObject(context);
			// A missing "error" key or array throws into the catch block, leaving the lists as
			// they were, so each empty section shows its no-data message.
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array1 = object.getJSONArray("elite");
				for (int i = 0; i < array1.length(); i++) {
					JSONObject ob = (JSONObject) array1.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("member_id"));
					f.setTitle(ob.getString("uname"));
					f.setContent(ob.getString("elite_title"));
					f.setPicpath(ob.getString("avatar"));
					
					recommendedlist.add(f);
				}
				JSONArray array2 = object.getJSONArray("post");
				for (int i = 0; i < array2.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array2.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					// The same looks field holds "cost" for questions and "price" for projects;
					// the row adapter shows it in the same text view.
					f.setLooks(ob.getString("cost"));
					f.setReply_num(ob.getString("reply_num"));
					
					qalist.add(f);
				}
				JSONArray array3 = object.getJSONArray("project");
				for (int i = 0; i < array3.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array3.opt(i);
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setLooks(ob.getString("price"));
					f.setReply_num(ob.getString("reply_num"));
					
					prlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each section independently shows either its filled view or its no-data text.
		if (recommendedlist.size() > 0) {
			gridview.setVisibility(View.VISIBLE);
			recommendednodatetv.setVisibility(View.GONE);
			
			gridadapter = new EliteCircleCecommendedAdapter(EliteCircleActivity.this, recommendedlist);
			gridview.setAdapter(gridadapter);
		}else{
			recommendednodatetv.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			recommendednodatetv.setText("精英推荐暂无数据");
		}
		if (qalist.size() > 0) {
			qalistview.setVisibility(View.VISIBLE);
			qanodatetv.setVisibility(View.GONE);
			// The label string passed here chooses the row icon and the count suffix in getView.
			adapter = new EliteCircleAdapter(EliteCircleActivity.this, qalist, "热门问答");
			qalistview.setAdapter(adapter);
		}else{
			qalistview.setVisibility(View.GONE);
			qanodatetv.setVisibility(View.VISIBLE);
			qanodatetv.setText("热门问答暂无数据");
		}
		if (prlist.size() > 0) {
			projectlistview.setVisibility(View.VISIBLE);
			projectnodatetv.setVisibility(View.GONE);
			adapter = new EliteCircleAdapter(EliteCircleActivity.this, prlist, "最新项目");
			projectlistview.setAdapter(adapter);
		}else{
			projectlistview.setVisibility(View.GONE);
			projectnodatetv.setVisibility(View.VISIBLE);
			projectnodatetv.setText("最新项目暂无数据");
		}
		
	}
	/**
	 * Dispatches on the clicked view's id; the ids handled here are the ones registered in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.activity_elitecircle_backiv:
			// Closes with no enter animation and the activity_right_open exit animation; the
			// hardware back key uses the same transition.
			finish();
			overridePendingTransition(0,
					R.anim.activity_right_open);
			break;
		//热门问答
		case R.id.activity_elitecircle_questionandanswerlayout:
			// 开启热门问答界面
			Intent intent1 = new Intent(EliteCircleActivity.this,
					EliteCircleQuestionAnswerActivity.class);
			// Opens the question list with an empty "type" extra.
			intent1.putExtra("type", "");
			startActivity(intent1);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		//最新项目
		case R.id.activity_elitecircle_projectlayout:
			// 开启最新项目界面
			Intent intent2 = new Intent(EliteCircleActivity.this, 
					EliteCircleCrowdsourcingProjectActivity.class);
			startActivity(intent2);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		//更多
		case R.id.activity_elitecircle_moreiv:
			//开启更多精英界面
			Intent intent3 = new Intent(EliteCircleActivity.this, 
					EliteCirclePeopleListActivity.class);
			startActivity(intent3);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按键控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and returns false; every other key goes to the default
		// handling.
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,
					R.anim.activity_right_open);
		} else
			isKeyDown = super.onKeyDown(keyCode, event);
		return isKeyDown;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set first so a banner response arriving later skips its view work; the loop is then
		// stopped so the pager stops changing after teardown.
		destroyed = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		handler.removeCallbacks(viewpagerRunnable);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports page resume and pause to the analytics SDK, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Renders question or project rows from a Forum list. It holds the caller's list directly, so
	 * the list and getCount stay in sync. The type label chooses the icon and how the reply count
	 * is labeled.
	 */
	public class EliteCircleAdapter extends BaseAdapter{
		
		private Context context;
		private List<Forum> list;
		private String type;
		
		public EliteCircleAdapter(Context context,List<Forum> list,String type){
			this.context = context;
			this.list = list;
			this.type = type;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused: a new row is inflated only when convertView is null, and its
			// looked-up child views are kept in the tag.
			ViewHolder vh = null;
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
			// The second image view is hidden on every row.
			vh.imageview.setVisibility(View.GONE);
			// parseObject passes one of the two labels: a reply_num of 5 shows as "5 回答" for
			// questions and "5 申请" for projects.
			if("热门问答".equals(type)){
				vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_qaitem);
				vh.lnumtv.setText(new StringBuilder().append(list.get(position).getReply_num())
						.append(" 回答").toString());
			}
			if("最新项目".equals(type)){
				vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_pritem);
				vh.lnumtv.setText(new StringBuilder().append(list.get(position).getReply_num())
						.append(" 申请").toString());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views so each inflated row runs its findViewById lookups once.
	 */
	public static class ViewHolder{
		private TextView titletv,timetv,fnumtv,lnumtv;
		private ImageView typeiv,imageview;
	}
	
}
