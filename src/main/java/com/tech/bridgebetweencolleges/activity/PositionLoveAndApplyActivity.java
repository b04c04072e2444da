/*
 * Shows a student's two job lists, favourited jobs and applied-for jobs, in one screen with two
 * tabs whose layouts are swapped so only one is visible at a time. Each list is fetched by a
 * thread that issues an xUtils GET with the user key as "uid". The callbacks store the body or an
 * error flag in fields, and onFinished either parses the JSON or shows the failure text. Parsing
 * empties the list, fills it with Job objects and sorts them with ComparatorJob. It then hides the
 * loading animation and shows the list, an empty-list message or the error text. Favourites load
 * once from initView; the applied list reloads each time its tab is tapped.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.ApplyPositionAdapter;
import com.tech.bridgebetweencolleges.adapter.LovePositionAdapter;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ComparatorJob;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 某同学的收藏和申请职位列表
 * 
 */
public class PositionLoveAndApplyActivity extends Activity implements View.OnClickListener {

	private ImageView backiv;
	private TextView lovepositiontv, applypositiontv;
	private ToastUtils toast;

	private RelativeLayout lovepositionlayout, applypositionlayout;
	private CustomListView lovepositionlistview, applypositionlistview;
	/**
	 * Index into lovepositionlist of the favourite row last tapped. Its start value is -1, which
	 * onDestroy restores. Being public and static, it is shared by every instance of this screen
	 * and can be read from other classes.
	 */
	public static int lovepositionposition = -1;
	private List<Job> lovepositionlist, applypositionlist;
	private LovePositionAdapter lovepositionadapter;
	private ApplyPositionAdapter applypositionadapter;
	/**
	 * The images that show the loading animation while a request is pending, with a placeholder
	 * text view for each list that shows the empty or error message.
	 */
	private ImageView lovepositionstartiv, applypositionstartiv;
	private TextView lovepositionbodatetv, applypositionbodatetv;

	private String key;
	/**
	 * Frame animations taken from the loading images in initView. The cast needs each image's
	 * drawable in the layout to be an AnimationDrawable, or initView throws ClassCastException.
	 */
	private AnimationDrawable lovepositionstartad, applypositionstartad;

