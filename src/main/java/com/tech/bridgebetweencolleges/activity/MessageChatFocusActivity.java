/*
 * Shows the chat history with one friend, whose id and name come from the launching Intent, and
 * lets the user send that friend a message. onResume calls requestObject, which loads page 1 into
 * the adapter's list and replaces its contents. Pull-down refresh and load-more both fetch the
 * next page through requestLoadAndPushObject; their parse methods append rows and post a message
 * with the list size before and after, so the handler can report how many rows arrived and close
 * the list's loading state. Sending goes through requestInputObject and parseInputObject, and a
 * successful send reloads page 1. The request methods and the adapter share page, adapter.list and
 * the two avatar URLs.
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageChatFocusActivity extends Activity {
	private ImageView backiv; // 返回
	private EditText sendet;
	private Button sendbtn;
	private String sendstr;
	private TextView nametv;
	private ProgressDialog mypDialog;
	private CustomListView listview;
	private TextView nodatetv;

	private FriendChatAdapter adapter;// 聊天列表的适配器
	private String id;
	private String name;
	/**
	 * Page number sent as the "page" query parameter. requestObject resets it to 1, and refresh
	 * and load-more raise it by one per request.
	 */
	private Integer page = 1;
	private ToastUtils toast;
	private ImageView startiv;
	private AnimationDrawable start_ad;
	/**
	 * Text shown in nodatetv when the first-page response reports an error. parseObject replaces
	 * it with the server's "main" string.
	 */
	private String errors = StringUtils.getErrorString();
	private String key;
	/**
	 * Avatar URLs read from the response's "img" object ("cur" and "fri"). The adapter uses
	 * fripath for rows sent by the friend and curpath for all other rows.
	 */
	private String curpath, fripath;
	private RelativeLayout bottomlayout;

	/**
	 * One flag per request kind: 1 is the first-page load, 2 is refresh, 3 is load-more, 4 is
	 * send. Each flag pairs with the lresult field of the same number. A request resets both,
	 * onError sets the flag, onSuccess stores the body, and onFinished parses only when the flag
	 * is clear and a body arrived.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private boolean hasError4 = false;

	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	private String lresult4 = null;

	private DisplayImageOptions options;
	/**
	 * A single listener instance is shared by every row, so its record of already-shown URLs lasts
	 * as long as the activity.
	 */
	private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagefocuschat);
		toast = new ToastUtils(this);

		// The shared image loader is initialised with a default configuration each time this
		// activity is created.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);

		// Empty or failed avatar URLs fall back to the default drawable. Images are cached in
		// memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.videos_defaulthost).showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		bottomlayout = (RelativeLayout) findViewById(R.id.activity_messagefocuschatbottomlayout);
		nodatetv = (TextView) findViewById(R.id.activity_messagefocuschat_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_messagefocuschat_startiv);
		// The cast requires startiv's drawable to be an AnimationDrawable. It is the loading
		// animation shown while page 1 is fetched.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		// Sent as the "uid" parameter on every request.
		key = BridgeApplication.getKey();

		// 从上一个Intent中取得好友的id和名称
		Intent intent = getIntent();
		// The friend's id. It is sent as "fid" and compared with each row's send_id to choose the
		// left or right bubble layout.
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		nametv = (TextView) findViewById(R.id.activity_messagefocuschat_nametv);
		nametv.setText(name);
		// 聊天界面listview
		listview = (CustomListView) findViewById(R.id.activity_messagefocuschat_listview);

		// 初始化进度对话框
		initProgressDialog();

		// 填充适配器
		adapter = new FriendChatAdapter(this);
		// 设置listview的适配器
		listview.setAdapter(adapter);
		// 去掉分割线
		listview.setHeaderDividersEnabled(false);
		// 切换自动加载更多
		listview.setAutoLoadMore(!listview.isAutoLoadMore());

		// Only the listeners are attached here. The first load happens in onResume.
		initListView();
		// 发布留言组件
		sendet = (EditText) findViewById(R.id.activity_messagefocuschat_seedet);
		sendbtn = (Button) findViewById(R.id.activity_messagefocuschat_seedbtn);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is cleaned with StringUtils.removeSpaceEditText and then has its
				// newlines removed. It is sent only if the field is not empty and the cleaned text
				// still has a character. For example, "\n\n" becomes "" and shows the empty-input
				// toast, while "a\nb" is sent as "ab".
				sendstr = StringUtils.removeSpaceEditText(sendet.getText().toString());

				sendstr = sendstr.replace("\n", "");
				boolean b11 = false;
				if (TextUtils.isEmpty(sendet.getText()) == false && sendstr.length() > 0) {
					b11 = true;
				}
				if (b11) {
					requestInputObject(sendstr);
				} else {
					toast.showToast("输入内容不可为空");
				}
			}
		});

		// 返回键
		backiv = (ImageView) findViewById(R.id.activity_messagefocuschat_back);
		backiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with the same exit animation that onKeyDown uses for the hardware back
				// key.
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	/**
	 * Shows the loading animation, hides the list and the empty text, and then fetches page 1. It
	 * runs from onResume and again after a successful send.
	 */
	public void requestObject() {
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// If the animation is already running, stopping it first makes it restart from its first
		// frame.
		if (start_ad.isRunning()) { // 是否正在运行
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();// 启动
		}
		// The thread only builds the request. x.http().get runs it asynchronously and reports
		// through the CommonCallback methods.
		new Thread() {
			public void run() {
				// Resetting page here means the next refresh or load-more asks for page 2.
				page = 1;
				hasError1 = false;
				lresult1 = null;
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/chatRecord.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("page", page.toString());
				params.addQueryStringParameter("fid", id);
				params.addQueryStringParameter("uid", key);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}

					// onFinished runs after success, error or cancel, so the UI is updated in one
					// place. A cancel leaves lresult1 null and ends in the failure text.
					@Override
					public void onFinished() {
						if (!hasError1 && lresult1 != null) {
							parseObject(lresult1);
						} else {
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
							startiv.setVisibility(View.GONE);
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
	 * Expects {"error":bool,"main":[{"id","title","send_id","c_time"}...],"img":{"cur","fri"}}.
	 * When error is true, "main" is a message string instead of an array.
	 */
	public void parseObject(String context) {
		// Removing the list from itself empties it, so this load replaces everything shown before.
		adapter.list.removeAll(adapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// If the body is not JSON or "error" is missing, the exception leaves error false with
			// an empty list, and the screen shows the empty-chat text.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					FriendChat f = new FriendChat();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("title"));
					f.setSend_id(ob.getString("send_id"));
					f.setTime(ob.getString("c_time"));
					adapter.list.add(f);
					// The whole list is sorted again with ComparatorFriendChat after each row is
					// added, and the adapter is notified each time.
					ComparatorFriendChat comparator = new ComparatorFriendChat();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}

				// "img" is read after the rows. If it is missing, the rows stay in the list and
				// the avatar paths keep their earlier values.
				JSONObject obon = object.getJSONObject("img");
				curpath = obon.getString("cur");
				fripath = obon.getString("fri");
			} else {
				errors = object.getString("main");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A successful response shows the input bar. A server error hides the bar and the list and
		// shows the server's message.
		if (!error) {
			bottomlayout.setVisibility(View.VISIBLE);
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

				// 滚动到最后一条
				listview.setSelection(adapter.list.size());

			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("聊天数据为空");
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
			}
		} else {
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(errors);
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			bottomlayout.setVisibility(View.GONE);
		}
	}

	private void initListView() {
		// 设置下拉刷新的监听器
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The type codes 0 and 1 select a branch in requestLoadAndPushObject. They are not
				// the handler's REFRESH and LOADMORE codes; LOADMORE is 1111.
				requestLoadAndPushObject(0);
			}
		});

		// 设置加载更多的监听器
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestLoadAndPushObject(1);
			}
		});
	}

	/**
	 * "what" codes for handler messages sent by parsePushObject and parseLoadObject.
	 */
	public static final int REFRESH = 0;
	public static final int LOADMORE = 1111;

	/**
	 * Both branches request the next page with the same parameters. They differ only in which
	 * parse method they call and which list completion they call on failure. Any other type does
	 * nothing.
	 */
	public void requestLoadAndPushObject(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					// page is advanced before the request and stepped back again if the request
					// fails.
					page++;
					hasError2 = false;
					lresult2 = null;
					String urlss = Bridge_URL.BASE_URL + "NewVerUspace/chatRecord.json";
					RequestParams params = new RequestParams(urlss);
					params.addQueryStringParameter("page", page.toString());
					params.addQueryStringParameter("fid", id);
					params.addQueryStringParameter("uid", key);
					x.http().get(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException arg0) {
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError2 = true;
						}

						@Override
						public void onFinished() {
							if (!hasError2 && lresult2 != null) {
								parsePushObject(lresult2);
							} else {
								// Restores the page number and ends the pull-down header, so the
								// next refresh asks for the same page again.
								page--;
								toast.showToast(StringUtils.getFailureString());
								listview.onRefreshComplete();
							}
						}

						@Override
						public void onSuccess(String arg0) {
							lresult2 = arg0;
						}

					});
					break;
				case 1:
					page++;
					hasError3 = false;
					lresult3 = null;
					// Same endpoint and parameters as the refresh branch.
					String urlssss = Bridge_URL.BASE_URL + "NewVerUspace/chatRecord.json";
					RequestParams paramss = new RequestParams(urlssss);
					paramss.addQueryStringParameter("page", page.toString());
					paramss.addQueryStringParameter("fid", id);
					paramss.addQueryStringParameter("uid", key);
					x.http().get(paramss, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException arg0) {
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							hasError3 = true;

						}

						@Override
						public void onFinished() {
							if (!hasError3 && lresult3 != null) {
								parseLoadObject(lresult3);
							} else {
								// Restores the page number and ends the load-more footer, so the
								// next scroll to the end retries the same page.
								page--;
								toast.showToast(StringUtils.getFailureString());
								listview.onLoadMoreComplete();
							}
						}

						@Override
						public void onSuccess(String arg0) {
							lresult3 = arg0;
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
	 * Appends rows without clearing the list or removing duplicates. The reported count is simply
	 * the growth in size. For example, with 20 rows before and a page of 10, after is 30 and the
	 * handler reports 10.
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
					f.setTitle(ob.getString("title"));
					f.setSend_id(ob.getString("send_id"));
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
			bottomlayout.setVisibility(View.VISIBLE);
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
			// Shows StringUtils.getErrorString, not the server's "main" text.
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			bottomlayout.setVisibility(View.GONE);
		}
		// The message is sent even after a JSON failure or a server error, so the load-more footer
		// is always closed.
		int after = adapter.list.size();
		Message msg = Message.obtain();
		msg.what = LOADMORE;
		msg.arg1 = brfore;
		msg.arg2 = after;
		handler.sendMessage(msg);
	}

	/**
	 * Same as parseLoadObject, but it posts REFRESH, so the handler scrolls to the top and closes
	 * the pull-down header.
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
					f.setTitle(ob.getString("title"));
					f.setSend_id(ob.getString("send_id"));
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
			bottomlayout.setVisibility(View.VISIBLE);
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
			bottomlayout.setVisibility(View.GONE);
		}
		int after = adapter.list.size();
		Message msg = Message.obtain();
		msg.what = REFRESH;
		msg.arg1 = brfore;
		msg.arg2 = after;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread. Both cases report after
	 * minus before, and report "no new data" when the difference is zero.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: {
				int before = msg.arg1;
				int after = msg.arg2;
				int mm = after - before;
				if (mm == 0) {
					toast.showToast("没有新数据被刷新出来哦！");
				} else {
					toast.showToast("成功为您刷新" + mm + "条聊天数据！");
				}
				adapter.notifyDataSetChanged();
				// 下拉刷新完成
				listview.onRefreshComplete();
				// A refresh scrolls to the top. Load-more scrolls to the end.
				listview.setSelection(0);
			}
				break;
			case LOADMORE: {
				int befores = msg.arg1;
				int afters = msg.arg2;
				int mms = afters - befores;
				if (mms == 0) {
					toast.showToast("没有新数据被加载出来哦！");
				} else {
					toast.showToast("成功为您加载" + mms + "条聊天数据！");
				}
				adapter.notifyDataSetChanged();
				// 加载更多完成
				listview.onLoadMoreComplete();
				listview.setSelection(adapter.list.size());
			}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Shows the progress dialog and hides the input bar, so no second message can be sent until
	 * this request finishes.
	 */
	public void requestInputObject(String content) {
		mypDialog.show();
		bottomlayout.setVisibility(View.GONE);

		new Thread() {
			public void run() {
				hasError4 = false;
				lresult4 = null;
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/chatOper.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("fid", id);
				params.addQueryStringParameter("uid", key);
				// The message is sent as the "body" query parameter of a GET request.
				params.addQueryStringParameter("body", content);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError4 = true;
					}

					@Override
					public void onFinished() {
						// On success the dialog closes after parsing. On failure the dialog
						// closes, the input bar comes back and a failure toast is shown.
						if (!hasError4 && lresult4 != null) {
							parseInputObject(lresult4);
							mypDialog.dismiss();
						} else {
							mypDialog.dismiss();
							bottomlayout.setVisibility(View.VISIBLE);
							toast.showToast(StringUtils.getFailureString());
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
	 * A confirmed send clears the field and reloads page 1. A JSON exception restores only the
	 * input bar and shows no toast.
	 */
	public void parseInputObject(String context) {
		bottomlayout.setVisibility(View.VISIBLE);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (error == false) {
				toast.showToast("提交成功");
				sendet.setText("");
				requestObject();
			} else {
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back key can cancel this dialog, but cancelling it only dismisses it; the send request
	 * keeps running.
	 */
	public void initProgressDialog() {
		mypDialog = new ProgressDialog(this);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置风格为圆形进度条
		mypDialog.setTitle("提交留言数据");
		// 设置标题
		mypDialog.setMessage("留言数据提交中...");
		mypDialog.setIndeterminate(false);// 设置进度条是否为不明显指定
		mypDialog.setCancelable(true); // 设置进度条可以按返回键取消
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation and drops any queued handler messages, so none are delivered
		// after the activity is destroyed.
		if (start_ad.isRunning()) { // 是否正在运行
			start_ad.stop();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

	}

	// 重写按键事件处理函数
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the exit animation and returns false. All other
		// keys go to the default handling.
		boolean sysflag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			sysflag = super.onKeyDown(keyCode, event);
		}
		return sysflag;
	}

	/**
	 * Holds the chat rows. getView inflates a new row for every call, choosing the bubble layout
	 * by sender and loading that sender's avatar.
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
			// A row's id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so the holder is never kept on a view with setTag.
			ViewHolder vh = new ViewHolder();
			View view;
			// Rows whose send_id equals the friend's id use the left layout, and all others use
			// the right one. Both layouts have the same three view ids.
			if (id.equals(list.get(position).getSend_id())) {
				// 好友发送的消息使用左侧布局
				view = View.inflate(context, R.layout.activity_friendchat_listview_leftitem, null);
				vh.piciv = (ImageView) view.findViewById(R.id.activity_friendchat_listview_item_piciv);
				vh.timetv = (TextView) view.findViewById(R.id.activity_friendchat_listview_item_timetv);
				vh.contexttv = (TextView) view.findViewById(R.id.activity_friendchat_listview_item_contexttv);
			} else {
				view = View.inflate(context, R.layout.activity_friendchat_listview_rightitem, null);
				vh.piciv = (ImageView) view.findViewById(R.id.activity_friendchat_listview_item_piciv);
				vh.timetv = (TextView) view.findViewById(R.id.activity_friendchat_listview_item_timetv);
				vh.contexttv = (TextView) view.findViewById(R.id.activity_friendchat_listview_item_contexttv);
			}

			// 使用ImageLoader加载头像
			if (id.equals(list.get(position).getSend_id())) {

				// An empty, null or literal "null" path falls back to the default drawable, set as
				// the background instead of the image.
				if (!"".equals(fripath) && fripath != null && !"null".equals(fripath)) {
					BridgeApplication.imageLoader.displayImage(fripath, vh.piciv, options, animateFirstListener);
				} else {
					vh.piciv.setBackgroundResource(R.drawable.videos_defaulthost);
				}

			} else {
				if (!"".equals(curpath) && curpath != null && !"null".equals(curpath)) {
					BridgeApplication.imageLoader.displayImage(curpath, vh.piciv, options, animateFirstListener);
				} else {
					vh.piciv.setBackgroundResource(R.drawable.videos_defaulthost);
				}
			}

			vh.timetv.setText(list.get(position).getTime());
			vh.contexttv.setText(list.get(position).getTitle());

			return view;
		}

	}

	/**
	 * Fades in each image URL only the first time it finishes loading. The URL record is a
	 * synchronized list.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade-in lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// After a failed load, the default drawable is set as the view's background.
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}

	}

	/**
	 * Holds a row's three views. getView creates a new one for each call.
	 */
	public static class ViewHolder {
		private ImageView piciv;
		private TextView timetv;
		private TextView contexttv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 every time the activity returns to the foreground, which resets page and
		// replaces the list. MobclickAgent records the session start here and its end in onPause.
		requestObject();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
