package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.CommunicationSquareListTypeAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.util.BitmapToBase;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ImageTools;
import com.tech.bridgebetweencolleges.util.SdcardUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Function: 精英问答
 */
public class EliteCircleQuestionAnswerActivity extends Activity implements OnClickListener {
	// 返回键
	private ImageView backiv;
	// 搜索
	private ImageView searchiv;
	// 问答（最新）
	private RelativeLayout newslayout;
	/**
	 * Each tab is a layout plus its label; onClick marks the active tab with the top_p background
	 * and course_free text colour and resets the other three to top_d and NoopsycheAdapter_d.
	 */
	private TextView newstv;
	// 精华
	private RelativeLayout hightslayout;
	private TextView hightstv;
	// 热度
	private RelativeLayout hotslayout;
	private TextView hotstv;
	// 提问
	private RelativeLayout answerslayout;
	private TextView answerstv;
	// 数据加载
	private RelativeLayout listlayout;
	// 提问布局
	private ScrollView problemsv;
	/**
	 * Loading animation taken from startiv's drawable; requestObject starts it before each full
	 * load and onDestroy stops it if it is still running.
	 */
	private AnimationDrawable start_ad;
	private ImageView startiv;
	private TextView nodatetv;
	private CustomListView listview;
	/**
	 * Message codes posted by parsePushJson and parseLoadJson and matched in handleMessage; the
	 * values only need to differ from each other.
	 */
	private static final int REFRESH_DATA_FINISH = 1111999;
	private static final int LOAD_DATA_FINISH = 1000999;
	private ToastUtils toast;
	
	private EliteCircleAdapter adapter;

	/**
	 * Holds the last message obtained from the pool; each parse obtains a fresh one before
	 * sending, so the field is never reused for two sends.
	 */
	private Message Msg;
	// 数据请求时传递的关键字：（key：n——最新；hc——精华；h——热度）
	private String type = "1";
	private String key = "n";
	/**
	 * Number of the last list page requested. requestObject and parsePushJson set it to 1, load
	 * more raises it before sending and lowers it again when that request fails.
	 */
	private Integer page = 1;
	// 上传图片点击事件变量
	public static  final int ALBUM = 1111;
	public static final int CAMERA = 2222;
	
	// 标题
	private EditText titleet;
	private TextView titlelefttv;
	private TextView numtv1;
	private TextView numtv1s;
	private TextView numtv2;
	private TextView numtv2s;
	private TextView numtv3;
	private TextView numtv3s;
	// 输入框和图片上传按钮
	private RelativeLayout textviewlayout;
	private RelativeLayout imagviewlayout;
	// 图片
	private RelativeLayout contentlayout;
	private RelativeLayout contentlayout1;
	private RelativeLayout contentlayout2;
	private EditText contentet;
	private TextView contentlefttv;
	private EditText contentet1;
	private TextView contentlefttv1;
	private EditText contentet2;
	private TextView contentlefttv2;
	private ImageView contentiv1;
	private ImageView contentiv2;
	private ImageView contentiv3;
	private ImageView contentiv4;
	private ImageView contentiv5;
	private ImageView contentiv6;
	//　图片上传弹出框
	private PopupWindow userimg_ppw;
	private Button localbtn;
	private Button camerabtn;
	private Button cancalbtn;
	// 接收intent传递的参数
	public String show;
	/**
	 * Which text group (1 to 3) receives the next picked image; it moves to 2 after the second
	 * image and to 3 after the fourth, and parseSubmitJson puts it back to 1.
	 */
	private int IMG = 1;
	/**
	 * One-based number of the next image slot, mapping 1 to 6 onto contentiv1 to contentiv6; the
	 * picker and upload are only offered while it stays between 0 and 6.
	 */
	private int count = 1;
	/**
	 * Server paths of the images attached to each text group, appended to that group's text on
	 * submit; removeImgName drops a path when its upload fails.
	 */
	private List<String> imglistname1;
	private List<String> imglistname2;
	private List<String> imglistname3;
	// 本地相册图片
	private Bitmap smallBitmap;
	private String bitmaptobase64;
	/**
	 * Timestamp part of the generated image file name, rebuilt for every picked image.
	 */
	private String saveimgname;
	// 拍照图片
	private Bitmap newBitmap;
	/**
	 * Filled by parseSaveImgJson with the main value of an upload reply.
	 */
	public String url;
	public SdcardUtils sd;

	// 悬赏积分
	private TextView integraltv;
	private ImageView integraliv;
	private ImageView integralimagview;
	private PopupWindow integralppw;
	private ListView integrallistview;
	private List<Forum> integrallist;
	private CommunicationSquareListTypeAdapter integraladapter;
	private TextView showintegraltv;
	private RelativeLayout anonymouslayout;
	private ImageView anonymousiv;
	private TextView submittv;
	/**
	 * Read from BridgeApplication.getKey() inside each request that sends it, so it reflects the
	 * login key at send time.
	 */
	private String uid;
	/**
	 * The user's points as a decimal string; stays "0" until parseInformationJson fills it and is
	 * compared with submitss through Integer.parseInt.
	 */
	private String scoress = "0";
	/**
	 * Id of the chosen reward option, compared as an integer against scoress both when chosen and
	 * on submit.
	 */
	private String submitss = "0";
	/**
	 * Id of the chosen reward option, sent as the score body parameter by requestSubmitObject.
	 */
	private String integralid;
	private String content;
	private String content1;
	private String content2;
	private String title;
	/**
	 * Toggled by the anonymous layout and sent as ep, "1" when true and "0" when false.
	 */
	private boolean isanonymous = false;
	/**
	 * Index in adapter.list of the row last opened, or -1 before any row was opened.
	 */
	private int selposition = -1;
	/**
	 * Reply count that row had when it was opened; onWindowFocusChanged compares it with the
	 * detail screen's value.
	 */
	private String selcount = "";
	
	/**
	 * Each flag pairs with the lresult of the same number: 1 full list, 2 refresh, 3 load more, 4
	 * image upload, 5 profile counts, 6 submit, 7 reward options. onError sets the flag and
	 * onSuccess stores the reply.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private boolean hasError4 = false;
	private boolean hasError5 = false;
	private boolean hasError6 = false;
	private boolean hasError7 = false;
	/**
	 * A reply stays null when the call errs or is cancelled, so onFinished takes the failure
	 * branch in either case.
	 */
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	private String lresult4 = null;
	private String lresult5 = null;
	private String lresult6 = null;
	private String lresult7 = null;