	/**
	 * Per-list request state: the 1 fields serve favourites and the 2 fields serve applied jobs.
	 * The callbacks write them and onFinished reads them.
	 */
	private boolean hasError1 = false, hasError2 = false;
	private String lresult1 = null, lresult2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positionloveandapply);

		// Must come before the listener setup below, because initView is what assigns both list
		// views.
		initView();

		// 取消我的收藏职位
		lovepositionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// ListView positions here start one above list indices, so tapping position 3
				// stores index 2. The adapter is then told to redraw so the new index takes
				// effect.
				lovepositionposition = arg2 - 1;
				lovepositionadapter.notifyDataSetChanged();
			}
		});

		/**
		 * 点击listview的item获取数据携带职位id跳转至职位详情页面
		 */
		applypositionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PositionLoveAndApplyActivity.this,
						PositiondetailedActivity.class);
				// Uses the same one-row offset: position 1 opens the first job. The job's id is
				// passed as the "jobid" extra.
				intent.putExtra("jobid", applypositionlist.get(arg2 - 1).getId());
				startActivity(intent);
				PositionLoveAndApplyActivity.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	/****************************************** 初始化控件 ******************************************/
	public void initView() {

		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_positionloveandapply_backiv);
		lovepositiontv = (TextView) findViewById(R.id.activity_positionloveandapply_lovepositiontv);
		applypositiontv = (TextView) findViewById(R.id.activity_positionloveandapply_applypositiontv);

		backiv.setOnClickListener(this);
		lovepositiontv.setOnClickListener(this);
		applypositiontv.setOnClickListener(this);

		lovepositionlayout = (RelativeLayout) findViewById(R.id.activity_positionloveandapply_lovepositionlayout);
		lovepositionlistview = (CustomListView) findViewById(R.id.activity_positionloveandapply_lovelistview);
		lovepositionlist = new ArrayList<Job>();

		lovepositionstartiv = (ImageView) findViewById(R.id.activity_positionloveandapply_lovestartiv);
		// getDrawable returns the image's own drawable, so starting and stopping it animates the
		// visible image.
		lovepositionstartad = (AnimationDrawable) lovepositionstartiv
				.getDrawable();
		lovepositionbodatetv = (TextView) findViewById(R.id.activity_positionloveandapply_lovenodatetv);

		applypositionlayout = (RelativeLayout) findViewById(R.id.activity_positionloveandapply_applypositionlayout);
		applypositionlistview = (CustomListView) findViewById(R.id.activity_positionloveandapply_applylistview);
		applypositionlist = new ArrayList<Job>();

		applypositionstartiv = (ImageView) findViewById(R.id.activity_positionloveandapply_applystartiv);
		applypositionstartad = (AnimationDrawable) applypositionstartiv
				.getDrawable();
		applypositionbodatetv = (TextView) findViewById(R.id.activity_positionloveandapply_applynodatetv);

		// 请求我的收藏职位网络接口代码
		requestLovePositionObject();
	}

	/****************************************** 按钮的点击事件 ******************************************/
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_positionloveandapply_backiv: // 点击返回本页面上一个页面
			finish();
			// Enter animation 0 for the screen being returned to, and activity_right_open for this
			// one as it leaves.
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_positionloveandapply_lovepositiontv: // 点击切换到我的收藏职位
			// Switching to favourites only changes visibility and styling; it does not refetch, so
			// the tab shows whatever the last load left there.
			toast.showToast("已切换到职位收藏列表");

			// 设置我的收藏职位页面显示，申请职位页面隐藏
			lovepositionlayout.setVisibility(View.VISIBLE);
			applypositionlayout.setVisibility(View.GONE);

			// 设置我的收藏职位按钮的背景图片
			lovepositiontv.setBackgroundResource(R.drawable.left_p);
			applypositiontv.setBackgroundResource(R.drawable.right_d);

			// 设置我的收藏职位按钮的字体颜色
			lovepositiontv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			applypositiontv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));

			break;
		case R.id.activity_positionloveandapply_applypositiontv: // 点击切换到申请职位

			// Unlike the favourites tab, this tab starts a fresh request on every tap.
			toast.showToast("已切换到职位申请列表");

			// 设置申请职位页面显示，收藏职位页面隐藏
			applypositionlayout.setVisibility(View.VISIBLE);
			lovepositionlayout.setVisibility(View.GONE);

			// 设置申请职位按钮的背景图片
			applypositiontv.setBackgroundResource(R.drawable.right_p);
			lovepositiontv.setBackgroundResource(R.drawable.left_d);

			// 设置申请职位按钮的字体颜色
			applypositiontv.setTextColor(getResources().getColor(
					R.color.allcourse_listview_d));
			lovepositiontv.setTextColor(getResources().getColor(
					R.color.NoopsycheAdapter_d));

			// 请求申请职位网络接口代码
			requestApplyPositionObject();
			break;
		}
	}

	/**
	 * 请求我的收藏职位网络接口代码
	 */
	public void requestLovePositionObject() {

		// 设置我的收藏职位页面显示，申请职位页面隐藏
		lovepositionlayout.setVisibility(View.VISIBLE);
		applypositionlayout.setVisibility(View.GONE);

		lovepositionbodatetv.setVisibility(View.GONE);
		lovepositionlistview.setVisibility(View.GONE);

		lovepositionstartiv.setVisibility(View.VISIBLE);
		// AnimationDrawable.start does nothing while the animation is running, so it is stopped
		// first to make start take effect.
		if (lovepositionstartad.isRunning()) {
			lovepositionstartad.stop();
			lovepositionstartad.start();
		} else {
			lovepositionstartad.start();
		}

		Thread thread = new Thread() {
			public void run() {
				// The key is read when the thread runs, not when the request method is called.
				key = BridgeApplication.getKey();
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerUjob/listJobs.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("uid", key);
				// The get call is asynchronous, so the thread only issues the request and returns;
				// results come through the callback.
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						// Only stores the body; onFinished, which runs after success or error,
						// decides what to show.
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
						// Parses only when no error was reported and a body was stored; otherwise
						// it shows the failure string in place of the list.
						if (!hasError1 && lresult1 != null) {

							parseLovePositionJson(lresult1); // 解析我的收藏职位json数据
						} else {
							lovepositionlayout.setVisibility(View.VISIBLE);
							applypositionlayout.setVisibility(View.GONE);

							lovepositionstartiv.setVisibility(View.GONE);
							lovepositionlistview.setVisibility(View.GONE);

							lovepositionbodatetv.setVisibility(View.VISIBLE);
							lovepositionbodatetv
									.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		};

		thread.start();
	}

	/**
	 * 解析我的收藏职位json并加载至ListView上面代码
	 * 
	 * @param context
	 *            服务器返回的数据
	 */
	public void parseLovePositionJson(String context) {
		// Empties the list so that a reload does not append to the entries from the previous load.
		lovepositionlist.removeAll(lovepositionlist);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// A server-side "error" of true skips parsing and shows the error text. A missing key
			// or a non-JSON body throws JSONException, which ends up in the same branch.
			error = object.getBoolean("error");
			if (!error) {
				// getString throws when any of the ten keys is absent, so one incomplete entry
				// makes the whole response count as an error. A numeric value is returned as its
				// string form.
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));
					j.setPosition_name(ob.getString("position_name"));
					j.setCompany_name(ob.getString("company_name"));
					j.setArea(ob.getString("area_id"));
					j.setCompant_logo(ob.getString("logo"));
					j.setExperience_require(ob.getString("experience"));
					j.setJob_type(ob.getString("position_type"));
					j.setAdd_time(ob.getString("c_time"));
					j.setSlary(ob.getString("salary"));
					j.setCompany_name_key(ob.getString("member_id"));
					lovepositionlist.add(j);

					ComparatorJob comparator = new ComparatorJob();
					// Sorting after each add leaves the list in ComparatorJob order once the loop
					// ends.
					Collections.sort(lovepositionlist, comparator); // 根据时间对集合内数据进行排序
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}

		// Three outcomes: a non-empty list is shown, an empty list shows a fixed message, and a
		// parse or server error shows the error string.
		if (error == false) {
			if (lovepositionlist.size() > 0) {
				lovepositionlayout.setVisibility(View.VISIBLE);
				applypositionlayout.setVisibility(View.GONE);

				lovepositionstartiv.setVisibility(View.GONE);
				lovepositionbodatetv.setVisibility(View.GONE);
				lovepositionlistview.setVisibility(View.VISIBLE);

				// A new adapter is built on every successful load and bound to the list view,
				// replacing any earlier one.
				lovepositionadapter = new LovePositionAdapter(this, this,
						lovepositionlist);
				lovepositionlistview.setAdapter(lovepositionadapter);
			} else {
				lovepositionlayout.setVisibility(View.VISIBLE);
				applypositionlayout.setVisibility(View.GONE);

				lovepositionstartiv.setVisibility(View.GONE);
				lovepositionlistview.setVisibility(View.GONE);

				lovepositionbodatetv.setVisibility(View.VISIBLE);
				lovepositionbodatetv.setText("您还未收藏过任何职位");
			}
		} else {
			lovepositionlayout.setVisibility(View.VISIBLE);
			applypositionlayout.setVisibility(View.GONE);

			lovepositionstartiv.setVisibility(View.GONE);
			lovepositionlistview.setVisibility(View.GONE);

			lovepositionbodatetv.setVisibility(View.VISIBLE);
			lovepositionbodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 请求申请职位网络接口代码
	 */
	public void requestApplyPositionObject() {

		// 设置申请职位页面显示，收藏职位页面隐藏
		applypositionlayout.setVisibility(View.VISIBLE);
		lovepositionlayout.setVisibility(View.GONE);

		applypositionbodatetv.setVisibility(View.GONE);
		applypositionlistview.setVisibility(View.GONE);

		applypositionstartiv.setVisibility(View.VISIBLE);
		if (applypositionstartad.isRunning()) {
			applypositionstartad.stop();
			applypositionstartad.start();
		} else {
			applypositionstartad.start();
		}

		// 每次请求前清除上一次请求的错误标记
		hasError2 = false;

		Thread thread = new Thread() {
			public void run() {
				key = BridgeApplication.getKey();
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerUjob/listApplies.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("uid", key);
				// Follows the same flow as the favourites request, using the applies endpoint and
				// the second pair of state fields.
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
						// Parses only when no error was reported and a body was stored; otherwise
						// it shows the failure string.
						if (!hasError2 && lresult2 != null) {

							parseApplyPositionJson(lresult2); // 解析申请职位json数据
						} else {
							applypositionlayout.setVisibility(View.VISIBLE);
							lovepositionlayout.setVisibility(View.GONE);

							applypositionlistview.setVisibility(View.GONE);
							applypositionstartiv.setVisibility(View.GONE);

							applypositionbodatetv.setVisibility(View.VISIBLE);
							applypositionbodatetv
									.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		};

		thread.start();
	}

	/**
	 * 解析申请职位json并加载至ListView上面代码
	 * 
	 * @param context
	 *            服务器返回的数据
	 */
	public void parseApplyPositionJson(String context) {
		// Clears entries from the previous tap before refilling.
		applypositionlist.removeAll(applypositionlist);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Job j = new Job();
					j.setId(ob.getString("id"));
					j.setPosition_name(ob.getString("position_name"));
					j.setCompany_name(ob.getString("company_name"));
					j.setArea(ob.getString("area_id"));
					j.setCompant_logo(ob.getString("logo"));
					j.setExperience_require(ob.getString("experience"));
					j.setJob_type(ob.getString("position_type"));
					j.setAdd_time(ob.getString("c_time"));
					j.setSlary(ob.getString("salary"));
					j.setCompany_name_key(ob.getString("member_id"));
					// Applied entries also read "status", so an entry missing it fails the whole
					// response like any other missing key.
					j.setStatuss(ob.getString("status"));
					applypositionlist.add(j);

					ComparatorJob comparator = new ComparatorJob();
					Collections.sort(applypositionlist, comparator); // 根据时间对集合内数据进行排序
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}

		if (error == false) {
			if (applypositionlist.size() > 0) {
				applypositionlayout.setVisibility(View.VISIBLE);
				lovepositionlayout.setVisibility(View.GONE);

				applypositionstartiv.setVisibility(View.GONE);
				applypositionbodatetv.setVisibility(View.GONE);
				applypositionlistview.setVisibility(View.VISIBLE);

				// Rebinding a new adapter on each tap shows the freshly fetched list.
				applypositionadapter = new ApplyPositionAdapter(this,
						applypositionlist);
				applypositionlistview.setAdapter(applypositionadapter);
			} else {
				applypositionlayout.setVisibility(View.VISIBLE);
				lovepositionlayout.setVisibility(View.GONE);

				applypositionstartiv.setVisibility(View.GONE);
				applypositionlistview.setVisibility(View.GONE);

				applypositionbodatetv.setVisibility(View.VISIBLE);
				// Shown when the server reports no error but returns no entries.
				applypositionbodatetv.setText("您还未申请过任何职位");
			}
		} else {
			applypositionlayout.setVisibility(View.VISIBLE);
			lovepositionlayout.setVisibility(View.GONE);

			applypositionstartiv.setVisibility(View.GONE);
			applypositionlistview.setVisibility(View.GONE);

			applypositionbodatetv.setVisibility(View.VISIBLE);
			applypositionbodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 实体按键点击事件 功能：点击返回键跳转至上一页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back icon, using the same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(0, R.anim.activity_right_open);

			// Returning false without calling super skips the default back handling, since finish
			// has already been called.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重写父类Activity的onDestroy方法 功能：A:将取消收藏标记赋初值。 B:将动画停止
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the shared index to its start value.
		lovepositionposition = -1;

		// Stops any animation still running, for example when the screen is closed before a
		// request finishes.
		if (lovepositionstartad.isRunning()) {
			lovepositionstartad.stop();
		}
		if (applypositionstartad.isRunning()) {
			applypositionstartad.stop();
		}
	}
	
	/**
	 * ##umeng
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
