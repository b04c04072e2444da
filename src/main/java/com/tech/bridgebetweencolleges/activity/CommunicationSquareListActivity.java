/*
 * Shows one forum group's posts, with a horizontal strip of sub-categories above them, a drop-down
 * picker for switching groups, and a keyword search whose results take the place of the post list
 * on the same screen. Each request runs on a new thread through xUtils `x.http()`, stores its body
 * in its own `lresultN` field and flags failure in `hasErrorN`. Its `onFinished` step then hands
 * the body to a parse method, which refills `typelist`, `contentlist`, `searchlist` or
 * `toptypelist` and switches the visible layout and empty-state text. Pull-to-refresh and
 * load-more on the two `CustomListView`s share the `page` counter and send the list sizes before
 * and after parsing to `handler` or `handlerSS`, which show a count toast and rebind the list.
 * `idss`, `sort`, `st` and `result` carry the current group and filter from one request to the
 * next, while `selposition`, `selcount` and `type` let `onWindowFocusChanged` patch one row's
 * reply count after the details screen closes.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.CommunicationSquareListTypeAdapter;
import com.tech.bridgebetweencolleges.adapter.HotEssenceAdapters;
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

/**
 * 交流广场列表
 */
public class CommunicationSquareListActivity extends Activity implements OnClickListener {
	private ImageView backiv, releaseiv, logoiv, startiv;
	private ToastUtils toast;
	private TextView searchtv, typetv, numtv, nodatetv, typenodatetv, searchresulttv, searchnodatetv;
	private RelativeLayout toptypelayout, contentresultlayout, searchresultlayout;
	private EditText searchet;
	private HorizontalListView typelistview;
	/**
	 * `typelist` feeds the horizontal strip, `contentlist` the main list, `searchlist` the search
	 * list and `toptypelist` the popup; each is emptied and refilled by its own parse method, and
	 * the adapters hold these same list objects.
	 */
	private List<Forum> typelist, contentlist, searchlist, toptypelist;
	private CustomListView contentlistview, searchlistview;
	private HotEssenceAdapters typeadapter;
	/**
	 * One field serves both list views: it always holds whichever `HotEssenceListAdapter` was
	 * built last, for the post list or for the search list, and that adapter is the one
	 * `onWindowFocusChanged` notifies.
	 */
	private HotEssenceListAdapter contentadaper;
	/**
	 * Shared by the post list and the search list. It is reset to 1 by `requestObject`,
	 * `requestSearchObject` and a successful refresh, raised by one before each load-more, and
	 * lowered again when that load fails.
	 */
	private Integer page = 1;
	/**
	 * `result` decides whether a strip tap sets `st` ("新手指南") or `sort` ("其他"); `typesss` picks
	 * the JSON key for the strip; `idss` is the group id sent as "type"; `search` is the last
	 * keyword; `selcount` and `type` remember the tapped row's reply count and which list it came
	 * from.
	 */
	private String sort = "r", st = "0", result = "其他", typesss = "", search, name, idss, lresult1, lresult2, lresult3, lresult4, lresult5, lresult6, lresult7, lresult8, selcount = "", type = "";
	/**
	 * Index into `contentlist` or `searchlist` of the last row opened; -1 until a row is tapped,
	 * which keeps `onWindowFocusChanged` from patching anything before then.
	 */
	private int selposition = -1;
	/**
	 * Index of the highlighted strip item. It is set on a strip tap, set back to 0 on a group
	 * change and in `onDestroy`, and, being static, it belongs to the class rather than to one
	 * screen instance.
	 */
	public static int positionss = 0;
	/**
	 * `options` is for the group logo (loading stub, `index_topnews` when the URL is empty or
	 * loading fails); `optionsss` is for row avatars (`videos_defaulthost`). Both cache in memory
	 * and on disc and decode as RGB_565.
	 */
	private DisplayImageOptions options, optionsss;
	private PopupWindow toptypeppw;
	private ListView toptypelistview;
	private ImageView toptypeiv, toptypeimageview;
	private TextView toptypetv;
	private CommunicationSquareListTypeAdapter toptypeadapter;
	/**
	 * Each flag pairs with the `lresult` field of the same number; the request's `onError` sets it
	 * and its `onFinished` reads it, so the two requests that reuse one pair must not overlap.
	 */
	private boolean hasError1 = false, hasError2 = false, hasError3 = false, hasError4 = false, hasError5 = false, hasError6 = false, hasError7 = false, hasError8 = false;
	/**
	 * The loading animation shown in `startiv` while `requestObject` waits; it is taken from the
	 * view's drawable in `initView`.
	 */
	private AnimationDrawable start_ad;

	/**
	 * The two SS codes go to `handlerSS` for the search list and the two plain codes go to
	 * `handler` for the post list; every such message carries the list size before parsing in
	 * `arg1` and after parsing in `arg2`.
	 */
	private static final int REFRESH_DATA_FINISHSS = 111199933;
	private static final int LOAD_DATA_FINISHSS = 100099933;
	private Message MsgSS;

	private static final int REFRESH_DATA_FINISH = 1111999;
	private static final int LOAD_DATA_FINISH = 1000999;
	private Message Msg;

