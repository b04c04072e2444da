/*
 * Fetches two lists of people for the current user from the same friends.json endpoint and shows
 * them in two switchable panels on one screen. They differ only in the self parameter: 0 for the
 * first panel and 1 for the second. initView wires the views and loads the first panel, and
 * clicking a tab header switches panels and fetches that panel's list again. Each fetch shows a
 * looping animation and keeps its outcome in fields that the finish callback reads. It then parses
 * the reply into Message rows for a fresh adapter. Each panel ends showing its list, an empty-list
 * text or a failure/error text.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.FocusMeAdapter;
import com.tech.bridgebetweencolleges.adapter.MeFocusAdapter;
import com.tech.bridgebetweencolleges.domain.Message;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles its own clicks for the back arrow and both tab headers; the two panels use mirrored
 * field sets, and the request state is suffixed 1 for the first panel and 2 for the second.
 */
public class MineFriendListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Reassigned from BridgeApplication.getKey() at the start of every request, so each fetch uses
	 * the key current at that moment.
	 */
	private String uid;
	private ToastUtils toast;
	private ImageView backiv;

	private RelativeLayout focusmelayout;
	private CustomListView focusmelistview;
	private List<Message> focusmelist;
	private FocusMeAdapter focusmeadapter;
	private TextView focusmenodatetv;
	private ImageView focusmestartiv;
	/**
	 * Taken from the spinner image's drawable in initView; the cast there needs that drawable to
	 * be an AnimationDrawable.
	 */
	private AnimationDrawable focusmestartad;
	private TextView focusmetv;

	private RelativeLayout mefocuslayout;
	private CustomListView mefocuslistview;
	private List<Message> mefocuslist;
	private MeFocusAdapter mefocusadapter;
	private TextView mefocusnodatetv;
	private ImageView mefocusstartiv;
	private AnimationDrawable mefocusstartad;
	private TextView mefocustv;

	/**
	 * These four fields carry a request's outcome from onSuccess or onError to onFinished; each
	 * request resets its own pair before sending.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minefriendlist);
		// initView must run after setContentView, because every findViewById in it searches this
		// layout.
		initView();
	}

	public void initView() {
		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_minefriendlist_back);
		backiv.setOnClickListener(this);

		focusmelayout = (RelativeLayout) findViewById(R.id.activity_minefriendlist_focusmelayout);
		focusmelistview = (CustomListView) findViewById(R.id.activity_minefriendlist_focusmelistview);
		focusmelist = new ArrayList<Message>();
		focusmenodatetv = (TextView) findViewById(R.id.activity_minefriendlist_focusmenodatetv);
		focusmestartiv = (ImageView) findViewById(R.id.activity_minefriendlist_focusmestartiv);
		focusmestartad = (AnimationDrawable) focusmestartiv.getDrawable();
		focusmetv = (TextView) findViewById(R.id.activity_minefriendlist_focusmetv);
		focusmetv.setOnClickListener(this);

		mefocuslayout = (RelativeLayout) findViewById(R.id.activity_minefriendlist_mefocuslayout);
		mefocuslistview = (CustomListView) findViewById(R.id.activity_minefriendlist_mefocuslistview);
		mefocuslist = new ArrayList<Message>();
		mefocusnodatetv = (TextView) findViewById(R.id.activity_minefriendlist_mefocusnodatetv);
		mefocusstartiv = (ImageView) findViewById(R.id.activity_minefriendlist_mefocusstartiv);
		mefocusstartad = (AnimationDrawable) mefocusstartiv.getDrawable();
		mefocustv = (TextView) findViewById(R.id.activity_minefriendlist_mefocustv);
		mefocustv.setOnClickListener(this);

		// Only the first panel loads at start; the second loads when its header is clicked.
		requestFocusMeObject();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_minefriendlist_back:
			finish();
			// 0 means no enter animation for the screen being revealed, while this one leaves with
			// activity_right_open.
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_minefriendlist_focusmetv:
			toast.showToast("已切换到关注我的列表");
			focusmelayout.setVisibility(View.VISIBLE);
			mefocuslayout.setVisibility(View.GONE);
			focusmetv.setBackgroundResource(R.drawable.left_p);
			mefocustv.setBackgroundResource(R.drawable.right_d);
			focusmetv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			mefocustv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			// Each switch fetches the list again rather than reusing the rows from the previous
			// load.
			requestFocusMeObject();
			break;
		case R.id.activity_minefriendlist_mefocustv:
			toast.showToast("已切换到我关注的列表");
			mefocuslayout.setVisibility(View.VISIBLE);
			focusmelayout.setVisibility(View.GONE);
			mefocustv.setBackgroundResource(R.drawable.right_p);
			focusmetv.setBackgroundResource(R.drawable.left_d);
			mefocustv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			focusmetv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));
			requestMeFocusObject();
			break;
		default:
			break;
		}
	}

	// 关注我的列表
	@SuppressWarnings("static-access")
	private void requestFocusMeObject() {
		// Hides the list and the text and shows the spinner, so only the loading state is visible
		// until onFinished replaces it.
		focusmelayout.setVisibility(View.VISIBLE);
		mefocuslayout.setVisibility(View.GONE);
		focusmelistview.setVisibility(View.GONE);
		focusmenodatetv.setVisibility(View.GONE);
		focusmestartiv.setVisibility(View.VISIBLE);
		// Stopping first makes start replay from the first frame, since AnimationDrawable.start
		// has no effect while the animation is already running.
		if (focusmestartad.isRunning()) {
			focusmestartad.stop();
			focusmestartad.start();
		} else {
			focusmestartad.start();
		}
		// The thread only builds the request and starts the get; the outcome arrives through the
		// callback below.
		new Thread() {
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUspace/friends.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				// self=0 selects this panel's list; requestMeFocusObject sends 1 to the same URL.
				params.addQueryStringParameter("self", "0");
				// clear the state left by a previous request
				hasError1 = false;
				lresult1 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					// Sets neither field, so after a cancel lresult1 stays null and onFinished
					// shows the failure text.
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Besides onError, a null result covers a cancelled request and a success
						// that delivered no body.
						if (hasError1 || lresult1 == null) {
							focusmelayout.setVisibility(View.VISIBLE);
							mefocuslayout.setVisibility(View.GONE);
							focusmenodatetv.setVisibility(View.VISIBLE);
							focusmelistview.setVisibility(View.GONE);
							focusmestartiv.setVisibility(View.GONE);
							focusmenodatetv.setText(StringUtils
									.getFailureString());
						} else {
							parseFocusMeJson(lresult1);
						}
					}
				});
			};
		}.start();
	}

	@SuppressWarnings("static-access")
	private void parseFocusMeJson(String content) {
		// Removing the list's own contents empties it, so a reload replaces the rows instead of
		// appending to the previous ones.
		focusmelist.removeAll(focusmelist);
		boolean error = false;
		// If the content cannot be parsed, or "error" or a row field is missing, error is set to
		// true and the error text is shown.
		try {
			JSONObject object = new JSONObject(content);
			// Example: {"error":false,"main":[]} leaves the list empty and shows the empty-list
			// text, while {"error":true} skips the array and shows the error text.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");

				for (int i = 0; i < array.length(); i++) {
					// Server keys map to Message fields: mid to id, pspace to context, mark to
					// ismark and avatar to img.
					JSONObject ob = (JSONObject) array.opt(i);
					Message msg = new Message();
					msg.setId(ob.getString("mid"));
					msg.setNick_name(ob.getString("nick_name"));
					msg.setContext(ob.getString("pspace"));
					msg.setIsmark(ob.getString("mark"));
					msg.setImg(ob.getString("avatar"));
					// If a later row lacks a field, the rows already added stay in the list, but
					// the error branch hides the list view.
					focusmelist.add(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		if (!error) {
			if (focusmelist.size() > 0) {
				focusmelayout.setVisibility(View.VISIBLE);
				mefocuslayout.setVisibility(View.GONE);
				focusmelistview.setVisibility(View.VISIBLE);
				focusmenodatetv.setVisibility(View.GONE);
				focusmestartiv.setVisibility(View.GONE);
				// A new adapter is built on every successful load, bound to the refilled list.
				focusmeadapter = new FocusMeAdapter(this, this, focusmelist);
				focusmelistview.setAdapter(focusmeadapter);
			} else {
				focusmelayout.setVisibility(View.VISIBLE);
				mefocuslayout.setVisibility(View.GONE);
				focusmenodatetv.setVisibility(View.VISIBLE);
				focusmelistview.setVisibility(View.GONE);
				focusmestartiv.setVisibility(View.GONE);
				focusmenodatetv.setText("关注我的列表暂无空");
			}
		} else {
			focusmelayout.setVisibility(View.VISIBLE);
			mefocuslayout.setVisibility(View.GONE);
			focusmenodatetv.setVisibility(View.VISIBLE);
			focusmelistview.setVisibility(View.GONE);
			focusmestartiv.setVisibility(View.GONE);
			// getErrorString marks a reply that was received but rejected or unreadable, whereas
			// onFinished uses getFailureString when no usable reply came back.
			focusmenodatetv.setText(StringUtils.getErrorString());
		}
	}

	// 我关注的列表
	@SuppressWarnings("static-access")
	private void requestMeFocusObject() {
		// Mirrors requestFocusMeObject for the second panel, using the hasError2/lresult2 pair and
		// self=1.
		mefocuslayout.setVisibility(View.VISIBLE);
		focusmelayout.setVisibility(View.GONE);
		mefocuslistview.setVisibility(View.GONE);
		mefocusnodatetv.setVisibility(View.GONE);
		mefocusstartiv.setVisibility(View.VISIBLE);
		if (mefocusstartad.isRunning()) {
			mefocusstartad.stop();
			mefocusstartad.start();
		} else {
			mefocusstartad.start();
		}
		new Thread() {
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUspace/friends.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("self", "1");
				// clear the state left by a previous request
				hasError2 = false;
				lresult2 = null;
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
						// A null result here also covers a cancelled request, because onCancelled
						// sets neither field.
						if (hasError2 || lresult2 == null) {
							mefocuslayout.setVisibility(View.VISIBLE);
							focusmelayout.setVisibility(View.GONE);
							mefocusnodatetv.setVisibility(View.VISIBLE);
							mefocuslistview.setVisibility(View.GONE);
							mefocusstartiv.setVisibility(View.GONE);
							mefocusnodatetv.setText(StringUtils
									.getFailureString());
						} else {
							parseMeFocusJson(lresult2);
						}
					}
				});
			};
		}.start();
	}

	@SuppressWarnings("static-access")
	private void parseMeFocusJson(String content) {
		// Empties the second panel's rows before refilling, as in parseFocusMeJson.
		mefocuslist.removeAll(mefocuslist);
		boolean error = false;
		// If the content cannot be parsed, or "error" or a row field is missing, error is set to
		// true and the error text is shown.
		try {
			JSONObject object = new JSONObject(content);
			// A missing or non-boolean "error" key throws here and is treated as a bad reply.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");

				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Message msg = new Message();
					msg.setId(ob.getString("mid"));
					msg.setNick_name(ob.getString("nick_name"));
					msg.setContext(ob.getString("pspace"));
					msg.setIsmark(ob.getString("mark"));
					msg.setImg(ob.getString("avatar"));
					mefocuslist.add(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		if (!error) {
			if (mefocuslist.size() > 0) {
				mefocuslayout.setVisibility(View.VISIBLE);
				focusmelayout.setVisibility(View.GONE);
				mefocuslistview.setVisibility(View.VISIBLE);
				mefocusnodatetv.setVisibility(View.GONE);
				mefocusstartiv.setVisibility(View.GONE);
				// The second panel's adapter is rebuilt on each load, just as the first panel's
				// is.
				mefocusadapter = new MeFocusAdapter(this, this, mefocuslist);
				mefocuslistview.setAdapter(mefocusadapter);
			} else {
				mefocuslayout.setVisibility(View.VISIBLE);
				focusmelayout.setVisibility(View.GONE);
				mefocusnodatetv.setVisibility(View.VISIBLE);
				mefocuslistview.setVisibility(View.GONE);
				mefocusstartiv.setVisibility(View.GONE);
				mefocusnodatetv.setText("我关注的列表暂无空");
			}
		} else {
			mefocuslayout.setVisibility(View.VISIBLE);
			focusmelayout.setVisibility(View.GONE);
			mefocusnodatetv.setVisibility(View.VISIBLE);
			mefocuslistview.setVisibility(View.GONE);
			mefocusstartiv.setVisibility(View.GONE);
			mefocusnodatetv.setText(StringUtils.getErrorString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The hardware back key closes the screen with the same exit animation as the back arrow,
		// and returns false without passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track the time
		// spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any spinner still looping when the screen is destroyed, for example when it closes
		// before a request finishes.
		if (focusmestartad.isRunning()) {
			focusmestartad.stop();
		}
		if (mefocusstartad.isRunning()) {
			mefocusstartad.stop();
		}
	}
}
