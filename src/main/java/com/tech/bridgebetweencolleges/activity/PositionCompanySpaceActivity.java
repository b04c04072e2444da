/*
 * Shows one company's profile page for the company id passed in the "companyid" intent extra. On
 * creation it requests the company introduction, fills the header text and logo, and turns any
 * gallery image URLs into a ViewPager that advances on its own, with one dot button per image.
 * Tapping the recruitment tab requests the job categories and the job list for the current type;
 * picking a category stores its id in type and reloads the list, and tapping a job opens its
 * detail screen. Each request keeps its raw body and an error flag in fields that onFinished reads
 * before parsing the JSON and switching between the content views and a status text.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.tech.bridgebetweencolleges.domain.Job;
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

/*
 * 公司空间Activity
 */
@SuppressWarnings("deprecation")
public class PositionCompanySpaceActivity extends Activity implements
		View.OnClickListener {

	private TextView companytype;
	private ImageView backiv;
	/**
	 * Read from the intent in initView and sent as the "cid" query parameter on all three
	 * requests.
	 */
	private String companyid;
	private RelativeLayout nodalayout;
	private TextView nodatetv;
	private RelativeLayout havedatelayout;
	private ImageView companylogo;
	private TextView companyname;
	private TextView companyarea;
	private TextView companyscale;
	private TextView companyhosttv;
	private TextView companypositiontv;
	private ToastUtils toast;
	private RelativeLayout imagelayout;
	private RelativeLayout companyhostlayout;
	private RelativeLayout companypositionlayout;
	private ViewPager viewpager;
	private TextView companylogotv;
	private LinearLayout numlayout;
	private Bitmap bitmap;
	/**
	 * Runs the gallery auto-advance runnable; onDestroy removes that runnable from it.
	 */
	private Handler handler;
	/**
	 * Dot button highlighted by the last page change. onPageSelected resets its background before
	 * it highlights the new dot; it stays null until the first page change.
	 */
	private Button mPreSelectedBt;
	private CompanyPositionTitleAdapter titleadapter;
	/**
	 * Gallery image URLs in server key order "1".."count"; the whole list is passed to the
	 * big-image screen when an image is tapped.
	 */
	private ArrayList<String> list;
	private String path;
	private View view = null;
	private ImageView imageview;
	private TextView synopsistv;
	private GridView companygridview;
	private ListView companylistview;
	/**
	 * Job categories parsed from "cg"; the grid adapter holds this same instance, so grid
	 * positions index into it.
	 */
	private List<Job> titlelist;
	/**
	 * Jobs parsed from "rs"; the list adapter holds this same instance, so the item click handler
	 * can index it by row position.
	 */
	private List<Job> lists;
	private int companygridviewposition = 0;// 当前选中的分类位置
	private TextView gridviewnodatetv;
	private TextView listviewnodatetv;
	private PositionListAdapter adapter;
	/**
	 * Category id sent as the "type" parameter on both recruitment requests; it stays unset until
	 * a grid item is tapped.
	 */
	private String type;
	// 判断是否有异常
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	// 存放请求下到的json
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	// 最近一次职位列表请求的序号
	private int positionListSeq = 0;
	private DisplayImageOptions options;
	private DisplayImageOptions optionss;
	private String logo;
	private String introduction;
	/**
	 * Posts itself again 4500 ms after each run, so it keeps advancing the pager until onDestroy
	 * removes it.
	 */
	private Runnable viewpagerRunnable;
	/**
	 * Set in onDestroy so the introduction callback skips all view updates once the screen is
	 * gone.
	 */
	private boolean destroyed = false;

	/**
	 * Finds the views and starts the introduction request through initView, then wires the
	 * category grid and job list clicks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positioncompanyspace);
		initView();
		companygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Storing the position before notifyDataSetChanged lets getView move the highlight
				// to the tapped cell on redraw.
				companygridviewposition = position;
				titleadapter.notifyDataSetChanged();
				// Grid positions match titlelist because the grid adapter is built on that list,
				// so this is the tapped category's id, used by the reload below.
				type = titlelist.get(position).getId();
				requestCompanyPositionListObject();
			}

		});
		companylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PositionCompanySpaceActivity.this,
						PositiondetailedActivity.class);
				// The row position indexes lists directly, because the list adapter is built on
				// that same list.
				intent.putExtra("jobid", lists.get(position).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

		});
	}

	// 初始化组件
	public void initView() {
		// The image loader is configured again each time this screen is created. The two option
		// sets differ only in their failure drawable: options is for gallery pages and optionss is
		// for the logo.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.today_default_bg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中 设置为false 减少内存开销
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中 设置为false 减少SD卡开销
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionss = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.guanfang_default_bg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中 设置为false 减少内存开销
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中 设置为false 减少SD卡开销
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		toast = new ToastUtils(this);
		// getStringExtra yields null when the extra is absent, and companyid is then sent as cid
		// as it is.
		companyid = getIntent().getStringExtra("companyid");

		nodalayout = (RelativeLayout) findViewById(R.id.activity_positioncompanyspace_nodatelayout);
		nodatetv = (TextView) findViewById(R.id.activity_positioncompanyspace_nodatetv);
		havedatelayout = (RelativeLayout) findViewById(R.id.activity_positioncompanyspace_havedatelayout);
		backiv = (ImageView) findViewById(R.id.activity_positioncompanyspace_backiv);
		backiv.setOnClickListener(this);
		companylogo = (ImageView) findViewById(R.id.activity_positioncompanyspace_companyiv);
		companyname = (TextView) findViewById(R.id.activity_positioncompanyspace_companytv);
		companyarea = (TextView) findViewById(R.id.activity_positioncompanyspace_areastv);
		companytype = (TextView) findViewById(R.id.activity_positioncompanyspace_typetv);
		companyscale = (TextView) findViewById(R.id.activity_positioncompanyspace_scaletv);
		companyhosttv = (TextView) findViewById(R.id.activity_positioncompanyspace_companyhosttv);
		companypositiontv = (TextView) findViewById(R.id.activity_positioncompanyspace_companypositiontv);
		companyhosttv.setOnClickListener(this);
		companypositiontv.setOnClickListener(this);

		imagelayout = (RelativeLayout) findViewById(R.id.activity_positioncompanyspace_imagelayout);
		companyhostlayout = (RelativeLayout) findViewById(R.id.activity_positioncompanyspace_companyhostlayout);
		companypositionlayout = (RelativeLayout) findViewById(R.id.activity_positioncompanyspace_companypositionlayout);
		viewpager = (ViewPager) findViewById(R.id.activity_positioncompanyspace_companyhostviewpager);
		numlayout = (LinearLayout) findViewById(R.id.activity_positioncompanyspace_dot_linearlayout);
		handler = new Handler();
		// This bitmap is decoded only for its width and height, which size each dot button;
		// onDestroy recycles it.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.unselected_dot);
		// Must run after the ViewPager is found above, since it sets the page change listener on
		// it.
		initListener();
		companylogotv = (TextView) findViewById(R.id.activity_positioncompanyspace_companyhostivtv);
		synopsistv = (TextView) findViewById(R.id.activity_positioncompanyspace_companyhost_synopsistv);
		list = new ArrayList<String>();
		companygridview = (GridView) findViewById(R.id.activity_positioncompanyspace_companygridview);
		companylistview = (ListView) findViewById(R.id.activity_positioncompanyspace_companylistview);
		titlelist = new ArrayList<Job>();
		lists = new ArrayList<Job>();
		gridviewnodatetv = (TextView) findViewById(R.id.activity_positioncompanyspace_companygridview_nodatetv);
		listviewnodatetv = (TextView) findViewById(R.id.activity_positioncompanyspace_companylistview_nodatetv);
		// Started last, after every view is found, because the callbacks write to these views.
		requestCompanySpaceObject();
	}

	// 发送请求进行获取数据
	public void requestCompanySpaceObject() {
		// Shows the loading text in place of the content until the response is handled.
		havedatelayout.setVisibility(View.GONE);
		nodalayout.setVisibility(View.VISIBLE);
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerRecruit/companyIntro.json";

				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("cid", companyid);
				// The thread only builds the parameters and starts the GET; the response is
				// handled in the callbacks, where onFinished follows onSuccess or onError.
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
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						// Returns before any view work when the screen was destroyed while the
						// request was in flight.
						if (destroyed) {
							return;
						}
						// A cancelled request leaves hasError1 false and lresult1 null, so it also
						// gets the failure text.
						if (!hasError1 && lresult1 != null) {
							parseCompanySpaceObject(lresult1);
						} else {
							havedatelayout.setVisibility(View.GONE);
							nodalayout.setVisibility(View.VISIBLE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析已经获取到的json并进行处理
	public void parseCompanySpaceObject(String context) {
		// Shows the content first; if nothing loads, the block after the try switches back to the
		// error text.
		havedatelayout.setVisibility(View.VISIBLE);
		nodalayout.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		list.removeAll(list);
		boolean loaded = false;
		try {
			JSONObject object = new JSONObject(context);
			// A body without "error" throws here, loaded stays false, and the error text is shown.
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONObject ob = object.getJSONObject("ci");
				String comname = ob.getString("company_name");
				// Each field falls back to a "not filled" text when it is empty or the literal
				// string "null", which is what org.json's getString returns for a JSON null.
				if (!"".equals(comname) && !"null".equals(comname)
						&& comname != null) {
					companyname.setText(comname);
				} else {
					companyname.setText("公司名未填写");
				}
				String conmarea = ob.getString("area_id");
				if (!"".equals(conmarea) && !"null".equals(conmarea)
						&& conmarea != null) {
					companyarea.setText(conmarea);
				} else {
					companyarea.setText("公司地址未填写");
				}
				String comtype = ob.getString("company_type");
				if (!"".equals(comtype) && !"null".equals(comtype)
						&& comtype != null) {
					companytype.setText(comtype);
				} else {
					companytype.setText("公司类型未填写");
				}
				String comsize = ob.getString("company_size");
				if (!"".equals(comsize) && !"null".equals(comsize)
						&& comsize != null) {
					companyscale.setText(comsize);
				} else {
					companyscale.setText("公司规模未填写");
				}
				introduction = ob.getString("introduction");
				if (!"".equals(introduction) && !"null".equals(introduction)
						&& introduction != null) {
					synopsistv.setText(introduction);
				} else {
					synopsistv.setText("公司简介未填写");
				}
				logo = ob.getString("logo");
				if (!"".equals(logo) && !"null".equals(logo) && logo != null) {
					BridgeApplication.imageLoader.displayImage(logo,
							companylogo, optionss,
							new AnimateFirstDisplayListenerss());
				} else {
					companylogo.setImageResource(R.drawable.guanfang_default_bg);
				}
				// Set once the header is filled and before the gallery is read, so a missing "ca"
				// block still leaves the header visible. Any URLs read before an exception stay in
				// list.
				loaded = true;
				JSONObject obs = object.getJSONObject("ca");
				int count = obs.getInt("count");
				if (count > 0) {
					JSONObject obss = obs.getJSONObject("imgs");
					// Keys are 1-based strings: with count 3, the URLs under "1", "2" and "3" are
					// added in that order.
					for (int i = 1; i <= count; i++) {
						list.add(obss.getString(String.valueOf(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This also covers "error": true, because loaded is set only inside the non-error branch.
		if (!loaded) {
			havedatelayout.setVisibility(View.GONE);
			nodalayout.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
		// list is filled only after loaded is set, so a non-empty gallery implies the header
		// loaded.
		if (list.size() > 0) {
			imagelayout.setVisibility(View.VISIBLE);
			companylogotv.setText("1/" + list.size());
			LayoutInflater inflater = LayoutInflater.from(this);
			// This local list holds page views and hides the job list field of the same name
			// inside this block.
			List<View> lists = new ArrayList<View>();
			for (int i = 0; i < list.size(); i++) {
				path = list.get(i);
				// pp keeps this page's index for the click, so the big-image screen opens at the
				// tapped image.
				final int pp = i;
				view = inflater.inflate(R.layout.imageview_layout, null);
				imageview = (ImageView) view.findViewById(R.id.imageview);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								PositionCompanySpaceActivity.this,
								PositionCompanyBigImageActivity.class);
						intent.putStringArrayListExtra("list", list);
						intent.putExtra("introduction", introduction);
						intent.putExtra("position", pp);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}

				});
				BridgeApplication.imageLoader.displayImage(path, imageview,
						options, new AnimateFirstDisplayListener());
				lists.add(view);
			}
			viewpager.setAdapter(new ViewPagerAdapter(lists));
			// The auto-advance starts only when there is at least one image.
			initRunnable();
			// One dot per image, sized from the decoded unselected-dot bitmap; dot 0 starts
			// selected to match page 0 and the "1/N" counter.
			for (int i = 0; i < list.size(); i++) {
				Button bt = new Button(this);
				bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap
						.getHeight()));
				if (i == 0) {
					bt.setBackgroundResource(R.drawable.select_dot);
				} else {
					bt.setBackgroundResource(R.drawable.unselected_dot);
				}
				numlayout.addView(bt);
			}
		} else {
			imagelayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The page change listener keeps the "i/N" counter and the dot highlight in step with the
	 * pager. isScrolled turns false when a drag starts and true when the pager settles. If the
	 * pager comes to rest on the last page without settling since the drag, it jumps to page 0; on
	 * page 0 it jumps to the last page.
	 */
	private void initListener() {
		viewpager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
					boolean isScrolled = false;

					@Override
					public void onPageScrollStateChanged(int status) {
						switch (status) {
						case ViewPager.SCROLL_STATE_IDLE:
							if (viewpager.getCurrentItem() == viewpager
									.getAdapter().getCount() - 1 && !isScrolled) {
								viewpager.setCurrentItem(0);
							} else if (viewpager.getCurrentItem() == 0
									&& !isScrolled) {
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

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int index) {
						// The counter is 1-based: page index 2 of 3 images shows "3/3".
						companylogotv.setText((index + 1) + "/" + list.size());

						// Before the first change no dot has been recorded, so dot 0 is reset
						// instead, since the gallery build highlighted it.
						if (mPreSelectedBt != null) {
							mPreSelectedBt
									.setBackgroundResource(R.drawable.unselected_dot);
						} else {
							Button currentBt = (Button) numlayout
									.getChildAt(0);
							if (currentBt != null) {
								currentBt
										.setBackgroundResource(R.drawable.unselected_dot);
							}
						}
						// getChildAt returns null for an index with no child, so both dot updates
						// are guarded.
						Button currentBt = (Button) numlayout.getChildAt(index);
						if (currentBt != null) {
							currentBt
									.setBackgroundResource(R.drawable.select_dot);
						}
						mPreSelectedBt = currentBt;

					}
				});
	}

	/**
	 * Moves one page forward and wraps to 0 at the end: with 3 pages, index 2 gives 2+1 >= 3, so
	 * the pager goes to page 0.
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
				handler.postDelayed(viewpagerRunnable, 4500);
			}
		};
		handler.postDelayed(viewpagerRunnable, 4500);
	}

	// 进行网络请求得到招聘分类数据
	public void requestCompanyPositionObject() {
		// Called on every tab tap, so the flag and the stored body are cleared before each
		// request.
		gridviewnodatetv.setVisibility(View.VISIBLE);
		companygridview.setVisibility(View.GONE);
		gridviewnodatetv.setText("招聘分类数据加载中...");
		hasError2 = false;
		lresult2 = null;
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerRecruit/companyRecruit.json";

				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("cid", companyid);
				params.addQueryStringParameter("type", type);
				// Uses the same endpoint and parameters as the job list request; this parser reads
				// the "cg" array and the other reads "rs".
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
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						if (!hasError2 && lresult2 != null) {
							parseCompanyPositionObject(lresult2);
						} else {
							gridviewnodatetv.setVisibility(View.VISIBLE);
							companygridview.setVisibility(View.GONE);
							gridviewnodatetv.setText(StringUtils
									.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析json并进行adapter
	public void parseCompanyPositionObject(String context) {
		// Clears the list that any existing grid adapter holds, before it is refilled.
		titlelist.removeAll(titlelist);
		// error stays false when parsing throws before "error" is read. A malformed body then
		// leaves titlelist empty and shows the empty-category text, not the error text.
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("cg");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));
					// The category's group_name is kept in the company_name field, which the title
					// adapter reads back for the cell text.
					j.setCompany_name(ob.getString("group_name"));
					titlelist.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (titlelist.size() > 0) {
				companygridview.setVisibility(View.VISIBLE);
				gridviewnodatetv.setVisibility(View.GONE);
				// A new adapter on each load keeps companygridviewposition, so the highlight stays
				// at the last tapped position.
				titleadapter = new CompanyPositionTitleAdapter(
						PositionCompanySpaceActivity.this, titlelist);
				companygridview.setAdapter(titleadapter);
			} else {
				gridviewnodatetv.setVisibility(View.VISIBLE);
				gridviewnodatetv.setText("招聘职位分类数据暂为空");
				companygridview.setVisibility(View.GONE);
			}
		} else {
			gridviewnodatetv.setVisibility(View.VISIBLE);
			gridviewnodatetv.setText(StringUtils.getErrorString());
			companygridview.setVisibility(View.GONE);
		}
	}

	// 进行网络请求得到招聘职位数据
	public void requestCompanyPositionListObject() {
		listviewnodatetv.setVisibility(View.VISIBLE);
		companylistview.setVisibility(View.GONE);
		listviewnodatetv.setText("招聘职位数据加载中...");
		hasError3 = false;
		lresult3 = null;
		// Each request gets its own number. If a category is tapped twice quickly, requests 1 and
		// 2 run together; only seq 2 still matches when 1 answers, so 1's callbacks return early.
		final int seq = ++positionListSeq;
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerRecruit/companyRecruit.json";

				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("cid", companyid);
				params.addQueryStringParameter("type", type);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						// Every callback checks the number, so only the newest request writes the
						// shared lresult3 and hasError3 and updates the list.
						if (seq != positionListSeq) {
							return;
						}
						lresult3 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (seq != positionListSeq) {
							return;
						}
						hasError3 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						if (seq != positionListSeq) {
							return;
						}
						if (!hasError3 && lresult3 != null) {
							parseCompanyPositionListObject(lresult3);
						} else {
							listviewnodatetv.setVisibility(View.VISIBLE);
							companylistview.setVisibility(View.GONE);
							listviewnodatetv
									.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析json并进行adapter
	public void parseCompanyPositionListObject(String context) {
		// Same shape as the category parse: clear the shared list, fill it from "rs", then choose
		// between the list, the empty text and the error text.
		lists.removeAll(lists);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("rs");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));
					j.setArea(ob.getString("area_id"));
					j.setPosition_name(ob.getString("position_name"));
					j.setExperience_require(ob.getString("experience"));
					j.setSlary(ob.getString("salary"));
					j.setJob_type(ob.getString("position_type"));
					j.setAdd_time(ob.getString("c_time"));
					lists.add(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As with categories, a body that fails to parse before "error" is read gives the "no data
		// in this category" text.
		if (!error) {
			if (lists.size() > 0) {
				companylistview.setVisibility(View.VISIBLE);
				listviewnodatetv.setVisibility(View.GONE);
				adapter = new PositionListAdapter(
						PositionCompanySpaceActivity.this, lists);
				companylistview.setAdapter(adapter);
			} else {
				listviewnodatetv.setVisibility(View.VISIBLE);
				listviewnodatetv.setText("该分类下暂无数据");
				companylistview.setVisibility(View.GONE);
			}
		} else {
			listviewnodatetv.setVisibility(View.VISIBLE);
			listviewnodatetv.setText(StringUtils.getErrorString());
			companylistview.setVisibility(View.GONE);
		}
	}

	/**
	 * The back icon closes the screen with the exit animation. Each tab swaps the visible layout
	 * and the tab backgrounds and colors.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_positioncompanyspace_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_positioncompanyspace_companyhosttv:
			toast.showToast("已切换到公司主页");
			companyhostlayout.setVisibility(View.VISIBLE);
			companypositionlayout.setVisibility(View.GONE);
			companyhosttv.setBackgroundResource(R.drawable.left_p);
			companypositiontv.setBackgroundResource(R.drawable.right_d);
			companyhosttv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			companypositiontv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			break;
		case R.id.activity_positioncompanyspace_companypositiontv:
			toast.showToast("已切换到招聘职位");
			companypositionlayout.setVisibility(View.VISIBLE);
			companyhostlayout.setVisibility(View.GONE);
			companypositiontv.setBackgroundResource(R.drawable.right_p);
			companyhosttv.setBackgroundResource(R.drawable.left_d);
			companypositiontv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			companyhosttv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			// Both requests start together on every tap of this tab; the list uses the current
			// type, so a category picked earlier is reloaded.
			requestCompanyPositionObject();
			requestCompanyPositionListObject();
			break;

		default:
			break;
		}
	}

	/**
	 * An inner class, so getView reads the activity's companygridviewposition to pick each cell's
	 * background.
	 */
	private class CompanyPositionTitleAdapter extends BaseAdapter {

		private Context context;
		private List<Job> list;

		public CompanyPositionTitleAdapter(Context context, List<Job> list) {
			super();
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
			CompanyPositionTitleViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.companyposition_gridviewitem, null);
				vh = new CompanyPositionTitleViewHolder();
				vh.positiontv = (TextView) convertView
						.findViewById(R.id.positionppw_gridviewitem_titletv);
				convertView.setTag(vh);
			} else {
				vh = (CompanyPositionTitleViewHolder) convertView.getTag();
			}
			if (companygridviewposition == position) {
				vh.positiontv.setBackgroundColor(context.getResources()
						.getColor(R.color.companyhosttv_p));
			} else {
				vh.positiontv.setBackgroundColor(context.getResources()
						.getColor(R.color.allcourse_listview_d));
			}
			vh.positiontv.setText(list.get(position).getCompany_name());
			return convertView;
		}
	}

	/**
	 * Caches the cell's text view in the view tag, so reused cells skip findViewById.
	 */
	public static class CompanyPositionTitleViewHolder {
		private TextView positiontv;
	}

	public class PositionListAdapter extends BaseAdapter {

		private Context context;
		private List<Job> list;

		public PositionListAdapter(Context context, List<Job> list) {
			super();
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
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.companyposition_listviewitem, null);
				vh = new ViewHolder();
				vh.positiontv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_positionnametv);
				vh.salarytv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_salarytv);
				vh.areatv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_areatv);
				vh.experiencetv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_experiencetv);
				vh.typetv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_typetv);
				vh.timetv = (TextView) convertView
						.findViewById(R.id.recommendposition_listviewitem_timetv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.positiontv.setText(list.get(position).getPosition_name());
			vh.salarytv.setText(list.get(position).getSlary());
			vh.areatv.setText(list.get(position).getArea());
			vh.experiencetv.setText(list.get(position).getExperience_require());
			// Only the exact text "全职" gets the full-time background; any other value, null
			// included, gets the other one.
			if ("全职".equals(list.get(position).getJob_type())) {
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
			} else {
				vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
			}
			vh.typetv.setText(list.get(position).getJob_type());
			vh.timetv.setText(list.get(position).getAdd_time());
			return convertView;
		}
	}

	/**
	 * Row view cache for PositionListAdapter, kept in each row's tag.
	 */
	public static class ViewHolder {
		private TextView positiontv;
		private TextView salarytv;
		private TextView areatv;
		private TextView experiencetv;
		private TextView typetv;
		private TextView timetv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session resume and pause to the MobclickAgent analytics SDK.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before cleanup so an introduction response that arrives later skips its view work.
		destroyed = true;
		// The decoded dot bitmap is needed only for sizing, so it is recycled here when it has not
		// been already.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Stops the self-reposting gallery runnable, which otherwise keeps moving the pager every
		// 4500 ms.
		handler.removeCallbacks(viewpagerRunnable);
	}

	/**
	 * Fades in a gallery image only the first time its URI is shown. The static list is shared by
	 * all instances, so an image already shown loads without the 500 ms fade; on failure it also
	 * sets the gallery default drawable as background.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
			((ImageView) view)
					.setBackgroundResource(R.drawable.today_default_bg);
		}
	}

	/**
	 * Same as the gallery listener but used for the logo: it keeps its own list of shown URIs and
	 * falls back to the logo default drawable.
	 */
	private static class AnimateFirstDisplayListenerss extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
			((ImageView) view)
					.setBackgroundResource(R.drawable.guanfang_default_bg);
		}
	}

	/**
	 * The back key finishes with the same exit animation as the back icon and returns false; other
	 * keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnString = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			returnString = super.onKeyDown(keyCode, event);
		}
		return returnString;
	}
}