	/**
	 * Finishes a search refresh or load. It toasts `arg2` minus `arg1` as the number of new posts,
	 * rebuilds the search adapter over `searchlist` (or shows the empty text), ends the list's
	 * pull state, and scrolls to the top after a refresh or to the end after a load. Example: a
	 * load with 20 rows before and 30 after toasts 10.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerSS = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int before, after, mm;
			switch (msg.what) {
			case REFRESH_DATA_FINISHSS:
				// On a refresh `arg1` is always 0, because `parseSearchPushJson` clears
				// `searchlist` before measuring it, so `mm` is simply the number of rows on page
				// 1.
				before = msg.arg1;
				after = msg.arg2;
				mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新帖子刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mm + "条帖子！");
				}
				// The same visibility switch as the success path of `parseSearchJson`. The adapter
				// is rebuilt rather than notified, so each message wraps `searchlist` in a new
				// `HotEssenceListAdapter`.
				if (searchlist.size() > 0) {
					searchresultlayout.setVisibility(View.VISIBLE);
					contentresultlayout.setVisibility(View.GONE);

					searchresulttv.setVisibility(View.VISIBLE);
					searchlistview.setVisibility(View.VISIBLE);
					searchnodatetv.setVisibility(View.GONE);
					searchresulttv.setText("当前搜索：" + search);

					contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, searchlist);
					searchlistview.setAdapter(contentadaper);
				} else {
					searchresultlayout.setVisibility(View.VISIBLE);
					contentresultlayout.setVisibility(View.GONE);

					searchresulttv.setVisibility(View.VISIBLE);
					searchresulttv.setText("当前搜索：" + search);
					searchlistview.setVisibility(View.GONE);
					searchnodatetv.setVisibility(View.VISIBLE);
					searchnodatetv.setText("抱歉，此分类下无数据");
				}
				// `onRefreshComplete` takes the list out of its pull-down state; without it the
				// refresh header would stay showing.
				searchlistview.onRefreshComplete();
				searchlistview.setSelection(0);
				break;
			case LOAD_DATA_FINISHSS:
				before = msg.arg1;
				after = msg.arg2;
				mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新帖子加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mm + "条帖子！");
				}
				if (searchlist.size() > 0) {
					searchresultlayout.setVisibility(View.VISIBLE);
					contentresultlayout.setVisibility(View.GONE);

					searchresulttv.setVisibility(View.VISIBLE);
					searchlistview.setVisibility(View.VISIBLE);
					searchnodatetv.setVisibility(View.GONE);
					searchresulttv.setText("当前搜索：" + search);

					contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, searchlist);
					searchlistview.setAdapter(contentadaper);
				} else {
					searchresultlayout.setVisibility(View.VISIBLE);
					contentresultlayout.setVisibility(View.GONE);

					searchresulttv.setVisibility(View.VISIBLE);
					searchresulttv.setText("当前搜索：" + search);
					searchlistview.setVisibility(View.GONE);
					searchnodatetv.setVisibility(View.VISIBLE);
					searchnodatetv.setText("抱歉，此分类下无数据");
				}
				searchlistview.onLoadMoreComplete();
				// The click handlers subtract 1 from the list position, so data rows start at
				// position 1 and `searchlist.size()` is the position of the last row; e.g. 30 rows
				// selects the 30th post.
				searchlistview.setSelection(searchlist.size());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Mirror of `handlerSS` for the main post list: the same toast arithmetic on `arg1` and
	 * `arg2`, the adapter rebuilt over `contentlist`, and the `startiv` loading image hidden in
	 * both outcomes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int before, after, mm;
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				before = msg.arg1;
				after = msg.arg2;
				// After a refresh `before` is 0 (`parsePushJson` clears first), so a page of 10
				// posts toasts "成功为您刷新10条帖子！".
				mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新帖子刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mm + "条帖子！");
				}
				if (contentlist.size() > 0) {
					contentresultlayout.setVisibility(View.VISIBLE);
					searchresultlayout.setVisibility(View.GONE);

					nodatetv.setVisibility(View.GONE);
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.VISIBLE);

					contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, contentlist);
					contentlistview.setAdapter(contentadaper);
				} else {
					contentresultlayout.setVisibility(View.VISIBLE);
					searchresultlayout.setVisibility(View.GONE);

					nodatetv.setVisibility(View.VISIBLE);
					nodatetv.setText("抱歉，此分类下无数据");
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.GONE);
				}
				// Ends the pull-down state and goes back to the first row, because a refresh
				// replaces the whole list.
				contentlistview.onRefreshComplete();
				contentlistview.setSelection(0);
				break;
			case LOAD_DATA_FINISH:
				before = msg.arg1;
				after = msg.arg2;
				mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新帖子加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mm + "条帖子！");
				}
				if (contentlist.size() > 0) {
					contentresultlayout.setVisibility(View.VISIBLE);
					searchresultlayout.setVisibility(View.GONE);

					nodatetv.setVisibility(View.GONE);
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.VISIBLE);

					contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, contentlist);
					contentlistview.setAdapter(contentadaper);
				} else {
					contentresultlayout.setVisibility(View.VISIBLE);
					searchresultlayout.setVisibility(View.GONE);

					nodatetv.setVisibility(View.VISIBLE);
					nodatetv.setText("抱歉，此分类下无数据");
					startiv.setVisibility(View.GONE);
					contentlistview.setVisibility(View.GONE);
				}
				contentlistview.onLoadMoreComplete();
				// Scrolls so the last row shows after appending; e.g. with 40 rows it selects
				// position 40, which is `contentlist` index 39.
				contentlistview.setSelection(contentlist.size());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * `initView` must run first, because the three listeners set here act on list views that it
	 * finds and builds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicationsquarelist);
		initView();
		// A strip tap copies the tapped item's id into `st` or `sort`, depending on `result`, then
		// reloads the posts from the first page. If `result` is neither value, for example null
		// when the intent lacked it, the filters stay as they were but the reload still happens.
		typelistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("新手指南".equals(result)) {
					st = typelist.get(position).getId();
				}
				if ("其他".equals(result)) {
					sort = typelist.get(position).getId();
				}
				requestObject();
				positionss = position;
				typeadapter.notifyDataSetChanged();
			}
		});
		// List position 0 is not a post, so each post sits at `position - 1` in `contentlist`. The
		// post's `pt_id` goes out as "tid" and its `id` as "rid"; its index and reply count are
		// kept so that the row can be updated when this screen regains focus.
		contentlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommunicationSquareListActivity.this, CommunicationSquareDetailsActivity.class);
				intent.putExtra("tid", contentlist.get(position - 1).getIds());
				intent.putExtra("rid", contentlist.get(position - 1).getId());
				selposition = position - 1;
				selcount = contentlist.get(position - 1).getReply_num();
				type = "正常";
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		// Same as the post-list click, but indexes `searchlist` and records `type` "搜索", so that
		// `onWindowFocusChanged` patches the search list instead.
		searchlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommunicationSquareListActivity.this, CommunicationSquareDetailsActivity.class);
				intent.putExtra("tid", searchlist.get(position - 1).getIds());
				intent.putExtra("rid", searchlist.get(position - 1).getId());
				selposition = position - 1;
				selcount = searchlist.get(position - 1).getReply_num();
				type = "搜索";
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	/**
	 * Builds the screen state in a fixed order: image options, intent extras, view lookups, list
	 * wiring, then the first two requests. The requests come last because their callbacks write to
	 * the views and lists created above.
	 */
	public void initView() {
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_avatar_loading).showImageForEmptyUri(R.drawable.index_topnews).showImageOnFail(R.drawable.index_topnews).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configurationsss = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configurationsss);
		optionsss = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.videos_defaulthost).showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// A missing extra comes back as null; `name` is shown in both title views, and `idss` goes
		// out as "type" on every post and search request.
		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		typesss = intent.getStringExtra("typesss");
		idss = intent.getStringExtra("id");
		name = intent.getStringExtra("name");

		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_communicationsquarelist_backiv);
		backiv.setOnClickListener(this);
		releaseiv = (ImageView) findViewById(R.id.activity_communicationsquarelist_releaseiv);
		releaseiv.setOnClickListener(this);
		toptypelayout = (RelativeLayout) findViewById(R.id.activity_communicationsquarelist_typelayout);
		toptypelayout.setOnClickListener(this);
		toptypelist = new ArrayList<Forum>();
		toptypeimageview = (ImageView) findViewById(R.id.activity_communicationsquarelist_imageview);
		toptypetv = (TextView) findViewById(R.id.activity_communicationsquarelist_titletv);
		toptypeiv = (ImageView) findViewById(R.id.activity_communicationsquarelist_iv);
		searchet = (EditText) findViewById(R.id.activity_communicationsquarelist_searchet);
		searchtv = (TextView) findViewById(R.id.activity_communicationsquarelist_searchtv);
		searchtv.setOnClickListener(this);
		typetv = (TextView) findViewById(R.id.activity_communicationsquarelist_hotessencetv);
		numtv = (TextView) findViewById(R.id.activity_communicationsquarelist_hotessencenumtv);
		logoiv = (ImageView) findViewById(R.id.activity_communicationsquarelist_hotessenceiv);
		typelistview = (HorizontalListView) findViewById(R.id.activity_communicationsquarelist_typelistview);
		typelist = new ArrayList<Forum>();
		typenodatetv = (TextView) findViewById(R.id.activity_communicationsquarelist_typenodatetv);

		contentresultlayout = (RelativeLayout) findViewById(R.id.activity_communicationsquarelist_contentresultlayout);
		contentlistview = (CustomListView) findViewById(R.id.activity_communicationsquarelist_contentlistview);
		contentlist = new ArrayList<Forum>();
		nodatetv = (TextView) findViewById(R.id.activity_communicationsquarelist_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_communicationsquarelist_startiv);
		// The cast requires the `startiv` image in the layout to be an `AnimationDrawable`;
		// `requestObject` and `onDestroy` then start and stop it.
		start_ad = (AnimationDrawable) startiv.getDrawable();

		searchresultlayout = (RelativeLayout) findViewById(R.id.activity_communicationsquarelist_searchresultlayout);
		searchlistview = (CustomListView) findViewById(R.id.activity_communicationsquarelist_searchcontentlistview);
		searchlist = new ArrayList<Forum>();
		searchresulttv = (TextView) findViewById(R.id.activity_communicationsquarelist_searchresulttv);
		searchnodatetv = (TextView) findViewById(R.id.activity_communicationsquarelist_searchnodatetv);

		toptypetv.setText(name);
		typetv.setText(name);

		// `setAutoLoadMore` receives the negation of the list's current setting, so it flips
		// whatever default `CustomListView` has instead of setting a fixed value.
		initListView();
		contentlistview.setAutoLoadMore(!contentlistview.isAutoLoadMore());

		initSearchListView();
		searchlistview.setAutoLoadMore(!searchlistview.isAutoLoadMore());

		// The strip entries come from the "st" array of the category response when the screen
		// opened as "新手指南", and from the "sort" array otherwise.
		if ("新手指南".equals(typesss)) {
			requestTypeObject("st");
		} else {
			requestTypeObject("sort");
		}
		// The first post request uses the field defaults `sort` "r" and `st` "0" together with the
		// group id from the intent.
		requestObject();
	}

	/**
	 * Fetches the category response and passes the array key `str` ("st" or "sort") through to
	 * `parseTypeJson`. On failure only a toast is shown, and the strip keeps whatever it displayed
	 * before.
	 */
	public void requestTypeObject(final String str) {
		new Thread() {
			public void run() {
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/checkType.json";
				hasError1 = false; // 清除上一次请求的状态
				// Clearing the body first means that a null body in `onFinished` can only come
				// from a request that did not succeed, whether it errored or was cancelled.
				lresult1 = null;
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// `onFinished` runs after any outcome. A cancellation leaves `hasError1`
						// false but `lresult1` null, so it also ends in the failure toast.
						if (!hasError1 && lresult1 != null) {
							parseTypeJson(lresult1, str);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Empties `typelist`, then adds one `Forum` with an id and title for each element of array
	 * `str` when the server's "error" flag is false. If the whole body fails to parse, `error`
	 * stays false and the list stays empty, so "分类内容暂无" is shown instead of the error text.
	 */
	public void parseTypeJson(String context, String str) {
		boolean error = false;
		typelist.removeAll(typelist);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					typelist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (typelist.size() > 0) {
				typelistview.setVisibility(View.VISIBLE);
				typenodatetv.setVisibility(View.GONE);
				// A new adapter each time, wrapping `typelist`; `typeadapter` stays null until the
				// first non-empty strip arrives.
				typeadapter = new HotEssenceAdapters(CommunicationSquareListActivity.this, typelist);
				typelistview.setAdapter(typeadapter);
			} else {
				typenodatetv.setVisibility(View.VISIBLE);
				typelistview.setVisibility(View.GONE);
				typenodatetv.setText("分类内容暂无");
			}
		} else {
			typenodatetv.setVisibility(View.VISIBLE);
			typelistview.setVisibility(View.GONE);
			typenodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * Switches to the search layout and shows "搜索中..." before the request starts. The heading
	 * shows the bare keyword until parsing succeeds and adds the "当前搜索：" prefix.
	 */
	public void requestSearchObject() {
		searchresultlayout.setVisibility(View.VISIBLE);
		contentresultlayout.setVisibility(View.GONE);

		searchresulttv.setVisibility(View.VISIBLE);
		searchlistview.setVisibility(View.GONE);
		searchnodatetv.setVisibility(View.VISIBLE);
		searchresulttv.setText(search);
		searchnodatetv.setText("搜索中...");
		new Thread() {
			public void run() {
				// Resetting `page` here also restarts paging for the post list, since both lists
				// share this counter.
				page = 1;
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/postCheckOut.json";
				hasError2 = false; // 清除上一次请求的状态
				lresult2 = null;
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type", idss);
				params.addQueryStringParameter("kw", search);
				params.addQueryStringParameter("page", page.toString());
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// On failure or cancellation the search layout stays visible with the
						// failure text, and the post list stays hidden.
						if (!hasError2 && lresult2 != null) {
							parseSearchJson(lresult2);
						} else {
							searchresultlayout.setVisibility(View.VISIBLE);
							contentresultlayout.setVisibility(View.GONE);

							searchresulttv.setVisibility(View.VISIBLE);
							searchlistview.setVisibility(View.GONE);
							searchnodatetv.setVisibility(View.VISIBLE);
							searchresulttv.setText(search);
							searchnodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Empties `searchlist` and fills it from the "main" array. Each post reads `title`, `c_time`,
	 * `is_pop`, `is_recommend`, `reply_num`, `id`, `pt_id`, `nick_name` and `avatar`; a missing
	 * key throws and ends the loop, keeping the rows already added.
	 */
	public void parseSearchJson(String context) {
		boolean error = false;
		searchlist.removeAll(searchlist);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					searchlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// `error` is the server's flag. `true` shows the error string, while an empty result with
		// `false` shows "抱歉，此分类下无数据".
		if (!error) {
			if (searchlist.size() > 0) {
				searchresultlayout.setVisibility(View.VISIBLE);
				contentresultlayout.setVisibility(View.GONE);

				searchresulttv.setVisibility(View.VISIBLE);
				searchlistview.setVisibility(View.VISIBLE);
				searchnodatetv.setVisibility(View.GONE);
				searchresulttv.setText("当前搜索：" + search);

				contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, searchlist);
				searchlistview.setAdapter(contentadaper);
			} else {
				searchresultlayout.setVisibility(View.VISIBLE);
				contentresultlayout.setVisibility(View.GONE);

				searchresulttv.setVisibility(View.VISIBLE);
				searchresulttv.setText("当前搜索：" + search);
				searchlistview.setVisibility(View.GONE);
				searchnodatetv.setVisibility(View.VISIBLE);
				searchnodatetv.setText("抱歉，此分类下无数据");
			}
		} else {
			searchresultlayout.setVisibility(View.VISIBLE);
			contentresultlayout.setVisibility(View.GONE);

			searchresulttv.setVisibility(View.VISIBLE);
			searchresulttv.setText("当前搜索：" + search);
			searchlistview.setVisibility(View.GONE);
			searchnodatetv.setVisibility(View.VISIBLE);
			searchnodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * A pull at the top calls `loadSearchData` with 0 (refresh) and reaching the bottom calls it
	 * with 1 (load more); the same pattern as `initListView` does for the post list.
	 */
	private void initSearchListView() {
		searchlistview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSearchData(0);
			}
		});
		searchlistview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadSearchData(1);
			}
		});
	}

	/**
	 * A refresh asks for page 1 and replaces searchlist; page goes back to 1 only when that
	 * succeeds. A load adds one to page before requesting and appends. Example: after the first
	 * search page is 1, each later load asks for page 2, then 3, and a refresh for page 1 again.
	 */
	public void loadSearchData(final int typesss) {
		new Thread() {
			public void run() {
				switch (typesss) {
				case 0:// 刷新
					String urlss = Bridge_URL.BASE_URL + "NewVerSns/postCheckOut.json";
					hasError3 = false; // 清除上一次请求的状态
					lresult3 = null;
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("type", idss);
					params.addQueryStringParameter("kw", search);
					params.addQueryStringParameter("page", "1");
					x.http().get(params, new CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							lresult3 = result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError3 = true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if (!hasError3 && lresult3 != null) {
								// `page` goes back to 1 only after a refresh succeeds, so a failed
								// refresh leaves the load position where it was.
								page = 1;
								parseSearchPushJson(lresult3);
							} else {
								toast.showToast(StringUtils.getFailureString());
								searchlistview.onRefreshComplete(); // the list leaves its refreshing state; the retry asks for page 1 again
							}
						}
					});
					break;
				case 1:// 加载
					// Raised before the request so that the new value is the page sent; the
					// failure branch below lowers it again.
					page = page + 1;
					String urlsss = Bridge_URL.BASE_URL + "NewVerSns/postCheckOut.json";
					hasError4 = false; // 清除上一次请求的状态
					lresult4 = null;
					RequestParams params1 = new RequestParams(urlsss);
					params1.addQueryStringParameter("type", idss);
					params1.addQueryStringParameter("kw", search);
					params1.addQueryStringParameter("page", page.toString());
					x.http().get(params1, new CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							lresult4 = result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError4 = true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if (!hasError4 && lresult4 != null) {
								parseSearchLoadJson(lresult4);
							} else {
								toast.showToast(StringUtils.getFailureString());
								searchlistview.onLoadMoreComplete();
								// Undoes the increment after a transport failure. Example: `page`
								// is 2, the load asks for 3 and fails, `page` returns to 2, and
								// the next load asks for 3 again.
								page = page - 1;
							}
						}
					});
					break;
				}
			}
		}.start();
	}

	/**
	 * searchlist is replaced by page 1. before is taken before any parse, so a failed parse still
	 * sends a message with a difference of 0 and shows the "没有新帖子刷新出来哦！" toast.
	 */
	private void parseSearchPushJson(String content) {
		searchlist.clear();
		int before = searchlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					searchlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = searchlist.size();
		MsgSS = Message.obtain();
		MsgSS.what = REFRESH_DATA_FINISHSS;
		MsgSS.arg1 = before;
		MsgSS.arg2 = after;
		// From here `handlerSS` updates the search views, the toast and the list's refresh state.
		handlerSS.sendMessage(MsgSS);
	}

	/**
	 * Appends the posts of the page just fetched. Example: 20 rows plus a page of 10 sends 20 and
	 * 30, and `handlerSS` toasts 10. A body whose "error" is true adds nothing, sends a difference
	 * of 0 and does not lower `page`; only a failed request does that.
	 */
	private void parseSearchLoadJson(String content) {
		int before = searchlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					searchlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = searchlist.size();
		MsgSS = Message.obtain();
		MsgSS.what = LOAD_DATA_FINISHSS;
		MsgSS.arg1 = before;
		MsgSS.arg2 = after;
		handlerSS.sendMessage(MsgSS);
	}

	/**
	 * Shows the post layout with the loading animation and then requests the current group, `sort`
	 * and `st` afresh. Any list refresh or load in progress is not stopped.
	 */
	public void requestObject() {
		contentresultlayout.setVisibility(View.VISIBLE);
		searchresultlayout.setVisibility(View.GONE);

		contentlistview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// `AnimationDrawable.start` does nothing while the animation is already running, so it is
		// stopped first to make it play again from its first frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		new Thread() {
			public void run() {
				// No page parameter is sent here. Later loads send page starting from 2, because
				// loadData increments before it sends; a pull-down sends page 1.
				page = 1;// 每次点击时总是默认从第一页开始重新加载数据
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/groupPosts.json";
				hasError5 = false; // 清除上一次请求的状态
				lresult5 = null;
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type", idss);
				params.addQueryStringParameter("sort", sort);
				params.addQueryStringParameter("st", st);
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult5 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError5 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// On failure the animation image is hidden and `nodatetv` shows the
						// failure string in place of the list.
						if (!hasError5 && lresult5 != null) {
							parseJson(lresult5);
						} else {
							contentresultlayout.setVisibility(View.VISIBLE);
							searchresultlayout.setVisibility(View.GONE);

							startiv.setVisibility(View.GONE);
							contentlistview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Empties `contentlist`, then reads "num" and "url" before the error flag is checked, so they
	 * are applied even when "error" is true. If either key is missing, the exception skips the
	 * post loop and the screen shows "抱歉，此分类下无数据".
	 */
	public void parseJson(String context) {
		boolean error = false;
		contentlist.removeAll(contentlist);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");

			int num = object.getInt("num");
			// `num` is the total count reported by the server, not the number of rows on the
			// loaded page.
			numtv.setText("帖子数量：" + num);

			String path = object.getString("url");
			// org.json returns the text "null" for a JSON null, which is why that literal counts
			// as no logo; such a URL shows `index_topnews` without going through the image loader.
			if (path == null || "".equals(path) || "null".equals(path)) {
				logoiv.setImageResource(R.drawable.index_topnews);
			} else {
				BridgeApplication.imageLoader.displayImage(path, logoiv, options, new AnimateFirstDisplayListener());
			}

			if (!error) {
				// Same post fields and order as the search parsers, but filling `contentlist`,
				// which the post-list click handler and `onWindowFocusChanged` both index.
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setName(ob.getString("nick_name"));
					f.setPicpath(ob.getString("avatar"));
					contentlist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (contentlist.size() > 0) {
				contentresultlayout.setVisibility(View.VISIBLE);
				searchresultlayout.setVisibility(View.GONE);

				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				contentlistview.setVisibility(View.VISIBLE);

				contentadaper = new HotEssenceListAdapter(CommunicationSquareListActivity.this, contentlist);
				contentlistview.setAdapter(contentadaper);
			} else {
				contentresultlayout.setVisibility(View.VISIBLE);
				searchresultlayout.setVisibility(View.GONE);

				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("抱歉，此分类下无数据");
				startiv.setVisibility(View.GONE);
				contentlistview.setVisibility(View.GONE);
			}
		} else {
			contentresultlayout.setVisibility(View.VISIBLE);
			searchresultlayout.setVisibility(View.GONE);

			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			startiv.setVisibility(View.GONE);
			contentlistview.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull at the top calls `loadData` with 0 and reaching the bottom calls it with 1.
	 */
	private void initListView() {
		contentlistview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0);
			}
		});
		contentlistview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	/**
	 * Same paging as loadSearchData: refresh (0) reloads page 1 into contentlist and load-more (1)
	 * advances page by one and appends, with the current idss, sort and st.
	 */
	public void loadData(final int typesss) {
		new Thread() {
			public void run() {
				switch (typesss) {
				case 0:// 刷新
					String urlss = Bridge_URL.BASE_URL + "NewVerSns/groupPosts.json";
					hasError6 = false; // 清除上一次请求的状态
					lresult6 = null;
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("type", idss);
					params.addQueryStringParameter("sort", sort);
					params.addQueryStringParameter("st", st);
					params.addQueryStringParameter("page", "1");
					x.http().get(params, new CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							lresult6 = result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError6 = true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if (!hasError6 && lresult6 != null) {
								// Set to 1 only when the refresh body arrived, matching the search
								// refresh.
								page = 1;
								parsePushJson(lresult6);
							} else {
								toast.showToast(StringUtils.getFailureString());
								contentlistview.onRefreshComplete(); // the list leaves its refreshing state; the retry asks for page 1 again
							}
						}
					});
					break;
				case 1:// 加载
					// Raised before the request so the page sent is the next one; a failure lowers
					// it again, e.g. from 4 back to 3.
					page = page + 1;
					String urlsss = Bridge_URL.BASE_URL + "NewVerSns/groupPosts.json";
					hasError7 = false; // 清除上一次请求的状态
					lresult7 = null;
					RequestParams params1 = new RequestParams(urlsss);
					params1.addQueryStringParameter("type", idss);
					params1.addQueryStringParameter("sort", sort);
					params1.addQueryStringParameter("st", st);
					params1.addQueryStringParameter("page", page.toString());
					x.http().get(params1, new CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							lresult7 = result;
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							hasError7 = true;
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							if (!hasError7 && lresult7 != null) {
								parseLoadJson(lresult7);
							} else {
								toast.showToast(StringUtils.getFailureString());
								contentlistview.onLoadMoreComplete();
								page = page - 1;
							}
						}
					});
					break;
				}
			}
		}.start();
	}

	/**
	 * Replaces contentlist with the parsed posts of page 1 and reports before and after sizes to
	 * handler.
	 */
	private void parsePushJson(String content) {
		contentlist.clear();
		// `before` is always 0 here, so `handler` toasts the number of posts on page 1.
		int before = contentlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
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
		Msg.what = REFRESH_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/**
	 * Appends a page to `contentlist` and sends the sizes before and after to `handler`. An error
	 * flag or a parse failure adds nothing and produces the "没有新帖子加载出来哦！" toast, without lowering
	 * `page`.
	 */
	private void parseLoadJson(String content) {
		int before = contentlist.size();
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					f.setIs_pop(ob.getString("is_pop"));
					f.setIs_recommend(ob.getString("is_recommend"));
					f.setReply_num(ob.getString("reply_num"));
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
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

	/**
	 * Dispatches the four clickable views. Back closes the screen with the slide-out animation,
	 * the title area opens the group popup, release opens the post editor (or `LoginActivity` when
	 * not logged in), and search runs `requestSearchObject` with the cleaned keyword. Every branch
	 * except the title area also closes the popup.
	 */
	@Override
	public void onClick(View view) {
		boolean b11 = false;
		switch (view.getId()) {
		case R.id.activity_communicationsquarelist_backiv:
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			break;
		case R.id.activity_communicationsquarelist_typelayout:
			showTopTypeWindow(view);
			break;
		case R.id.activity_communicationsquarelist_releaseiv:
			if (BridgeApplication.isLoginState()) {
				Intent intent = new Intent(CommunicationSquareListActivity.this, MineSpaceBasicForumEditorActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			} else {
				Intent intent = new Intent();
				intent.setClassName(CommunicationSquareListActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				this.startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			dismissPopupWindow();
			break;
		case R.id.activity_communicationsquarelist_searchtv:
			// The keyword is passed through `StringUtils.removeSpaceEditText` and stripped of line
			// breaks. `b11` becomes true only when the raw field is not empty and something is
			// left after both steps, and only then does a search start.
			search = StringUtils.removeSpaceEditText(searchet.getText().toString());
			search = search.replace("\n", "");
			if (!TextUtils.isEmpty(searchet.getText()) && search.length() > 0) {
				b11 = true;
			}
			if (b11) {
				requestSearchObject();
			} else {
				toast.showToast("搜索内容不可为空");
			}
			dismissPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates and builds the popup once and reuses it, but asks for a fresh group list each time
	 * it opens. The arrow switches to `ppw_up`, and the background drawable lets outside touches
	 * close the window. The item listener is set again on every open.
	 */
	private void showTopTypeWindow(View parent) {
		toptypeiv.setBackgroundResource(R.drawable.ppw_up);
		if (toptypeppw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.salaryppw, null);
			toptypelistview = (ListView) view.findViewById(R.id.salaryppw_listview);
			toptypeppw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		requestTopTypeObject();
		toptypeppw.setFocusable(true);
		toptypeppw.setOutsideTouchable(true);
		toptypeppw.setBackgroundDrawable(new BitmapDrawable());
		toptypeppw.showAsDropDown(toptypeimageview, 0, 0);
		toptypelistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A group pick updates both titles and `idss`. An id of "0" or the title "新手指南"
				// switches to the guide filter (strip from "st", `st` = "0"); any other group
				// switches to the sort filter (strip from "sort", `sort` = "r"). The strip
				// selection goes back to 0, the posts reload, and the popup closes; the strip and
				// post requests run at the same time.
				toptypetv.setText(toptypelist.get(position).getTitle());
				typetv.setText(toptypelist.get(position).getTitle());
				idss = toptypelist.get(position).getId();
				if ("0".equals(idss) || "新手指南".equals(toptypelist.get(position).getTitle())) {
					requestTypeObject("st");
					result = "新手指南";
					st = "0";
					positionss = 0;
					if (typeadapter != null) typeadapter.notifyDataSetChanged(); // none while the strip is empty
				} else {
					requestTypeObject("sort");
					result = "其他";
					sort = "r";
					positionss = 0;
					if (typeadapter != null) typeadapter.notifyDataSetChanged();
				}
				requestObject();
				dismissPopupWindow();
			}
		});
	}

	/**
	 * Same endpoint as `requestTypeObject`, but the result fills the popup list. On failure only a
	 * toast shows and the popup keeps its previous entries.
	 */
	public void requestTopTypeObject() {
		new Thread() {
			public void run() {
				String urlss = Bridge_URL.BASE_URL + "NewVerSns/checkType.json";
				hasError8 = false; // 清除上一次请求的状态
				lresult8 = null;
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult8 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError8 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError8 && lresult8 != null) {
							parseTopTypeJson(lresult8);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Refills `toptypelist` from the "type" array; a new adapter is set only when at least one
	 * entry was parsed.
	 */
	public void parseTopTypeJson(String context) {
		toptypelist.removeAll(toptypelist);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("type");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					toptypelist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (toptypelist.size() > 0) {
			toptypeadapter = new CommunicationSquareListTypeAdapter(this, toptypelist);
			toptypelistview.setAdapter(toptypeadapter);
		}
	}

	/**
	 * Does nothing until the popup has been created once; after that it closes the popup and
	 * resets the arrow to `ppw_down`, even when the popup was already hidden.
	 */
	public void dismissPopupWindow() {
		if (toptypeppw != null) {
			toptypeppw.dismiss();
			toptypeiv.setBackgroundResource(R.drawable.ppw_down);
		}
	}

	/**
	 * Runs on each gain of window focus, for example on returning from
	 * `CommunicationSquareDetailsActivity`. It resets the popup arrow, then, if a row was opened,
	 * compares the stored reply count with the static `CommunicationSquareDetailsActivity.reply`.
	 * When both are present and differ, the row is replaced by a copy with the new count.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (toptypeppw != null) {
				toptypeiv.setBackgroundResource(R.drawable.ppw_down);
			}
			if (selposition != -1 && selposition >= 0) {
				boolean b1;
				// `b1` and `b2` treat "", "null" and null alike as no value; if either value is
				// missing, nothing is patched and neither value is reset.
				if ("".equals(selcount) || "null".equals(selcount) || selcount == null) {
					b1 = true;
				} else {
					b1 = false;
				}
				boolean b2;
				if ("".equals(CommunicationSquareDetailsActivity.reply) || "null".equals(CommunicationSquareDetailsActivity.reply) || CommunicationSquareDetailsActivity.reply == null) {
					b2 = true;
				} else {
					b2 = false;
				}
				if (b1 || b2) {
				} else {
					// `type` decides the target list. Example: `selcount` "3" and `reply` "5" on
					// the post list replace row `selposition` with a copy whose `reply_num` is
					// "5".
					if ("正常".equals(type) && !selcount.equals(CommunicationSquareDetailsActivity.reply)) {
						Forum f = new Forum();
						f.setTitle(contentlist.get(selposition).getTitle());
						f.setTime(contentlist.get(selposition).getTime());
						f.setIs_pop(contentlist.get(selposition).getIs_pop());
						f.setIs_recommend(contentlist.get(selposition).getIs_recommend());
						f.setReply_num(CommunicationSquareDetailsActivity.reply);
						f.setId(contentlist.get(selposition).getId());
						f.setIds(contentlist.get(selposition).getIds());
						f.setName(contentlist.get(selposition).getName());
						f.setPicpath(contentlist.get(selposition).getPicpath());
						contentlist.set(selposition, f);
						contentadaper.notifyDataSetChanged();
					}
					if ("搜索".equals(type) && !selcount.equals(CommunicationSquareDetailsActivity.reply)) {
						Forum f = new Forum();
						f.setTitle(searchlist.get(selposition).getTitle());
						f.setTime(searchlist.get(selposition).getTime());
						f.setIs_pop(searchlist.get(selposition).getIs_pop());
						f.setIs_recommend(searchlist.get(selposition).getIs_recommend());
						f.setReply_num(CommunicationSquareDetailsActivity.reply);
						f.setId(searchlist.get(selposition).getId());
						f.setIds(searchlist.get(selposition).getIds());
						f.setName(searchlist.get(selposition).getName());
						f.setPicpath(searchlist.get(selposition).getPicpath());
						searchlist.set(selposition, f);
						// This is the adapter built last; after a search it wraps `searchlist`.
						contentadaper.notifyDataSetChanged();
					}
					// Both values are emptied so that the next focus change sees them as missing
					// and does not apply the same update again.
					selcount = "";
					CommunicationSquareDetailsActivity.reply = "";
				}
			}
		}
	}

	/**
	 * Back behaves like the back icon and returns false; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			break;
		default:
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	/**
	 * Resets the static strip index for the next instance, stops the animation and closes the
	 * popup. Removing all queued messages stops `handler` and `handlerSS` from updating views
	 * after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		positionss = 0;
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		dismissPopupWindow();
		if (handlerSS != null) {
			handlerSS.removeCallbacksAndMessages(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The URI list is static, so every instance shares it: a logo fades in over 500 ms only the
	 * first time its URI finishes loading into a bitmap. A failed load sets `index_topnews` as the
	 * view's background.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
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
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.index_topnews);
		}
	}

	/**
	 * The URI list belongs to each instance, and `getView` creates a new listener for every
	 * avatar, so each completed avatar load finds an empty list and fades in. A failure sets
	 * `videos_defaulthost` as the background.
	 */
	private class AnimateFirstDisplayListenersss extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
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
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		};
	}

	/**
	 * Keeps a reference to the list it was given, not a copy, so edits to `contentlist` or
	 * `searchlist` show after `notifyDataSetChanged`; the item id is just the position.
	 */
	public class HotEssenceListAdapter extends BaseAdapter {
		private Context context;
		private List<Forum> list;

		public HotEssenceListAdapter(Context context, List<Forum> list) {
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
			// A new row is inflated only when no view is recycled; its child views are found once
			// and kept in a `ViewHolder` stored as the row's tag.
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.hotessencelistlistview_item, null);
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
			// The fields arrive as text from org.json, so "", "null" and null all count as empty;
			// an empty nickname shows "昵称未填写".
			if ("".equals(name) || "null".equals(name) || name == null) {
				vh.nametv.setText("昵称未填写");
			} else {
				vh.nametv.setText(name);
			}
			vh.timetv.setText(list.get(position).getTime());
			vh.replynumtv.setText(list.get(position).getReply_num());
			// Any value of `is_pop` other than an empty one shows the "置顶" badge, and
			// `is_recommend` likewise shows "精华"; the badge layouts are set in both branches
			// because rows are recycled.
			String pop = list.get(position).getIs_pop();
			if ("".equals(pop) || "null".equals(pop) || pop == null) {
				vh.typelayouts.setVisibility(View.GONE);
			} else {
				vh.typelayouts.setVisibility(View.VISIBLE);
				vh.typetvs.setText("置顶");
			}
			String recommend = list.get(position).getIs_recommend();
			if ("".equals(recommend) || "null".equals(recommend) || recommend == null) {
				vh.typelayout.setVisibility(View.GONE);
			} else {
				vh.typelayout.setVisibility(View.VISIBLE);
				vh.typetv.setText("精华");
			}
			String path = list.get(position).getPicpath();
			// A recycled row with no avatar gets the default background, and the image it showed
			// before is cleared.
			if ("".equals(path) || "null".equals(path) || path == null) {
				BridgeApplication.imageLoader.cancelDisplayTask(vh.hostiv);
				vh.hostiv.setImageDrawable(null);
				vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
			} else {
				BridgeApplication.imageLoader.displayImage(path, vh.hostiv, optionsss, new AnimateFirstDisplayListenersss());
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that `getView` does not search for them again when a row is
	 * recycled.
	 */
	public static class ViewHolder {
		private TextView titletv, typetvs, typetv, nametv, timetv, replynumtv;
		private ImageView hostiv;
		private RelativeLayout typelayouts, typelayout;
	}

	/**
	 * `onResume` and `onPause` report this screen to the `MobclickAgent` analytics in matching
	 * pairs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
