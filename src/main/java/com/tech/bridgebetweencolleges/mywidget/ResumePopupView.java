/*
 * Shows a bottom popup that loads the user's resumes from the backend and applies for one job with
 * the resume the user taps. The constructor builds the view and starts requestResumes, whose body
 * goes to parseResumes; that fills list and the adapter in the same order, so a tapped position
 * indexes list directly. A tap calls requestApply with that resume's id unless an application is
 * already running, and parseApply shows the server's message and closes the popup on success. Each
 * request stores its outcome in its own hasError/lresult pair, which onFinished reads, and closing
 * the popup sets the activity window's alpha back to 1.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Resume;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请职位时从底部弹出：列出用户的简历，点一份简历即用它申请该职位。
 * 关闭时把调用方调暗的窗口恢复为不透明。
 */
public class ResumePopupView extends PopupWindow {

	/**
	 * Used to inflate the layout, build the adapter, show toasts and restore the window alpha when
	 * the popup closes.
	 */
	private Activity activity;

	/* 职位id */
	private String jobid;

	/* 公司id */
	private String companyid;

	/**
	 * Made visible in parseResumes only when at least one resume arrives.
	 */
	private ListView listview;
	/**
	 * Status line: failure or error text, or a prompt once parsing ends.
	 */
	private TextView showtv;

	/**
	 * Same order as the adapter's names, so a list position maps to the tapped row; cleared at the
	 * start of every parse.
	 */
	private List<Resume> list = new ArrayList<Resume>();

	/* 正在申请，防止重复提交 */
	private boolean applying = false;

	/* 请求标识 */
	private boolean hasError = false, hasError2 = false;

	/* 获取字符 */
	private String lresult = null, lresult2 = null;

	/**
	 * The resume request starts at the end of construction, so the list fills in while the popup
	 * is already showing.
	 */
	public ResumePopupView(Activity activity, String jobid, String companyid) {
		super(activity);
		this.activity = activity;
		this.jobid = jobid;
		this.companyid = companyid;
		View view = LayoutInflater.from(activity).inflate(R.layout.resumepopupview, null);
		listview = (ListView) view.findViewById(R.id.resumepopupview_listview);
		showtv = (TextView) view.findViewById(R.id.resumepopupview_showtv);
		view.findViewById(R.id.resumepopupview_canceltv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// applying stays true from requestApply until that request's onFinished, so extra
				// taps meanwhile send no second application.
				if (!applying) {
					requestApply(list.get(position).getId());
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable, with the background set below, lets the back key and
		// taps outside the popup close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setAnimationStyle(R.style.AnimBottom);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including Cancel, a tap outside and a successful
				// application.
				WindowManager.LayoutParams lp = ResumePopupView.this.activity.getWindow().getAttributes();
				lp.alpha = 1f;
				ResumePopupView.this.activity.getWindow().setAttributes(lp);
			}
		});
		requestResumes();
	}

	/**
	 * 请求用户的简历列表
	 */
	public void requestResumes() {
		new Thread() {
			public void run() {
				// Reset before each request so a result or error left from an earlier call is not
				// reused.
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URL + "NewVerUresume/exhibitResumes.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						// onFinished follows both success and error; the body is parsed only when
						// onSuccess stored one and onError did not fire.
						if (!hasError && lresult != null) {
							parseResumes(lresult);
						} else {
							showtv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析简历列表：{"error", "main": [{"id","resume_name"}]}
	 */
	public void parseResumes(String content) {
		// Cleared first so calling requestResumes again does not add duplicate rows.
		list.clear();
		try {
			JSONObject o = new JSONObject(content);
			// With error true the list stays empty and the ListView is left as it is.
			if (o.getBoolean("error")) {
				showtv.setText(StringUtils.getErrorString());
				return;
			}
			JSONArray array = o.getJSONArray("main");
			for (int i = 0; i < array.length(); i++) {
				JSONObject ob = array.getJSONObject(i);
				Resume r = new Resume();
				// A missing id or resume_name throws, and the catch returns before any adapter is
				// set, even if earlier rows were already added.
				r.setId(ob.getString("id"));
				r.setResume_name(ob.getString("resume_name"));
				list.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showtv.setText(StringUtils.getErrorString());
			return;
		}
		// For example two resumes produce two names; the adapter shows them and the prompt asks
		// the user to pick one.
		if (list.size() > 0) {
			List<String> names = new ArrayList<String>();
			for (Resume r : list) {
				names.add(r.getResume_name());
			}
			listview.setAdapter(new ArrayAdapter<String>(activity, R.layout.resumepopupview_listviewitem,
					R.id.resumepopupview_listviewitem_nametv, names));
			listview.setVisibility(View.VISIBLE);
			showtv.setText("请选择要投递的简历");
		} else {
			showtv.setText("您还没有创建简历");
		}
	}

	/**
	 * 用选中的简历申请职位
	 */
	public void requestApply(final String rid) {
		// Set on the tapping thread before the request thread starts, so a second tap in between
		// is already blocked.
		applying = true;
		new Thread() {
			public void run() {
				hasError2 = false;
				lresult2 = null;
				String url = Bridge_URL.BASE_URL + "NewVerUjob/applyJob.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				// pid is the job, cid the company and rid the chosen resume; uid identifies the
				// user as in the list request.
				params.addQueryStringParameter("pid", jobid);
				params.addQueryStringParameter("cid", companyid);
				params.addQueryStringParameter("rid", rid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						// Cleared before the result is handled, so after a failure the user can
						// tap a resume again.
						applying = false;
						if (!hasError2 && lresult2 != null) {
							parseApply(lresult2);
						} else {
							Toast.makeText(activity, StringUtils.getFailureString(), Toast.LENGTH_SHORT).show();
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
	 * 解析申请结果：{"error", "main": 提示}；成功后关闭
	 */
	public void parseApply(String content) {
		try {
			JSONObject o = new JSONObject(content);
			boolean error = o.getBoolean("error");
			// Shows the server's main text when present, otherwise a default chosen by the error
			// flag.
			Toast.makeText(activity, o.optString("main", error ? "申请失败" : "申请成功"), Toast.LENGTH_SHORT).show();
			if (!error) {
				// Only success closes the popup; on failure it stays open so another resume can be
				// chosen.
				dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(activity, StringUtils.getErrorString(), Toast.LENGTH_SHORT).show();
		}
	}
}
