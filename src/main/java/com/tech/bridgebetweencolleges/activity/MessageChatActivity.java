/*
 * Shows one chat thread between the current user and a friend whose id and name come from the
 * launching Intent, and lets the user post a new message. onResume calls requestObject, which
 * loads page 1 through an xUtils GET and hands the body to parseObject. Pull-to-refresh and
 * load-more fetch the next page and append it through parsePushObject or parseLoadObject, which
 * then post a Handler message that toasts how many rows were added. Sending goes through
 * requestInputObject and parseInputObject, and a successful send reloads the thread from page 1.
 * All of these paths read and write the shared page counter, the adapter's list and the two avatar
 * paths.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.tech.bridgebetweencolleges.domain.FriendChat;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnLoadMoreListener;
import com.tech.bridgebetweencolleges.mywidget.CustomListView.OnRefreshListener;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ComparatorFriendChat;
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

public class MessageChatActivity extends Activity {

	/**
	 * Message codes for handler: parsePushObject posts REFRESH and parseLoadObject posts LOADMORE,
	 * each with the list size before the append in arg1 and after it in arg2.
	 */
	public static final int REFRESH = 0;
	public static final int LOADMORE = 1111;
	private CustomListView listview;
	private FriendChatAdapter adapter;
	private ToastUtils toast;
	/**
	 * Page number sent to userTalks.json. requestObject resets it to 1, refresh and loadmore
	 * increment it before their request, and onFinished undoes the increment when that request
	 * fails, so the same page is asked for again on retry.
	 */
	private Integer page = 1;
	private ImageView backiv;
	private TextView nametv, nodatetv;
	/**
	 * The friend's id from the Intent; sent as tid on every request and compared with each
	 * message's send id in getView to pick the left-hand layout.
	 */
	private String id;
	private String name;
	private Button sendbtn;
	private EditText sendet;
	private ProgressDialog mypDialog;
	private RelativeLayout bottomlayout;
	/**
	 * The current user's key from BridgeApplication, sent as uid on every request.
	 */
	private String key;
	private String sendstr;
	/**
	 * Avatar URLs for the current user (cur) and the friend (fri), overwritten from the img object
	 * of every successful parse and read by getView.
	 */
	private String curpath;
	private String fripath;
	private ImageView startiv;
	/**
	 * One error flag and one response slot per request kind: 1 initial load, 2 refresh, 3 load
	 * more, 4 send. onError sets the flag, onSuccess stores the body, and onFinished treats a set
	 * flag or a still-null body as failure; separate pairs keep requests of different kinds from
	 * overwriting each other's state.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private boolean hasError4 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	private String lresult4 = null;
	private AnimationDrawable start_ad;
	private DisplayImageOptions options;
	/**
	 * A single instance serves every avatar load, so the record of already-shown URIs spans all
	 * rows.
	 */
	private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Created during Activity construction on the main thread, so it is bound to the main Looper
	 * and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH:
				// The difference of the two sizes is the number of rows the refresh appended; for
				// example arg1 20 and arg2 35 toast 15 new rows.
				int before = msg.arg1;
				int after = msg.arg2;
				int mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新数据被刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mm + "条聊天数据！");
				}
				adapter.notifyDataSetChanged();
				// Closes the pull-to-refresh header and jumps to the first row.
				listview.onRefreshComplete();
				listview.setSelection(0);
				break;
			case LOADMORE:
				int befores = msg.arg1;
				int afters = msg.arg2;
				int mms = afters - befores;
				if (mms == 0) {
					toast.showToast("没有新数据被加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mms + "条聊天数据！");
				}
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				// Selecting position size, past the last adapter row, scrolls to the end of the
				// list, where the loaded rows were appended.
				listview.setSelection(adapter.list.size());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagechat);
		toast = new ToastUtils(MessageChatActivity.this);
		// Sets up the shared image loader with defaults before any row can call displayImage.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(MessageChatActivity.this);
		BridgeApplication.imageLoader.init(configuration);
		// Empty URIs and failed loads both fall back to the default avatar; RGB_565 uses two bytes
		// per pixel and drops alpha.
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.videos_defaulthost)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.videos_defaulthost)
				// 设置下载的图片 是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片 是否缓存在 SD 卡中
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		bottomlayout = (RelativeLayout) findViewById(R.id.activity_messagechatbottomlayout);
		nodatetv = (TextView) findViewById(R.id.activity_messagechat_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_messagechat_startiv);
		// The cast only succeeds if the ImageView's drawable is a frame animation; it is the
		// loading indicator shown while page 1 is fetched.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		key = BridgeApplication.getKey();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		nametv = (TextView) findViewById(R.id.activity_messagechat_nametv);
		nametv.setText(name);
		listview = (CustomListView) findViewById(R.id.activity_messagechat_listview);
		initProgressDialog();
		adapter = new FriendChatAdapter(MessageChatActivity.this);
		listview.setAdapter(adapter);
		listview.setHeaderDividersEnabled(false);
		// Inverts whatever auto-load-more setting the widget starts with.
		listview.setAutoLoadMore(!listview.isAutoLoadMore());
		initListView();
		sendet = (EditText) findViewById(R.id.activity_messagechat_seedet);
		sendbtn = (Button) findViewById(R.id.activity_messagechat_seedbtn);
		sendbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去除空格和换行
				sendstr = StringUtils.removeSpaceEditText(sendet.getText()
						.toString());
				// After newline removal, text that reduces to nothing has length 0 and is rejected
				// below along with an empty field, so only a non-empty string reaches
				// requestInputObject.
				sendstr = sendstr.replace("\n", "");
				boolean flag = true;
				if (TextUtils.isEmpty(sendet.getText()) || sendstr.length() <= 0) {
					flag = false;
				}
				if (flag) {
					requestInputObject(sendstr);
				} else {
					toast.showToast("输入内容不可为空");
				}
			}
		});
		backiv = (ImageView) findViewById(R.id.activity_messagechat_back);
		backiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Uses the same exit animation as the back key in onKeyDown.
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	/**
	 * Loads page 1 from scratch: shows only the loading animation, then fetches, and on success
	 * replaces the whole list via parseObject.
	 */
	public void requestObject() {
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// Stopping first makes an animation that is already running restart from its first frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		new Thread() {
			public void run() {
				// Reset so that later refresh and load-more requests continue from page 2.
				page = 1;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUmsn/userTalks.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("tid", id);
				params.addQueryStringParameter("uid", key);
				hasError1 = false;
				lresult1 = null;
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// A set error flag, or a body that never arrived, for example after a
						// cancel, shows the failure text instead of the list.
						if (hasError1 || lresult1 == null) {
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
							startiv.setVisibility(View.GONE);
						} else {
							parseObject(lresult1);
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult1 = arg0;
					}
				});
			};
		}.start();
	}

	/**
	 * Replaces the adapter's contents with the parsed page and chooses which one of the list, the
	 * empty text or the error text is visible.
	 */
	public void parseObject(String context) {
		// Removing every element of the list from itself empties it.
		adapter.list.removeAll(adapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// A true error field skips parsing, leaving the list empty, and selects the error text
			// below.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					FriendChat f = new FriendChat();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("content"));
					f.setSend_id(ob.getString("from_id"));
					f.setTime(ob.getString("c_time"));
					adapter.list.add(f);
					// Sorting after each add leaves the same order as a single sort at the end.
					ComparatorFriendChat comparator = new ComparatorFriendChat();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}
				// Avatar paths are read only when the whole main array parsed without an
				// exception.
				JSONObject obon = object.getJSONObject("img");
				curpath = obon.getString("cur");
				fripath = obon.getString("fri");
			}
		} catch (JSONException e) {
			// If parsing throws, error stays false, so any rows added before the exception are
			// shown, or the empty text if none were added.
			e.printStackTrace();
		}
		if (!error) {
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Selecting past the last row scrolls to the bottom of the thread.
				listview.setSelection(adapter.list.size());
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("聊天数据为空");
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
	 * Both gestures go through requestLoadAndPushObject; they differ only in the parse method and
	 * the Handler message used.
	 */
	private void initListView() {
		listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestLoadAndPushObject(0);
			}
		});
		listview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestLoadAndPushObject(1);
			}
		});
	}

	// type 0 = pull to refresh, type 1 = load more
	public void requestLoadAndPushObject(int type) {
		// Any type other than 0 or 1 does nothing.
		switch (type) {
		case 0:
			refresh();
			break;
		case 1:
			loadmore();
			break;
		}
	}

	/**
	 * Fetches the next page for pull-to-refresh; the rows are appended and sorted with the rest,
	 * not placed in front.
	 */
	private void refresh() {
		new Thread() {
			public void run() {
				// Advanced before the request. For example, after page 1 loads, a refresh asks for
				// page 2, and if that request fails page returns to 1.
				page = page + 1;
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUmsn/userTalks.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("tid", id);
				params.addQueryStringParameter("uid", key);
				hasError2 = false;
				lresult2 = null;
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						if (hasError2 || lresult2 == null) {
							page = page - 1;
							toast.showToast(StringUtils.getFailureString());
							// The header must be closed here because no REFRESH message is sent on
							// failure.
							listview.onRefreshComplete();
						} else {
							parsePushObject(lresult2);
						}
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
	 * Appends a load-more page, updates visibility, and posts LOADMORE with the sizes before and
	 * after so handler can report the count.
	 */
	public void parseLoadObject(String context) {
		int brfore = adapter.list.size();
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					FriendChat f = new FriendChat();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("content"));
					f.setSend_id(ob.getString("from_id"));
					f.setTime(ob.getString("c_time"));
					adapter.list.add(f);
					ComparatorFriendChat comparator = new ComparatorFriendChat();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}
				JSONObject obon = object.getJSONObject("img");
				curpath = obon.getString("cur");
				fripath = obon.getString("fri");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("聊天数据为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		} else {
			// A server error hides the whole list, including rows loaded earlier.
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
		// after minus brfore counts the rows actually added; when error is true nothing was added,
		// so handler reports no new data.
		int after = adapter.list.size();
		Message msg = Message.obtain();
		msg.what = LOADMORE;
		msg.arg1 = brfore;
		msg.arg2 = after;
		handler.sendMessage(msg);
	}

	/**
	 * Parses exactly as parseLoadObject does but posts REFRESH, so handler scrolls to the top
	 * instead of the bottom.
	 */
	public void parsePushObject(String context) {
		int brfore = adapter.list.size();
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					FriendChat f = new FriendChat();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("content"));
					f.setSend_id(ob.getString("from_id"));
					f.setTime(ob.getString("c_time"));
					adapter.list.add(f);
					ComparatorFriendChat comparator = new ComparatorFriendChat();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}
				JSONObject obon = object.getJSONObject("img");
				curpath = obon.getString("cur");
				fripath = obon.getString("fri");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!error) {
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("聊天数据为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		} else {
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
		int after = adapter.list.size();
		Message msg = Message.obtain();
		msg.what = REFRESH;
		msg.arg1 = brfore;
		msg.arg2 = after;
		handler.sendMessage(msg);
	}

	/**
	 * Load-more counterpart of refresh; it shares the same page counter.
	 */
	private void loadmore() {
		new Thread() {
			public void run() {
				page = page + 1;
				String urlssss = Bridge_URL.BASE_URL
						+ "NewVerUmsn/userTalks.json";
				RequestParams paramss = new RequestParams(urlssss);
				paramss.addQueryStringParameter("page", page.toString());
				paramss.addQueryStringParameter("tid", id);
				paramss.addQueryStringParameter("uid", key);
				hasError3 = false;
				lresult3 = null;
				x.http().get(paramss, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3 = true;
					}

					@Override
					public void onFinished() {
						if (hasError3 || lresult3 == null) {
							// Restores the counter and closes the footer so the user can retry the
							// same page.
							page = page - 1;
							toast.showToast(StringUtils.getFailureString());
							listview.onLoadMoreComplete();
						} else {
							parseLoadObject(lresult3);
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult3 = arg0;
					}
				});
			};
		}.start();
	}

	/**
	 * Sends contentt as the main query parameter of talking.json; the input bar stays hidden and
	 * the dialog stays shown until the request finishes.
	 */
	public void requestInputObject(final String contentt) {
		mypDialog.show();
		bottomlayout.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUmsn/talking.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("tid", id);
				params.addQueryStringParameter("uid", key);
				params.addQueryStringParameter("main", contentt);
				hasError4 = false;
				lresult4 = null;
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError4 = true;
					}

					@Override
					public void onFinished() {
						if (hasError4 || lresult4 == null) {
							mypDialog.dismiss();
							bottomlayout.setVisibility(View.VISIBLE);
							toast.showToast(StringUtils.getFailureString());
						} else {
							// Parsing restores the input bar and, on success, reloads the thread
							// from page 1 so the new message appears.
							parseInputObject(lresult4);
							mypDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult4 = arg0;
					}
				});
			};
		}.start();
	}

	/**
	 * The bar is made visible before parsing, so it comes back even if the body is not valid JSON.
	 */
	public void parseInputObject(String context) {
		bottomlayout.setVisibility(View.VISIBLE);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (!error) {
				toast.showToast("提交成功");
				sendet.setText("");
				// Clears the field and reloads page 1, which drops any extra pages loaded earlier.
				requestObject();
			} else {
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initProgressDialog() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setTitle("提交留言数据");
		mypDialog.setMessage("留言数据提交中...");
		mypDialog.setIndeterminate(false);
		// The user can dismiss the spinner; the request keeps running and onFinished still calls
		// dismiss.
		mypDialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the activity is destroyed.
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			// Back finishes with the same exit animation as the back icon, and super.onKeyDown is
			// not called for it.
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 every time the activity comes to the foreground, including right after
		// onCreate.
		requestObject();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Backed by an in-memory list that the parse methods fill; the row position serves as the item
	 * id.
	 */
	public class FriendChatAdapter extends BaseAdapter {
		private Context context;
		private List<FriendChat> list;

		public FriendChatAdapter(Context context) {
			super();
			this.context = context;
			list = new ArrayList<FriendChat>();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so the left or right
			// layout always matches the current item.
			ViewHolder vh = new ViewHolder();
			View view;
			// Messages whose send id equals the friend's id use the left layout and fripath; all
			// others use the right layout and curpath.
			if (id.equals(list.get(position).getSend_id())) {
				view = View.inflate(context,
						R.layout.activity_friendchat_listview_leftitem, null);
				vh.piciv = (ImageView) view
						.findViewById(R.id.activity_friendchat_listview_item_piciv);
				vh.timetv = (TextView) view
						.findViewById(R.id.activity_friendchat_listview_item_timetv);
				vh.contexttv = (TextView) view
						.findViewById(R.id.activity_friendchat_listview_item_contexttv);
				// An empty string, null or the literal text null all mean no avatar, and the
				// default drawable is used.
				if ("".equals(fripath) || fripath == null
						|| "null".equals(fripath)) {
					vh.piciv.setBackgroundResource(R.drawable.videos_defaulthost);
				} else {
					BridgeApplication.imageLoader.displayImage(fripath,
							vh.piciv, options, animateFirstListener);
				}
			} else {
				view = View
						.inflate(context,
								R.layout.activity_friendchat_listview_rightitem,
								null);
				vh.piciv = (ImageView) view
						.findViewById(R.id.activity_friendchat_listview_item_piciv);
				vh.timetv = (TextView) view
						.findViewById(R.id.activity_friendchat_listview_item_timetv);
				vh.contexttv = (TextView) view
						.findViewById(R.id.activity_friendchat_listview_item_contexttv);
				if ("".equals(curpath) || curpath == null
						|| "null".equals(curpath)) {
					vh.piciv.setBackgroundResource(R.drawable.videos_defaulthost);
				} else {
					BridgeApplication.imageLoader.displayImage(curpath,
							vh.piciv, options, animateFirstListener);
				}
			}
			vh.timetv.setText(list.get(position).getTime());
			vh.contexttv.setText(list.get(position).getTitle());
			return view;
		}
	}

	/**
	 * Fades each avatar in only on the first successful load of its URI, and sets a default
	 * background when a load fails.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * One listener serves every row, so each URI fades in only on its first completed load.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 500 ms and is recorded;
				// later rows with the same URI appear without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);// 是否第一次显示
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);// 设置图片显示的动画
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// After the base handling, the failed view gets a default background.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.video_default_bg);
		}
	}

	/**
	 * Holds the three views of one row; getView builds a new one on every call.
	 */
	public static class ViewHolder {
		private ImageView piciv;
		private TextView timetv;
		private TextView contexttv;
	}

}