	/**
	 * Receives the finish messages from the two paging parsers, where arg1 is the row count before
	 * parsing and arg2 the count after.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created by the no-argument constructor while the activity was built,
			// so it runs on the main thread.
			switch (msg.what) {
			// Msg加载更多
			case LOAD_DATA_FINISH:
				int before = msg.arg1;
				int after = msg.arg2;
				// The difference is the number of rows appended; for example arg1 20 and arg2 30
				// gives 10 and the toast reports ten loaded questions.
				int mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新问答加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mm + "条问答！");
				}
				adapter.notifyDataSetChanged();
				// Ends the list view's load-more state so it can fire again; without it the footer
				// would stay loading.
				listview.onLoadMoreComplete();
				break;
			// Msg刷新加载
			case REFRESH_DATA_FINISH:
				int befores = msg.arg1;
				int afters = msg.arg2;
				// After a successful refresh arg1 is 0 because the rows were replaced, so the
				// count equals the new page size; when the reply carried an error both counts are
				// the old size and the difference is 0.
				int mms = afters - befores;
				if (mms == 0) {
					toast.showToast("没有新问答刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mms + "条问答！");
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh state after the rows were redrawn.
				listview.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclequestionanswer);
		initView();

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EliteCircleQuestionAnswerActivity.this, EliteCircleQuestionAnswerDetailedActivity.class);
				// Row positions are one above list indexes here, so position 1 reads adapter.list
				// index 0.
				intent.putExtra("pid", adapter.list.get(position - 1).getId());
				// Remembers which row was opened and its reply count so onWindowFocusChanged can
				// update that row on return.
				selposition = position - 1;
				selcount = adapter.list.get(position - 1).getReply_num();
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	public void initView() {
		// The incoming type extra is stored in show, which the tab clicks later reset to an empty
		// string.
		show = this.getIntent().getStringExtra("type");
		toast = new ToastUtils(this);
		sd = new SdcardUtils(this);
		imglistname1 = new ArrayList<String>();
		imglistname2 = new ArrayList<String>();
		imglistname3 = new ArrayList<String>();
		
		backiv = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_back);
		backiv.setOnClickListener(this);
		searchiv = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_searchiv);
		searchiv.setOnClickListener(this);
		newslayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_newslayout);
		hightslayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_hightslayout);
		hotslayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_hotslayout);
		answerslayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_answerslayout);
		newslayout.setOnClickListener(this);
		hightslayout.setOnClickListener(this);
		hotslayout.setOnClickListener(this);
		answerslayout.setOnClickListener(this);
		newstv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_newstv);
		hightstv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_hightstv);
		hotstv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_hotstv);
		answerstv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_answerstv);
		listlayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_listlayout);
		nodatetv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_nodatetv);
		startiv = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_startiv);
		// The cast requires the image view's drawable in the layout to be an AnimationDrawable;
		// anything else throws here.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		listview = (CustomListView) this.findViewById(R.id.activity_elitecirclequestionanswer_listview);
		// The adapter must exist before any parse method runs, since every parser writes into
		// adapter.list.
		adapter = new EliteCircleAdapter(this);
		listview.setAdapter(adapter);
		
		problemsv = (ScrollView) this.findViewById(R.id.activity_elitecirclequestionanswer_questionslayout);
		titleet = (EditText) this.findViewById(R.id.activity_elitecirclequestionanswer_titleet);
		// Each watcher truncates its own field and updates its own counter label, so each field
		// needs its own watcher.
		titleet.addTextChangedListener(mTextWatcher);
		titlelefttv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_titlelefttv);
		numtv1 = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv1);
		numtv1s = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv1s);
		numtv2 = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv2);
		numtv2s = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv2s);
		numtv3 = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv3);
		numtv3s = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_numtv3s);
		
		textviewlayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_editortextlayout);
		textviewlayout.setOnClickListener(this);
		imagviewlayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_editorimglayout);
		imagviewlayout.setOnClickListener(this);
		
		contentlayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlayoutss);
		contentlayout1 = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlayoutssss);
		contentlayout2 = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlayoutssssss);
		
		contentet = (EditText) this.findViewById(R.id.activity_elitecirclequestionanswer_contentet);
		contentlefttv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlefttv);
		contentet1 = (EditText) this.findViewById(R.id.activity_elitecirclequestionanswer_contentet1);
		contentlefttv1 = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlefttv1);
		contentet2 = (EditText) this.findViewById(R.id.activity_elitecirclequestionanswer_contentet2);
		contentlefttv2 = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_contentlefttv2);
		contentet.addTextChangedListener(mTextWatcher1);
		contentet1.addTextChangedListener(mTextWatcher2);
		contentet2.addTextChangedListener(mTextWatcher3);
		
		contentiv1 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv1);
		contentiv2 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv2);
		contentiv3 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv3);
		contentiv4 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv4);
		contentiv5 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv5);
		contentiv6 = (ImageView) this.findViewById(R.id.activity_elitecirclequestionansweriv6);
		
		integraltv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_tv);
		integraltv.setOnClickListener(this);
		integraliv = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_iv);
		integralimagview = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_ivssdd);
		integrallist = new ArrayList<Forum>();
		showintegraltv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_integraltv);
		anonymouslayout = (RelativeLayout) this.findViewById(R.id.activity_elitecirclequestionanswer_anonymouslayout);
		anonymouslayout.setOnClickListener(this);
		anonymousiv = (ImageView) this.findViewById(R.id.activity_elitecirclequestionanswer_anonymous_iv);
		submittv = (TextView) this.findViewById(R.id.activity_elitecirclequestionanswer_submittv);
		submittv.setOnClickListener(this);
		
		// The refresh and load-more listeners are installed before the first request is sent.
		initListView();
		listview.setAutoLoadMore(!listview.isAutoLoadMore()); // 切换自动加载更多
		// Starts the first load with key "n" and page 1.
		requestObject();
	}

	/***
	 * 请求(key：n——最新；hc——精华；h——热度)
	 */
	public void requestObject() {
		// Shows the list area with only the spinner visible while the request is in flight.
		listlayout.setVisibility(View.VISIBLE);
		problemsv.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		// Stopping a running animation before starting it restarts it from the first frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		// The background thread only sends the request; the callbacks below record the outcome,
		// and onFinished, which runs after success, error or cancel, decides what is shown.
		new Thread() {
			@Override
			public void run() {
				// Both values are reset before sending because they are shared by every call of
				// this method, so a reply from an earlier load is never parsed again.
				hasError1 = false;
				lresult1 = null;
				// A full load always starts again from page 1. Load more advances page from here.
				page = 1;
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/eliteList.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("key", key);
				params.addQueryStringParameter("page", page.toString());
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
						// Parses only when no error was reported and a reply arrived; otherwise
						// the spinner is replaced by the failure text.
						if (!hasError1 && lresult1 != null) {
							parseJson(lresult1);
						} else {
							listlayout.setVisibility(View.VISIBLE);
							problemsv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							startiv.setVisibility(View.GONE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/***
	 * 解析JSON
	 */
	public void parseJson(String context) {
		// error starts false, so a reply that is not valid JSON throws before the flag is read and
		// ends in the empty-category text with an empty list.
		boolean error = false;
		// Removing every element of the list from itself empties it, so rows of the previous tab
		// never mix with the new ones.
		adapter.list.removeAll(adapter.list);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				// main
				JSONArray array = (JSONArray) object.opt("main");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					// Each entry becomes a Forum whose looks field holds cost, the reward shown in
					// the row's number label.
					f.setId(ob.getString("id"));// id
					f.setTitle(ob.getString("title"));// title
					f.setTime(ob.getString("c_time"));// 发起时间
					f.setLooks(ob.getString("cost"));// 悬赏积分
					f.setReply_num(ob.getString("reply_num")); // 回答
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three outcomes: rows found shows the list, no rows shows the empty-category text, and a
		// reply with error true shows the error text.
		if (!error) {
			if (adapter.list.size() > 0) {
				listlayout.setVisibility(View.VISIBLE);
				problemsv.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				listlayout.setVisibility(View.VISIBLE);
				problemsv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setText("该分类下暂无数据");
			}
		} else {
			listlayout.setVisibility(View.VISIBLE);
			problemsv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			startiv.setVisibility(View.GONE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 加载更多、刷新加载初始化
	 */
	private void initListView() {
		// 下拉刷新
		listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 加载
				loadSearchData(0);
			}
		});
		// 加载更多
		listview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 加载更多
				loadSearchData(1);
			}
		});
	}

	/**
	 * 加载更多、刷新加载
	 * 
	 * @param typesss
	 *            0：刷新,1：加载更多
	 */
	public void loadSearchData(final int typesss) {
		// typesss 0 refreshes and 1 loads the next page; any other value starts a thread that does
		// nothing.
		new Thread() {
			@Override
			public void run() {
				switch (typesss) {
				// 刷新加载
				case 0:
					hasError2 = false;
					lresult2 = null;
					// Refresh requests page 1 again, and its parser replaces the rows and resets
					// page. Load more advances page before sending, and its parser appends.
					String urlss = Bridge_URL.BASE_URL + "NewVerSelite/eliteList.json";
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("type", type);
					params.addQueryStringParameter("key", key);
					// Refresh always asks for page 1, independent of the current page value.
					params.addQueryStringParameter("page", "1");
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
							if (!hasError2 && lresult2 != null) {
								parsePushJson(lresult2);
							} else {
								// On failure no message is posted, so the refresh state is ended
								// here directly.
								listview.onRefreshComplete();
								toast.showToast(StringUtils.getFailureString());
							}
						}
					});
					break;
				// 加载更多
				case 1:
					hasError3 = false;
					lresult3 = null;
					// page is raised before sending so the request asks for the next page; after
					// page 1, load more requests page 2.
					page++;
					String urlsss = Bridge_URL.BASE_URL + "NewVerSelite/eliteList.json";
					RequestParams paramss = new RequestParams(urlsss);
					paramss.addQueryStringParameter("type", type);
					paramss.addQueryStringParameter("key", key);
					paramss.addQueryStringParameter("page", page.toString());
					x.http().get(paramss, new CommonCallback<String>() {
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
								// The parser posts a message and the handler ends the load-more
								// state.
								parseLoadJson(lresult3);
							} else {
								// Undoes the increment so the next attempt asks for the same page
								// again; a failed request for page 3 leaves page at 2.
								page--;
								listview.onLoadMoreComplete();
								toast.showToast(StringUtils.getFailureString());
							}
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
	 * 刷新
	 * 
	 * @param content
	 */
	private void parsePushJson(String content) {
		// Size before parsing, reset to 0 when the rows are replaced. Together with the size
		// after, it gives the count shown in the toast.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			// Rows are replaced and page reset only for a reply with error false.
			if (!object.getBoolean("error")) {
				JSONArray array = object.getJSONArray("main");
				// Clearing happens after getJSONArray succeeded, so a reply without a main array
				// throws first and leaves the old rows in place.
				adapter.list.clear();
				// After a refresh the next load more asks for page 2.
				page = 1;
				before = adapter.list.size();
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));// id
					f.setTitle(ob.getString("title"));// title
					f.setTime(ob.getString("c_time"));// 发起时间
					f.setLooks(ob.getString("cost"));// 悬赏积分
					f.setReply_num(ob.getString("reply_num")); // 回答
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		// The list view is told of the change at once; the toast and the list view's completion
		// calls run in handleMessage.
		adapter.notifyDataSetChanged();
		// The message is built after notifyDataSetChanged so handleMessage can report the counts
		// and end the refresh state.
		Msg = Message.obtain();
		Msg.what = EliteCircleQuestionAnswerActivity.REFRESH_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/**
	 * 加载更多
	 * 
	 * @param content
	 */
	private void parseLoadJson(String content) {
		// Rows are appended, so when the reply has error true or no main array nothing is added
		// and the toast reports no new questions.
		int before = adapter.list.size();
		try {
			JSONObject object = new JSONObject(content);
			if (!object.getBoolean("error")) {
				// main
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					Forum f = new Forum();
					JSONObject ob = (JSONObject) array.opt(i);
					f.setId(ob.getString("id"));// id
					f.setTitle(ob.getString("title"));// title
					f.setTime(ob.getString("c_time"));// 发起时间
					f.setLooks(ob.getString("cost"));// 悬赏积分
					f.setReply_num(ob.getString("reply_num")); // 回答
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int after = adapter.list.size();
		adapter.notifyDataSetChanged();
		Msg = Message.obtain();
		Msg.what = EliteCircleQuestionAnswerActivity.LOAD_DATA_FINISH;
		Msg.arg1 = before;
		Msg.arg2 = after;
		handler.sendMessage(Msg);
	}

	/**
	 * 问答适配器
	 */
	public class EliteCircleAdapter extends BaseAdapter {
		private List<Forum> list;
		private Context context;

		public EliteCircleAdapter(Context context) {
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
			// Row ids are just positions; the click handler reads the post id from the Forum
			// itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.elitecircleindex_listviewitem, null);
				vh = new ViewHolder();
				vh.titletv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_titletv);
				vh.timetv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_timetv);
				vh.typeiv = (ImageView) convertView.findViewById(R.id.elitecircleindex_listviewitem_iv);
				vh.imageview = (ImageView) convertView.findViewById(R.id.elitecircleindex_listviewitem_imagview);
				vh.fnumtv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_fnumtv);
				vh.lnumtv = (TextView) convertView.findViewById(R.id.elitecircleindex_listviewitem_lnumtv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titletv.setText(list.get(position).getTitle());
			vh.timetv.setText(list.get(position).getTime());
			vh.fnumtv.setText(list.get(position).getLooks());
			// These two lines set the same values for every row, so a recycled view always ends up
			// with them too.
			vh.imageview.setVisibility(View.VISIBLE);
			vh.typeiv.setBackgroundResource(R.drawable.elitecircle_index_qaitem);
			// The reply count is shown with a fixed suffix, so a count of 5 reads "5 回答".
			vh.lnumtv.setText(list.get(position).getReply_num() + " 回答");
			return convertView;
		}
	}

	/**
	 * 压缩 加速ListView
	 */
	public static class ViewHolder {
		/**
		 * The adapter reads these private fields directly, which works because both classes are
		 * nested in the same top-level class.
		 */
		private TextView titletv;
		private TextView timetv;
		private ImageView typeiv;
		private ImageView imageview;
		private TextView fnumtv;
		private TextView lnumtv;
	}

	/**
	 * 标题
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Length after any truncation, computed in onTextChanged and read in the following
		// afterTextChanged.
		private int temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文本发生变化，首先判断文本是否超过80个字符
			Editable editable = titleet.getText();
			int len = editable.length();
			if (len > 80) {
				// 当前光标
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, 80);
				// setText runs this same watcher again with the 80-character text, which takes the
				// else branch; for a pasted text of 95 characters the field keeps the first 80.
				titleet.setText(newStr);
				editable = titleet.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标大于新字符串时，直接将光标设置到最后
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		public void afterTextChanged(Editable s) {
			/**
			 * TextView显示已输入字数
			 */
			if (temp < 70) {
				titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			// 显示已输入字数
			titlelefttv.setText(temp + "/");
			// The warning fires only once the field holds the full 80 characters.
			if (temp >= 80) {
				toast.showToast("答案长度不可超过80个字符");
			}
		}
	};
	
	/**
	 * 问题补充1
	 */
	private TextWatcher mTextWatcher1 = new TextWatcher() {
		// Same scheme as the title watcher, but for the first text block with a limit of 800 and a
		// colour change at 790.
		private int temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文本发生变化，首先判断文本是否超过800个字符
			Editable editable = contentet.getText();
			int len = editable.length();
			if (len > 800) {
				// 当前光标
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// A paste that makes the field 900 characters long leaves the first 800, with the
				// nested watcher call seeing exactly 800.
				String newStr = str.substring(0, 800);
				contentet.setText(newStr);
				editable = contentet.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标大于新字符串时，直接将光标设置到最后
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		public void afterTextChanged(Editable s) {
			/**
			 * TextView显示已输入字数
			 */
			if (temp < 790) {
				contentlefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				contentlefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			// 显示已输入字数
			contentlefttv.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("问题补充长度不可超过800个字符");
			}
		}
	};
	
	/**
	 * 问题补充2
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {
		// Same 800-character scheme for the second text block, updating contentlefttv1.
		private int temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文本发生变化，首先判断文本是否超过800个字符
			Editable editable = contentet1.getText();
			int len = editable.length();
			if (len > 800) {
				// 当前光标
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, 800);
				// Replacing the text re-enters this watcher with the trimmed text before the
				// cursor is restored.
				contentet1.setText(newStr);
				editable = contentet1.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标大于新字符串时，直接将光标设置到最后
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		public void afterTextChanged(Editable s) {
			/**
			 * TextView显示已输入字数
			 */
			if (temp < 790) {
				contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			// 显示已输入字数
			contentlefttv1.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("问题补充长度不可超过800个字符");
			}
		}
	};
	
	/**
	 * 问题补充3
	 */
	private TextWatcher mTextWatcher3 = new TextWatcher() {
		// Same 800-character scheme for the third text block, updating contentlefttv2.
		private int temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文本发生变化，首先判断文本是否超过800个字符
			Editable editable = contentet2.getText();
			int len = editable.length();
			if (len > 800) {
				// 当前光标
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, 800);
				// Replacing the text re-enters this watcher with the trimmed text before the
				// cursor is restored.
				contentet2.setText(newStr);
				editable = contentet2.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标大于新字符串时，直接将光标设置到最后
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		public void afterTextChanged(Editable s) {
			/**
			 * TextView显示已输入字数
			 */
			if (temp < 790) {
				contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			// 显示已输入字数
			contentlefttv2.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("问题补充长度不可超过800个字符");
			}
		}
	};
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches every click of this screen and of the image picker window; most branches end
		// by closing any open popup.
		switch (v.getId()) {
		// 返回键
		case R.id.activity_elitecirclequestionanswer_back:
			// The exit animation is set right after finish so the closing transition uses it.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			break;
		// 搜索框布局
		case R.id.activity_elitecirclequestionanswer_searchiv:
			Intent intent = new Intent(EliteCircleQuestionAnswerActivity.this, EliteCircleQuestionAnswerProjectSearchActivity.class);
			intent.putExtra("name", "精英问答");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissPopupWindow();
			break;
		// 问答
		case R.id.activity_elitecirclequestionanswer_newslayout:
			listlayout.setVisibility(View.VISIBLE);
			problemsv.setVisibility(View.GONE);
			newslayout.setBackgroundResource(R.drawable.top_p);
			hightslayout.setBackgroundResource(R.drawable.top_d);
			hotslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			newstv.setTextColor(getResources().getColor(R.color.course_free));
			hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			// Each tab click sets the sort key and reloads through requestObject, which also
			// starts again from page 1.
			show = "";
			key = "n";
			requestObject();
			dismissPopupWindow();
			break;
		// 精华
		case R.id.activity_elitecirclequestionanswer_hightslayout:
			listlayout.setVisibility(View.VISIBLE);
			problemsv.setVisibility(View.GONE);
			hightslayout.setBackgroundResource(R.drawable.top_p);
			newslayout.setBackgroundResource(R.drawable.top_d);
			hotslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			hightstv.setTextColor(getResources().getColor(R.color.course_free));
			newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			show = "";
			key = "hc";
			requestObject();
			dismissPopupWindow();
			break;
		// 热度
		case R.id.activity_elitecirclequestionanswer_hotslayout:
			listlayout.setVisibility(View.VISIBLE);
			problemsv.setVisibility(View.GONE);
			hotslayout.setBackgroundResource(R.drawable.top_p);
			newslayout.setBackgroundResource(R.drawable.top_d);
			hightslayout.setBackgroundResource(R.drawable.top_d);
			answerslayout.setBackgroundResource(R.drawable.top_d);
			hotstv.setTextColor(getResources().getColor(R.color.course_free));
			newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			show = "";
			key = "h";
			requestObject();
			dismissPopupWindow();
			break;
		// 提问
		case R.id.activity_elitecirclequestionanswer_answerslayout:
			// 判断用户是否已登录
			if (BridgeApplication.isLoginState()) {
				problemsv.setVisibility(View.VISIBLE);
				listlayout.setVisibility(View.GONE);
				answerslayout.setBackgroundResource(R.drawable.top_p);
				newslayout.setBackgroundResource(R.drawable.top_d);
				hightslayout.setBackgroundResource(R.drawable.top_d);
				hotslayout.setBackgroundResource(R.drawable.top_d);
				answerstv.setTextColor(getResources().getColor(R.color.course_free));
				newstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				requestInformationObject();
			} else {
				Intent intents = new Intent();
				intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intents);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			dismissPopupWindow();
			break;
		// 输入框布局
		case R.id.activity_elitecirclequestionanswer_editortextlayout:
			// Reveals the text group that IMG points at, so groups open in order as images are
			// added.
			if (IMG == 1) {
				contentlayout.setVisibility(View.VISIBLE);
			} else if (IMG == 2) {
				contentlayout1.setVisibility(View.VISIBLE);
			} else if (IMG == 3) {
				contentlayout2.setVisibility(View.VISIBLE);
			}
			dismissPopupWindow();
			break;
		// 图片上传按钮布局
		case R.id.activity_elitecirclequestionanswer_editorimglayout:
			// count starts at 1 and grows by one per picked image, so after six images it is 7 and
			// only the limit toast appears.
			if (count <= 6 && count >= 0) {
				if (IMG == 1) {
					contentlayout.setVisibility(View.VISIBLE);
				} else if (IMG == 2) {
					contentlayout1.setVisibility(View.VISIBLE);
				} else if (IMG == 3) {
					contentlayout2.setVisibility(View.VISIBLE);
				}
				// Builds the picker window on first use or closes an open one, then shows it at
				// the bottom of the screen.
				getUserPopupWindowInstance();
				userimg_ppw.showAtLocation((View) findViewById(R.id.activity_elitecirclequestionanswer_layoutssddssss), Gravity.CENTER | Gravity.BOTTOM, 0, 0);
			} else {
				toast.showToast("图片最多只允许上传6张");
			}
			break;
		// 悬赏积分
		case R.id.activity_elitecirclequestionanswer_tv:
			showWindow(v);
			break;
		// 匿名
		case R.id.activity_elitecirclequestionanswer_anonymouslayout:
			if (isanonymous == false) {
				anonymousiv.setVisibility(View.VISIBLE);
				isanonymous = true;
			} else {
				anonymousiv.setVisibility(View.GONE);
				isanonymous = false;
			}
			dismissPopupWindow();
			break;
		// 提交按钮
		case R.id.activity_elitecirclequestionanswer_submittv:
			if (BridgeApplication.isLoginState()) {
				// The title is cleaned by removeSpaceEditText and stripped of newlines; both the
				// raw field must be non-empty and the cleaned title must keep at least one
				// character.
				title = StringUtils.removeSpaceEditText(titleet.getText().toString());
				title = title.replace("\n", "");
				boolean b = false;
				if (!TextUtils.isEmpty(titleet.getText()) && title.length() > 0) {
					b = true;
				} else {
					b = false;
				}
				content = StringUtils.removeSpaceEditText(contentet.getText().toString());
				content = content.replace("\n", "");
				content1 = StringUtils.removeSpaceEditText(contentet1.getText().toString());
				content1 = content1.replace("\n", "");
				content2 = StringUtils.removeSpaceEditText(contentet2.getText().toString());
				content2 = content2.replace("\n", "");
				String ep = "1";
				if (isanonymous == true) {
					ep = "1";
				} else {
					ep = "0";
				}
				if (b) {
					// The label still showing its placeholder text means no reward option has been
					// picked yet.
					if ("悬赏积分".equals(integraltv.getText().toString())) {
						toast.showToast("请选择悬赏积分");
					} else {
						// Compares points and the chosen option as integers; with 50 points and
						// option 100 the submit stops with the shortage toast.
						if (Integer.parseInt(scoress) < Integer.parseInt(submitss)) {
							toast.showToast("您的积分不足");
						} else {
							// Each group's image paths are appended right after that group's text
							// with no separator, so text abc with paths P and Q becomes abcPQ.
							String name1 = "";
							if (imglistname1.size() > 0) {
								for (int i = 0; i < imglistname1.size(); i++) {
									name1 = name1 + imglistname1.get(i);
								}
								content = content + name1;
							}
							String name2 = "";
							if (imglistname2.size() > 0) {
								for (int i = 0; i < imglistname2.size(); i++) {
									name2 = name2 + imglistname2.get(i);
								}
								content1 = content1 + name2;
							}
							String name3 = "";
							if (imglistname3.size() > 0) {
								for (int i = 0; i < imglistname3.size(); i++) {
									name3 = name3 + imglistname3.get(i);
								}
								content2 = content2 + name3;
							}
							// The three groups are joined in order 1, 2, 3 into one body string.
							String result = content + content1 + content2;
							requestSubmitObject(title, result, ep, integralid);
						}
					}
				} else {
					toast.showToast("问题概述不可为空");
				}
			} else {
				Intent intents = new Intent();
				intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intents);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			dismissPopupWindow();
			break;
		// 【本地相册】
		case R.id.userimagepopuview_localbtn:
			// Opens any app that can return an image; the result arrives in onActivityResult under
			// ALBUM.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, ALBUM);
			dismissPopupWindow();
			break;
		// 【拍照】
		case R.id.userimagepopuview_camerabtn:
			// Without an output location the camera returns only a small bitmap in the data extra,
			// which the CAMERA branch reads.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, CAMERA);
			dismissPopupWindow();
			break;
		// 【取消】
		case R.id.userimagepopuview_cancalbtn:
			dismissPopupWindow();
			break;
		}
	}

	/***
	 * 提问_图片上传
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a cancelled picker usually returns no data and reaches the
		// toast branch.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 【本地相册】
		case ALBUM:
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();// 获得图片的uri
				Bitmap photo;
				try {
					// Loading the chosen image can throw FileNotFoundException or IOException,
					// both caught and logged below.
					photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if(photo != null){
						// 调整图片的大小
						smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						// 获取系统现在的时间
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						// Fields are joined without zero padding, so minute 1 second 23 and minute
						// 12 second 3 both give the digits 123; the random suffix below makes a
						// clash less likely.
						saveimgname = year + "" + month + "" + day + "" + hour + "" + minute + "" + second;
						// The suffix lies between 0 and 99.
						int num = (int) (Math.random() * 100.0);
						// result is the server path recorded for submit, resultss the bare file
						// name sent with the upload; removeImgName rebuilds the path with this
						// same prefix, so the two must match.
						String result = "/xiaoqiqiao/elite/" + saveimgname + num + ".jpg";
						String resultss = saveimgname + num + ".jpg";
						if (count <= 6 && count >= 0) {
							// 图片上传
							bitmaptobase64 = BitmapToBase.bitmapToBase64(smallBitmap);
							// The upload thread starts before the path is recorded below; the
							// reply arrives later, so a failure can still remove the recorded
							// path.
							requestSaveImgObject(bitmaptobase64, resultss);
						} else {
							toast.showToast("图片最多只允许上传6张");
						}
						// 接收并显示图片
						if (IMG == 1) {
							if (count == 1) {
								contentiv1.setImageBitmap(smallBitmap);
							} else if (count == 2) {
								contentiv2.setImageBitmap(smallBitmap);
							}
							imglistname1.add(result);
							// After the second image the second group becomes visible and receives
							// the next image.
							if (count >= 2) {
								IMG = 2;
								contentlayout1.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 2) {
							if (count == 3) {
								contentiv3.setImageBitmap(smallBitmap);
							} else if (count == 4) {
								contentiv4.setImageBitmap(smallBitmap);
							}
							imglistname2.add(result);
							// After the fourth image the third group becomes visible and receives
							// images five and six.
							if (count >= 4) {
								IMG = 3;
								contentlayout2.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 3) {
							if (count == 5) {
								contentiv5.setImageBitmap(smallBitmap);
							} else if (count == 6) {
								contentiv6.setImageBitmap(smallBitmap);
							}
							imglistname3.add(result);
							// Both branches raise count, so after the sixth image it reaches 7 and
							// the picker refuses more.
							if (count >= 6) {
								count++;
							} else {
								count++;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				toast.showToast("未选取任何手机相册作为头像");
			}
			break;
		// 【拍照】
		case CAMERA:
			if (data != null) {
				Uri uri = data.getData();
				// A null uri means the camera returned its bitmap in the extras rather than a
				// content location.
				if (uri == null) {// 使用了相机
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						// 调整图片的大小
						newBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						// 获取系统现在的时间
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = year + "" + month + "" + day + "" + hour + "" + minute + "" + second;
						int num = (int) (Math.random() * 100.0);
						String result = "/xiaoqiqiao/elite/" + saveimgname + num + ".jpg";
						String resultss = saveimgname + num + ".jpg";
						if (count <= 6 && count >= 0) {
							// 图片上传
							bitmaptobase64 = BitmapToBase.bitmapToBase64(newBitmap);
							requestSaveImgObject(bitmaptobase64, resultss);
						} else {
							toast.showToast("图片最多只允许上传6张");
						}
						// 接收并显示图片
						if (IMG == 1) {
							if (count == 1) {
								contentiv1.setImageBitmap(newBitmap);
							} else if (count == 2) {
								contentiv2.setImageBitmap(newBitmap);
							}
							imglistname1.add(result);
							if (count >= 2) {
								IMG = 2;
								contentlayout1.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 2) {
							if (count == 3) {
								contentiv3.setImageBitmap(newBitmap);
							} else if (count == 4) {
								contentiv4.setImageBitmap(newBitmap);
							}
							imglistname2.add(result);
							if (count >= 4) {
								IMG = 3;
								contentlayout2.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 3) {
							if (count == 5) {
								contentiv5.setImageBitmap(newBitmap);
							} else if (count == 6) {
								contentiv6.setImageBitmap(newBitmap);
							}
							imglistname3.add(result);
							if (count >= 6) {
								count++;
							} else {
								count++;
							}
						}
					}
					
				} 
			} else {
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		}
	}

	/**
	 * 请求 图片保存至服务器
	 */
	private void requestSaveImgObject(final String stream, final String names) {
		// Posts the user key, the file name and the base64 image data to the upload endpoint.
		new Thread() {
			@Override
			public void run() {
				hasError4 = false;
				lresult4 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/eliteImg.json";
				RequestParams paramsss = new RequestParams(urlss);
				paramsss.addBodyParameter("uid", uid);
				paramsss.addBodyParameter("name", names);
				paramsss.addBodyParameter("stream", stream);
				x.http().post(paramsss, new CommonCallback<String>() {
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
						// On a reply the result is shown and, when it does not report success, the
						// path is dropped from the image lists so submit will not reference it.
						if (!hasError4 && lresult4 != null) {
							parseSaveImgJson(lresult4);
							if (!isImgSaved(lresult4)) {
								removeImgName(names);
							}
						} else {
							// A failed or cancelled call also drops the path.
							removeImgName(names);
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析
	 */
	private void parseSaveImgJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			// url is read before error is checked, so it holds main in both cases, and only when
			// the reply carries it.
			if (object.has("main")) {
				url = object.getString("main");
			}
			if (!error) {
				// The toast only reports the error flag; url is kept either way.
				toast.showToast("上传成功");
			} else {
				toast.showToast("上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a parsable reply with error false; malformed text counts as not saved.
	 */
	private boolean isImgSaved(String content) {
		try {
			return !new JSONObject(content).getBoolean("error");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Rebuilds the recorded path from the file name and removes its first matching entry from
	 * whichever list holds it; a path in no list changes nothing.
	 */
	private void removeImgName(String names) {
		String path = "/xiaoqiqiao/elite/" + names;
		imglistname1.remove(path);
		imglistname2.remove(path);
		imglistname3.remove(path);
	}

	// 初始化PopupWindow
		public void initUserPopuptWindow() {
			// 获取自定义布局文件userimagepopupview.xml的视图
			View userView = View.inflate(EliteCircleQuestionAnswerActivity.this, R.layout.userimagepopupview, null);
			// All three buttons route to onClick, which handles them by their ids.
			localbtn = (Button) userView.findViewById(R.id.userimagepopuview_localbtn);
			camerabtn = (Button) userView.findViewById(R.id.userimagepopuview_camerabtn);
			cancalbtn = (Button) userView.findViewById(R.id.userimagepopuview_cancalbtn);
			localbtn.setOnClickListener(this);
			camerabtn.setOnClickListener(this);
			cancalbtn.setOnClickListener(this);
			userimg_ppw = new PopupWindow(userView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			userimg_ppw.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
			userimg_ppw.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
			userimg_ppw.setAnimationStyle(R.style.AnimBottom);
			// This second setBackgroundDrawable replaces the BitmapDrawable set above, so the
			// window ends up with this colour background.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			userimg_ppw.setBackgroundDrawable(dw);
		}

		// PopupWindow对象
		public void getUserPopupWindowInstance() {
			// The window is built once and reused; an open one is closed here so the caller can
			// show it again.
			if (userimg_ppw != null) {
				userimg_ppw.dismiss();
			} else {
				initUserPopuptWindow();
			}
		}

	/**
	 * 请求资料填写情况
	 */
	public void requestInformationObject() {
		// Fetches the logged-in user's points and counts for the ask form.
		new Thread() {
			@Override
			public void run() {
				hasError5 = false;
				lresult5 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/question.json";
				RequestParams paramsss = new RequestParams(urlss);
				paramsss.addQueryStringParameter("uid", uid);
				x.http().get(paramsss, new CommonCallback<String>() {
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
						if (!hasError5 && lresult5 != null) {
							parseInformationJson(lresult5);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析填写情况
	 * @param context
	 */
	public void parseInformationJson(String context) {
		// Reads main.score.integral as the points and the elite, mc and ms counts into the three
		// number labels; a reply with error true changes nothing.
		try {
			JSONObject object = new JSONObject(context);
			if (!object.getBoolean("error")) {
				JSONObject ob = object.getJSONObject("main");
				// 积分
				JSONObject obj = ob.getJSONObject("score");
				scoress = obj.getString("integral");
				// getString returns the text "null" for a JSON null value, so empty and "null"
				// both mean no points; scoress falls back to "0" and the label is hidden.
				if ("".equals(scoress) || "null".equals(scoress) || scoress == null) {
					scoress = "0";
					showintegraltv.setVisibility(View.GONE);
				} else {
					showintegraltv.setVisibility(View.VISIBLE);
					showintegraltv.setText("您目前拥有 " + scoress + " 积分");
				}
				// 精华
				String elite = ob.getString("elite");
				// A blank count hides both the number and its companion label.
				if ("".equals(elite) || "null".equals(elite) || elite == null) {
					numtv1.setVisibility(View.GONE);
					numtv1s.setVisibility(View.GONE);
				} else {
					numtv1.setVisibility(View.VISIBLE);
					numtv1s.setVisibility(View.VISIBLE);
					numtv1.setText(elite);
				}
				String mc = ob.getString("mc");
				if ("".equals(mc) || "null".equals(mc) || mc == null) {
					numtv2.setVisibility(View.GONE);
					numtv2s.setVisibility(View.GONE);
				} else {
					numtv2.setVisibility(View.VISIBLE);
					numtv2s.setVisibility(View.VISIBLE);
					numtv2.setText(mc);
				}
				String ms = ob.getString("ms");
				if ("".equals(ms) || "null".equals(ms) || ms == null) {
					numtv3.setVisibility(View.GONE);
					numtv3s.setVisibility(View.GONE);
				} else {
					numtv3.setVisibility(View.VISIBLE);
					numtv3s.setVisibility(View.VISIBLE);
					numtv3.setText(ms);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交问题
	 * 
	 * @param title
	 * @param body
	 * @param ep
	 * @param score 悬赏积分类型
	 */
	public void requestSubmitObject(final String title, final String body, final String ep, final String score) {
		// Posts the question with type "1", the cleaned title, the joined body, the anonymity flag
		// and the chosen option id.
		new Thread() {
			@Override
			public void run() {
				hasError6 = false;
				lresult6 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/askEdit.json";
				RequestParams paramsss = new RequestParams(urlss);
				paramsss.addBodyParameter("uid", uid);
				paramsss.addBodyParameter("type", "1");
				paramsss.addBodyParameter("title", title);
				paramsss.addBodyParameter("body", body);
				paramsss.addBodyParameter("ep", ep);
				paramsss.addBodyParameter("score", score);
				x.http().post(paramsss, new CommonCallback<String>() {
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
							parseSubmitJson(lresult6);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析提交结果
	 */
	public void parseSubmitJson(String context) {
		// main is read in both outcomes and shown as the toast; a reply without it throws, so
		// neither the toast nor the reset happens.
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if (!error) {
				// New lists replace the old ones, so no path from this question carries into the
				// next.
				imglistname1 = new ArrayList<String>();
				imglistname2 = new ArrayList<String>();
				imglistname3 = new ArrayList<String>();
				titleet.setText("");
				// The counter is cleared after titleet.setText, since emptying the field runs the
				// watcher, which writes "0/" into the counter.
				titlelefttv.setText("");
				title = "";
				contentlayout.setVisibility(View.GONE);
				contentlayout1.setVisibility(View.GONE);
				contentlayout2.setVisibility(View.GONE);
				contentet.setText("");
				contentet1.setText("");
				contentet2.setText("");
				content = "";
				content1 = "";
				content2 = "";
				// Cleared after the fields for the same reason, since emptying each field makes
				// its watcher write "0/".
				contentlefttv.setText("");
				contentlefttv1.setText("");
				contentlefttv2.setText("");
				contentiv1.setImageBitmap(null);
				contentiv2.setImageBitmap(null);
				contentiv3.setImageBitmap(null);
				contentiv4.setImageBitmap(null);
				contentiv5.setImageBitmap(null);
				contentiv6.setImageBitmap(null);
				// With IMG and count back at 1 the next image goes into contentiv1 of the first
				// group.
				IMG = 1;
				count = 1;
				listlayout.setVisibility(View.VISIBLE);
				problemsv.setVisibility(View.GONE);
				newslayout.setBackgroundResource(R.drawable.top_p);
				hightslayout.setBackgroundResource(R.drawable.top_d);
				hotslayout.setBackgroundResource(R.drawable.top_d);
				answerslayout.setBackgroundResource(R.drawable.top_d);
				newstv.setTextColor(getResources().getColor(R.color.course_free));
				hightstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				hotstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				answerstv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
				// Returns to the latest tab and reloads, so the new question can appear in the
				// list.
				show = "";
				key = "n";
				requestObject();
			}
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 悬赏积分
	 * @param parent
	 */
	private void showWindow(View parent) {
		// The arrow turns up while the window is open; dismissPopupWindow and onWindowFocusChanged
		// turn it down.
		integraliv.setBackgroundResource(R.drawable.ppw_up);
		if (integralppw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.salaryppw, null);
			integrallistview = (ListView) view.findViewById(R.id.salaryppw_listview);
			integralppw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The options are requested on every opening and fill the list view when the reply
		// arrives.
		requestIntegralObject();
		integralppw.setFocusable(true);
		integralppw.setOutsideTouchable(true);
		integralppw.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		integralppw.showAsDropDown(integralimagview, 0, 0);
		// The listener is set anew on each opening and replaces the previous one.
		integrallistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 积分
				integraltv.setText(integrallist.get(position).getTitle());
				// 类型id
				integralid = integrallist.get(position).getId();
				submitss = integrallist.get(position).getId();
				// This check only warns; the choice is kept and submit repeats the check.
				if (Integer.parseInt(scoress) < Integer.parseInt(submitss)) {
					toast.showToast("您的积分不足");
				}
				dismissPopupWindow();
			}
		});
	}

	/**
	 * 积分请求
	 */
	public void requestIntegralObject() {
		// Fetches the reward options; no parameters are sent.
		new Thread() {
			@Override
			public void run() {
				hasError7 = false;
				lresult7 = null;
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/scoreArr.json";
				RequestParams paramsss = new RequestParams(urlss);
				x.http().get(paramsss, new CommonCallback<String>() {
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
							parseIntegralJson(lresult7);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析积分
	 */
	public void parseIntegralJson(String context) {
		// The list is emptied before parsing, and a new adapter is set only when at least one
		// option was parsed.
		integrallist.removeAll(integrallist);
		try {
			JSONObject object = new JSONObject(context);
			if (!object.getBoolean("error")) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					// Each option keeps its id and shows its name as the title.
					f.setId(ob.getString("id")); // id
					f.setTitle(ob.getString("name")); // 积分
					integrallist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (integrallist.size() > 0) {
			integraladapter = new CommunicationSquareListTypeAdapter(this, integrallist);
			integrallistview.setAdapter(integraladapter);
		}
	}

	/**
	 * 取消弹出窗口
	 */
	public void dismissPopupWindow() {
		// Either window may still be null, so each is checked; the arrow is reset only when the
		// reward window exists.
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		}

		if (integralppw != null) {
			integralppw.dismiss();
			integraliv.setBackgroundResource(R.drawable.ppw_down);
		}
	}
	
	/**
	 * 焦点回到此界面执行
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after the detail screen closes; then the arrow is reset and the opened
		// row's reply count is synced.
		if (hasFocus) {
			if (integralppw != null) {
				integraliv.setBackgroundResource(R.drawable.ppw_down);
			}
			if (selposition != -1 && selposition >= 0) {
				boolean b1 = false;
				// A blank remembered count counts as unknown and skips the sync.
				if ("".equals(selcount) || "null".equals(selcount) || selcount == null) {
					b1 = true;
				} else {
					b1 = false;
				}
				boolean b2 = false;
				// Reads the reply count the detail screen stored in its static field.
				if ("".equals(EliteCircleQuestionAnswerDetailedActivity.reply) || "null".equals(EliteCircleQuestionAnswerDetailedActivity.reply) || EliteCircleQuestionAnswerDetailedActivity.reply == null) {
					b2 = true;
				} else {
					b2 = false;
				}
				// The row is replaced with a copy holding the new count only when both values are
				// known and differ; opened at "3" and returned with "4", the row then shows "4
				// 回答".
				if (!b1 && !b2) {
					if (!selcount.equals(EliteCircleQuestionAnswerDetailedActivity.reply)) {
						Forum f = new Forum();
						f.setId(adapter.list.get(selposition).getId());
						f.setTitle(adapter.list.get(selposition).getTitle());
						f.setTime(adapter.list.get(selposition).getTime());
						f.setLooks(adapter.list.get(selposition).getLooks());
						f.setReply_num(EliteCircleQuestionAnswerDetailedActivity.reply);
						adapter.list.set(selposition, f);
						adapter.notifyDataSetChanged();
					}
					// Both values are cleared after any comparison, so the next focus change finds
					// a blank count and does nothing.
					selcount = "";
					EliteCircleQuestionAnswerDetailedActivity.reply = "";
				}
			}
		}
	}

	/**
	 * 点击返回按钮，回到上个界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key finishes the screen with the custom exit animation and closes popups,
		// returning false; any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		// Stops the animation, recycles the last scaled bitmaps, drops pending messages and closes
		// the popups.
		super.onDestroy();
		
		// 释放动画资源
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		// 释放图片资源
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		// 释放图片资源
		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		// 释放Handler
		if (handler != null) {
			// A null argument removes every pending message, so no toast or list update runs after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
		// 释放图片上传资源
		dismissPopupWindow();
	}
	
	/**
	 * 页面消失和显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's resume and pause calls are paired so this screen's visible time is
		// recorded.
		MobclickAgent.onResume(this); // SDK
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // SDK
	}
	
}
