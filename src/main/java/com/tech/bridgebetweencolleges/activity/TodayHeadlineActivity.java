/*
 * Shows a headline screen with an auto-scrolling image banner on top and two tabbed lists below, a
 * square list and a Huawei list, all fetched from the same adCampaign.json endpoint with a type
 * query parameter. initView starts the banner request, then loads the list for the tab chosen by
 * the "type" intent extra, and tab taps in onClick load their list again. Each request stores its
 * body or error in a paired field (1 for the banner, 2 for the square list, 3 for the Huawei
 * list), and onFinished then decides whether to parse the body or show a failure text. Banner taps
 * and list-item taps all open TodayHeadlineDetailsActivity with an id and a url. onDestroy stops
 * the loading animations, recycles the dot bitmap and cancels the banner timer.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.TodayHeadHuaWeiAdapter;
import com.tech.bridgebetweencolleges.adapter.TodayHeadSquareAdapter;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.tech.bridgebetweencolleges.domain.TodayHead;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 今日头条
 */
public class TodayHeadlineActivity extends Activity implements View.OnClickListener {
	
	//返回图标
	private ImageView backiv;
	//标签
	private TextView squaretv,huaweitv;
	//标签布局
	private RelativeLayout squarelayout,huaweilayout;
	//广场活动列表，华为专区列表
	private CustomListView squarelistview,huaweilistview;
	//广场活动数据，华为专区数据
	private List<TodayHead> squarelist,huaweilist;
	//广场活动适配器，华为专区适配器
	private TodayHeadSquareAdapter squareadapter;
	private TodayHeadHuaWeiAdapter huaweiadapter;
	//广场活动没数据时显示的文本框，华为专区没数据时显示的文本框
	private TextView squarenodatetv,huaweinodatetv;
	//广场活动和华为专区数据加载动画
	private ImageView squarestartiv,huaweistartiv;
	//标记那个标签被选择
	private String type="1";
	private ToastUtils toast;
	private RelativeLayout bannerlayout;
	private ViewPager viewpager;
	private LinearLayout numlayout;
	/**
	 * Banner entries, cleared and refilled by parseBannerJson; the banner click listeners read it
	 * by index when tapped, so they see its current contents.
	 */
	private ArrayList<TodayHead> list;
	/**
	 * These three are reused as scratch variables on each pass of the banner loop in
	 * parseBannerJson.
	 */
	private String path;
	private View view = null;
	private ImageView imageview;
	private Handler handler;
	/**
	 * Re-posts itself every 5500 ms once initRunnable runs; onDestroy removes it from handler.
	 */
	private Runnable viewpagerRunnable;
	/**
	 * Set in onDestroy; the banner callback checks it so a late response does not touch the views
	 * of a finished screen.
	 */
	private boolean destroyed = false;
	// 监听ViewPager的Page索引号变动，及时变动数字点中的数字，表示那一张是当前图，
	// 用mPreSelectedBt记录前一个选择了的号码
	private Button mPreSelectedBt;
	/**
	 * Decoded only so its width and height can size the banner dot buttons; recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private DisplayImageOptions options;
	
	/**
	 * Per-request error flags, set in onError and read in onFinished; flags 2 and 3 are reset
	 * before each new list request.
	 */
	private boolean hasError1=false,hasError2=false,hasError3=false;
	/**
	 * Response bodies stored by onSuccess; null in onFinished means no body arrived.
	 */
	private String lresult1=null,lresult2=null,lresult3=null;
	/**
	 * Taken from the loading ImageViews, so their drawables must be AnimationDrawable for the
	 * casts in initView to work.
	 */
	private AnimationDrawable squarestartad,huaweistartad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayheadline);
		initView();
		
		squarelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3){
				// The click position is shifted by one, so position 1 reads squarelist index 0.
				String url=squarelist.get(arg2-1).getUrl();
				String id=squarelist.get(arg2-1).getId();
				// An empty, literal "null" or null url falls back to a broadcast page built from
				// the id, e.g. id "42" gives ".../broadcast/42"; null is safe here because the
				// equals calls come first.
				if("".equals(url)||"null".equals(url)||url==null){
					url="http://www.campus-portal.example/broadcast/"+id;
				}
				Intent intent=new Intent(TodayHeadlineActivity.this,TodayHeadlineDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("url", url);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		huaweilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same mapping as the square list: position n reads huaweilist index n-1, with the
				// same url fallback.
				String url=huaweilist.get(arg2-1).getUrl();
				String id=huaweilist.get(arg2-1).getId();
				if("".equals(url)||"null".equals(url)||url==null){
					url="http://www.campus-portal.example/broadcast/"+id;
				}
				Intent intent=new Intent(TodayHeadlineActivity.this,TodayHeadlineDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("url", url);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
	}
	
	/**
	 * 初始化
	 */
	public void initView() {
		toast=new ToastUtils(this);
		
		// The shared loader is initialised here, before parseBannerJson calls displayImage.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(config);
		
		// Placeholder for empty or failed URIs, memory and disk caching, and RGB_565, which uses 2
		// bytes per pixel instead of 4.
		options=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.today_default_bg)
			.showImageOnFail(R.drawable.today_default_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		list=new ArrayList<TodayHead>();
		
		bannerlayout=(RelativeLayout) findViewById(R.id.activity_todayheadline_bannerlayout);
		// Hidden until a banner response with at least one entry arrives.
		bannerlayout.setVisibility(View.GONE);
		
		viewpager=(ViewPager) findViewById(R.id.activity_todayheadline_viewpager);
		numlayout=(LinearLayout) findViewById(R.id.activity_todayheadline_linearlayout);
		
		handler=new Handler();

		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.unselected_dot);
		
		// Must run after viewpager is found above, since the listener is attached to it.
		initListener();
		
		backiv=(ImageView) findViewById(R.id.activity_todayheadline_backiv);
		backiv.setOnClickListener(this);
		
		squaretv=(TextView) findViewById(R.id.activity_todayheadline_todayheadline_squaretv);
		squaretv.setOnClickListener(this);
		huaweitv=(TextView) findViewById(R.id.activity_todayheadline_todayheadline_huaweitv);
		huaweitv.setOnClickListener(this);
		
		squarelayout=(RelativeLayout) findViewById(R.id.activity_todayheadline_todayheadline_squarelayout);
		squarelist=new ArrayList<TodayHead>();
		squarelistview=(CustomListView) findViewById(R.id.activity_todayheadline_todayheadline_squarelistview);
		squarenodatetv=(TextView) findViewById(R.id.activity_todayheadline_todayheadline_squarenodatetv);
		squarestartiv=(ImageView) findViewById(R.id.activity_todayheadline_todayheadline_squarestartiv);
		squarestartad=(AnimationDrawable) squarestartiv.getDrawable();
		
		huaweilayout=(RelativeLayout) findViewById(R.id.activity_todayheadline_todayheadline_huaweilayout);
		huaweilist=new ArrayList<TodayHead>();
		huaweilistview=(CustomListView) findViewById(R.id.activity_todayheadline_todayheadline_huaweilistview);
		huaweinodatetv=(TextView) findViewById(R.id.activity_todayheadline_todayheadline_huaweinodatetv);
		huaweistartiv=(ImageView) findViewById(R.id.activity_todayheadline_todayheadline_huaweistartiv);
		huaweistartad=(AnimationDrawable) huaweistartiv.getDrawable();

		// Any value other than "1" or "2", including a missing extra, falls into the square
		// branch, because "1".equals(null) is false.
		type=getIntent().getStringExtra("type");
		// The banner loads whichever tab is chosen.
		requestBannerObject();
		if("1".equals(type)){
			squarelayout.setVisibility(View.VISIBLE);
			huaweilayout.setVisibility(View.GONE);
			squaretv.setTextColor(getResources().getColor(R.color.companyhosttv_p));
			huaweitv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			requestSquareObject();
		}else if("2".equals(type)){
			huaweilayout.setVisibility(View.VISIBLE);
			squarelayout.setVisibility(View.GONE);
			huaweitv.setTextColor(getResources().getColor(R.color.companyhosttv_p));
			squaretv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			requestHuaweiObject();
		}else{
			squarelayout.setVisibility(View.VISIBLE);
			huaweilayout.setVisibility(View.GONE);
			squaretv.setTextColor(getResources().getColor(R.color.companyhosttv_p));
			huaweitv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			requestSquareObject();
		}
	}
	
	private void initListener(){
		// Lets the user wrap around: dragging past the last page goes to the first, and dragging
		// before the first page goes to the last.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Becomes true when a drag settles onto a new page and false at the start of each
			// touch, so only a drag that did not change the page triggers the wrap.
			boolean isScrolled=false;
			
			@Override
			public void onPageScrollStateChanged(int status) {
				switch (status) {
				case 0://calm
					// Example with 3 pages: on page 2, a drag that snaps back without settling
					// leaves isScrolled false, so the pager jumps to page 0.
					if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount()-1 && !isScrolled) {
						viewpager.setCurrentItem(0);
					}else if (viewpager.getCurrentItem() == 0 && !isScrolled) {
						viewpager.setCurrentItem(viewpager.getAdapter().getCount()-1);
					}
					break;
				case 1://touch
					isScrolled = false;
					break;
				case 2:
					isScrolled = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// On the first call no previous dot is recorded, so dot 0, which parseBannerJson
				// marked as selected, is cleared instead.
				Button currentBt;
				if (mPreSelectedBt != null) {
					mPreSelectedBt.setBackgroundResource(R.drawable.unselected_dot);
				} else {
					currentBt = (Button)numlayout.getChildAt(0);
					
					if(currentBt != null) {
						currentBt.setBackgroundResource(R.drawable.unselected_dot);
					}
				}
				// The null checks cover indexes with no matching dot child.
				currentBt = (Button) numlayout.getChildAt(arg0);
				if(currentBt != null) {
					currentBt.setBackgroundResource(R.drawable.select_dot);
				}
				mPreSelectedBt = currentBt;
			}
		});
	}
	
	protected void initRunnable(){
		// Advances one page and wraps at the end; with 3 pages, index 2 becomes 0 and index 1
		// becomes 2.
		viewpagerRunnable=new Runnable() {
			public void run() {
				int nowIndex= viewpager.getCurrentItem();
				// Reads the adapter each tick, so this must only run after parseBannerJson has set
				// the adapter.
				int count=viewpager.getAdapter().getCount();
				if((nowIndex+1)>=count){
					viewpager.setCurrentItem(0);
				}else{
					viewpager.setCurrentItem(nowIndex+1);
				}
				// Re-posts itself, giving an endless 5500 ms cycle until onDestroy removes it.
				handler.postDelayed(viewpagerRunnable, 5500);
			}
		};
		handler.postDelayed(viewpagerRunnable, 5500);
	}
	
	/**
	 * 联网接口请求数据
	 */
	public void requestBannerObject() {
		// The thread only issues the request; results arrive later through the callback methods.
		new Thread() {
			public void run() {
				final String urlsss=Bridge_URL.BASE_URL+"NewVerSundry/adCampaign.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("type", "1");
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1=true;
					}

					@Override
					public void onFinished() {
						// Stops here if the screen was destroyed while the request was in flight.
						if (destroyed) {
							return;
						}
						// Parses only when no error was reported and a body was received;
						// otherwise the banner stays hidden.
						if (!hasError1&&lresult1!=null) {
							bannerlayout.setVisibility(View.VISIBLE);
							parseBannerJson(lresult1);
						} else {
							bannerlayout.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onSuccess(String result) {
						lresult1=result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * 解析banner数据
	 */
	public void parseBannerJson(String context) {
		// Empties the list so a second parse does not append to old entries.
		list.removeAll(list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// A missing or non-boolean "error" key throws, and the catch leaves error false with
			// the list empty, so the banner is hidden.
			error=object.getBoolean("error");
			if(!error){
				JSONArray arrayss=object.getJSONArray("top");
				for (int i = 0; i < arrayss.length(); i++) {
					JSONObject obss=(JSONObject) arrayss.opt(i);
					TodayHead th=new TodayHead();
					th.setId(obss.getString("id"));
					th.setCell_img(obss.getString("cell_img"));
					th.setUrl(obss.getString("url"));
					list.add(th);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(list.size()>0){
				bannerlayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(this);
				List<View> lists = new ArrayList<View>();
				for (int i = 0; i < list.size(); i++) {
					path=list.get(i).getCell_img();
					// Captures the loop index so each page's click listener reads its own entry
					// from list.
					final int pp=i;
					view = inflater.inflate(R.layout.imageview_layout, null);
					imageview = (ImageView) view.findViewById(R.id.imageview);
					imageview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							String url=list.get(pp).getUrl();
							String id=list.get(pp).getId();
							if("".equals(url)||"null".equals(url)||url==null){
								url="http://www.campus-portal.example/broadcast/"+id;
							}
							Intent intent=new Intent(TodayHeadlineActivity.this,TodayHeadlineDetailsActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("url", url);
							startActivity(intent);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					});
					BridgeApplication.imageLoader.displayImage(path, imageview, options, new AnimateFirstDisplayListener());
					lists.add(view);
				}

				viewpager.setAdapter(new ViewPagerAdapter(lists));
				
				// Started only after the adapter is set, because the runnable reads its count.
				initRunnable();
				// One dot per banner entry, sized from the decoded bitmap; dot 0 starts selected
				// to match page 0.
				for (int i = 0; i < list.size(); i++) {
					Button bt = new Button(this);
					bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
					if (i == 0) {
						bt.setBackgroundResource(R.drawable.select_dot);
					} else {
						bt.setBackgroundResource(R.drawable.unselected_dot);
					}
					numlayout.addView(bt);
				}
			}else{
				bannerlayout.setVisibility(View.GONE);
			}
		}else{
			bannerlayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 点击事件回调
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_todayheadline_backiv:
			finish();
			// The same exit animation as the back key in onKeyDown.
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_todayheadline_todayheadline_squaretv:
			toast.showToast("已切换到活动广场列表");
			squarelayout.setVisibility(View.VISIBLE);
			huaweilayout.setVisibility(View.GONE);
			squaretv.setTextColor(getResources().getColor(R.color.companyhosttv_p));
			huaweitv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			// Each tab tap fetches the list again rather than reusing squarelist.
			requestSquareObject();
			break;
		case R.id.activity_todayheadline_todayheadline_huaweitv:
			toast.showToast("已切换到华为专区列表");
			huaweilayout.setVisibility(View.VISIBLE);
			squarelayout.setVisibility(View.GONE);
			huaweitv.setTextColor(getResources().getColor(R.color.companyhosttv_p));
			squaretv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			requestHuaweiObject();
			break;
		default:
			break;
		}
	}
	
	/////////////////////活动广场功能代码/////////////////////////////
	/**
	 * 联网接口请求数据
	 */
	public void requestSquareObject() {
		squarelayout.setVisibility(View.VISIBLE);
		huaweilayout.setVisibility(View.GONE);
		squarenodatetv.setVisibility(View.GONE);
		squarelistview.setVisibility(View.GONE);
		squarestartiv.setVisibility(View.VISIBLE);
		// AnimationDrawable.start has no effect while the animation is running, so a running
		// animation is stopped first to restart it.
		if(squarestartad.isRunning()){
			squarestartad.stop();
			squarestartad.start();
		}else{
			squarestartad.start();
		}
		// Cleared before each request so a body or error from the previous request does not decide
		// this one.
		hasError2=false;
		lresult2=null;
		new Thread() {
			public void run() {
				final String urlsss=Bridge_URL.BASE_URL+"NewVerSundry/adCampaign.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("type", "1");
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2=true;
					}

					@Override
					public void onFinished() {
						// Visibility is read before parsing, because both branches below force the
						// square tab visible; if the user switched to Huawei meanwhile, the check
						// after them shows the Huawei layout again.
						boolean squareShown=squarelayout.getVisibility()==View.VISIBLE;
						if (!hasError2&&lresult2!=null) {
							parseSquareJson(lresult2);
						} else {
							squarelayout.setVisibility(View.VISIBLE);
							huaweilayout.setVisibility(View.GONE);
							squarestartiv.setVisibility(View.GONE);
							squarelistview.setVisibility(View.GONE);
							squarenodatetv.setVisibility(View.VISIBLE);
							// A network failure or missing body shows the failure text, unlike the
							// server-error text shown by parseSquareJson.
							squarenodatetv.setText(StringUtils.getFailureString());
						}
						if (!squareShown) {
							squarelayout.setVisibility(View.GONE);
							huaweilayout.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onSuccess(String result) {
						lresult2=result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * 解析json数据
	 */
	public void parseSquareJson(String context) {
		// Clears old rows before refilling; the adapter is rebuilt below only when rows exist.
		squarelist.removeAll(squarelist);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("active");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob=(JSONObject) array.opt(i);
					TodayHead th=new TodayHead();
					th.setId(ob.getString("id"));
					th.setBbs_type(ob.getString("bbs_type"));
					th.setCell_img(ob.getString("cell_img"));
					th.setSummary(ob.getString("summary"));
					th.setUrl(ob.getString("url"));
					squarelist.add(th);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three outcomes: rows present shows the list, an empty "active" array shows a no-data
		// message, and error true shows the error text.
		if(!error){
			if(squarelist.size()>0){
				squarelayout.setVisibility(View.VISIBLE);
				huaweilayout.setVisibility(View.GONE);
				squarelistview.setVisibility(View.VISIBLE);
				squarenodatetv.setVisibility(View.GONE);
				squarestartiv.setVisibility(View.GONE);
				squareadapter=new TodayHeadSquareAdapter(this, squarelist);
				squarelistview.setAdapter(squareadapter);
			}else{
				squarelayout.setVisibility(View.VISIBLE);
				huaweilayout.setVisibility(View.GONE);
				squarelistview.setVisibility(View.GONE);
				squarenodatetv.setVisibility(View.VISIBLE);
				squarenodatetv.setText("活动广场暂无数据");
				squarestartiv.setVisibility(View.GONE);
			}
		}else{
			squarelayout.setVisibility(View.VISIBLE);
			huaweilayout.setVisibility(View.GONE);
			squarelistview.setVisibility(View.GONE);
			squarenodatetv.setVisibility(View.VISIBLE);
			squarenodatetv.setText(StringUtils.getErrorString());
			squarestartiv.setVisibility(View.GONE);
		}
	}
	
	
	///////////////////////华为专区代码///////////////////////////////
	/**
	 * 联网接口请求数据
	 */
	public void requestHuaweiObject() {
		huaweilayout.setVisibility(View.VISIBLE);
		squarelayout.setVisibility(View.GONE);
		huaweinodatetv.setVisibility(View.GONE);
		huaweilistview.setVisibility(View.GONE);
		huaweistartiv.setVisibility(View.VISIBLE);
		if(huaweistartad.isRunning()){
			huaweistartad.stop();
			huaweistartad.start();
		}else{
			huaweistartad.start();
		}
		hasError3=false;
		lresult3=null;
		new Thread() {
			public void run() {
				final String urlsss=Bridge_URL.BASE_URL+"NewVerSundry/adCampaign.json";
				RequestParams params=new RequestParams(urlsss);
				// Only this request and the banner request differ in type; the Huawei list asks
				// for type "2".
				params.addQueryStringParameter("type", "2");
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3=true;
					}

					@Override
					public void onFinished() {
						// Same guard as the square callback: if the square tab was showing when
						// this finished, it is shown again after the Huawei views are updated.
						boolean huaweiShown=huaweilayout.getVisibility()==View.VISIBLE;
						if (!hasError3&&lresult3!=null) {
							parseHuaweiJson(lresult3);
						} else {
							
							huaweilayout.setVisibility(View.VISIBLE);
							squarelayout.setVisibility(View.GONE);
							huaweistartiv.setVisibility(View.GONE);
							huaweilistview.setVisibility(View.GONE);
							huaweinodatetv.setVisibility(View.VISIBLE);
							huaweinodatetv.setText(StringUtils.getFailureString());
						}
						if (!huaweiShown) {
							huaweilayout.setVisibility(View.GONE);
							squarelayout.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onSuccess(String result) {
						lresult3=result;
					}
				});
			};
		}.start();
	}
	
	/**
	 * 解析json数据
	 */
	public void parseHuaweiJson(String context) {
		boolean error = false;
		// Cleared before parsing so repeated tab taps do not duplicate rows.
		huaweilist.removeAll(huaweilist);
		try {
			JSONObject object = new JSONObject(context);
			error=object.getBoolean("error");
			if(!error){
				JSONArray array=object.getJSONArray("active");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob=(JSONObject) array.opt(i);
					TodayHead th=new TodayHead();
					th.setId(ob.getString("id"));
					th.setBbs_type(ob.getString("bbs_type"));
					th.setCell_img(ob.getString("cell_img"));
					th.setSummary(ob.getString("summary"));
					th.setUrl(ob.getString("url"));
					huaweilist.add(th);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Mirrors parseSquareJson: rows, no-data message or error text, always inside the Huawei
		// layout.
		if(!error){
			if(huaweilist.size()>0){
				huaweilayout.setVisibility(View.VISIBLE);
				squarelayout.setVisibility(View.GONE);
				huaweilistview.setVisibility(View.VISIBLE);
				huaweinodatetv.setVisibility(View.GONE);
				huaweistartiv.setVisibility(View.GONE);
				huaweiadapter=new TodayHeadHuaWeiAdapter(this, huaweilist);
				huaweilistview.setAdapter(huaweiadapter);
			}else{
				huaweilayout.setVisibility(View.VISIBLE);
				squarelayout.setVisibility(View.GONE);
				huaweilistview.setVisibility(View.GONE);
				huaweinodatetv.setVisibility(View.VISIBLE);
				huaweinodatetv.setText("华为专区暂无数据");
				huaweistartiv.setVisibility(View.GONE);
			}
		}else{
			huaweilayout.setVisibility(View.VISIBLE);
			squarelayout.setVisibility(View.GONE);
			huaweilistview.setVisibility(View.GONE);
			huaweinodatetv.setVisibility(View.VISIBLE);
			huaweinodatetv.setText(StringUtils.getErrorString());
			huaweistartiv.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断是否为返回键
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			// Returns false after finishing, without passing the key to the superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Set before cleanup so any banner callback arriving afterwards returns early.
		destroyed = true;
		if(squarestartad.isRunning()){
			squarestartad.stop();
		}
		if(huaweistartad.isRunning()){
			huaweistartad.stop();
		}
		// Recycled only once; the isRecycled check covers a bitmap already freed.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Stops the banner cycle so the runnable no longer touches viewpager after destruction.
		handler.removeCallbacks(viewpagerRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics library records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared across all listener instances and each URI
		 * fades in only on its first successful load in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Later loads of an already listed URI are shown without the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// On a failed load the default image is set as the background of the banner view.
			imageView.setBackgroundResource(R.drawable.today_default_bg);
		}
	}
}
