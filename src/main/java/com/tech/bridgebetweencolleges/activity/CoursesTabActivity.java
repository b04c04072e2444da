/*
 * Course home screen embedded in a parent activity; screen transitions are therefore applied
 * through getParent(). The search field, three course-kind buttons and a grid of categories each
 * open another screen. Every onResume re-fetches the categories from assortFilter.json. The
 * request callbacks store the body or an error flag in shared fields, and onFinished passes the
 * body to parseClasssObject. That method fills the adapter list and switches between the grid and
 * a status text. The status text also works as a retry button while it shows the failure message.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.AllCourse;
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
 * 课程界面：MainTabActivity的“CourseTab”子界面（过渡动画通过getParent()）
 * 搜索栏 -> CourseFindActivity；课程类型、课程分类 -> CourseActivity
 */
public class CoursesTabActivity extends Activity implements View.OnClickListener {
	public ToastUtils toast;
	private TextView searchtv;
	// 课程类型 video train live
	private TextView videotv, traintv, livetv;
	// 课程分类（分类id即CourseActivity的type）
	private TextView noclassstv;
	private GridView classsgridview;
	private ClasssAdapter classsadapter;

	/**
	 * Shared by the request callbacks: onSuccess stores the body, onError sets the flag, and
	 * onFinished reads both. requestClasssObject resets them before each request so an earlier
	 * response cannot be mistaken for the current one.
	 */
	private boolean hasError = false;
	private String lresult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursestab);
		toast = new ToastUtils(this);
		searchtv = (TextView) findViewById(R.id.activity_coursestab_searchtv);
		videotv = (TextView) findViewById(R.id.activity_coursestab_videotv);
		traintv = (TextView) findViewById(R.id.activity_coursestab_traintv);
		livetv = (TextView) findViewById(R.id.activity_coursestab_livetv);
		noclassstv = (TextView) findViewById(R.id.activity_coursestab_classs_notv);
		searchtv.setOnClickListener(this);
		videotv.setOnClickListener(this);
		traintv.setOnClickListener(this);
		livetv.setOnClickListener(this);
		noclassstv.setOnClickListener(this);

		classsgridview = (GridView) findViewById(R.id.activity_coursestab_classs_gridview);
		classsadapter = new ClasssAdapter(this);
		classsgridview.setAdapter(classsadapter);
		classsgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the grid position, which indexes the same list that getCount and getItem
				// read.
				AllCourse ac = classsadapter.list.get(arg2);
				Intent intent = new Intent(CoursesTabActivity.this, CourseActivity.class);
				// “全部”（id为-1）不带分类id
				if (!"-1".equals(ac.getId())) {
					intent.putExtra("type", ac.getId());
				}
				intent.putExtra("values", ac.getGroup_name());
				startActivity(intent);
				// This needs a parent activity: getParent() returns null when the screen is not
				// embedded, and the call would then throw.
				getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_coursestab_searchtv:
			// 打开搜索课程
			Intent findintent = new Intent(this, CourseFindActivity.class);
			startActivity(findintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_coursestab_videotv:
			openCourseKind("video");
			break;
		case R.id.activity_coursestab_traintv:
			openCourseKind("train");
			break;
		case R.id.activity_coursestab_livetv:
			openCourseKind("live");
			break;
		case R.id.activity_coursestab_classs_notv:
			// 只有请求失败的文字可点击重新请求
			if (StringUtils.getFailure2String().equals(noclassstv.getText().toString())) {
				requestClasssObject();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：按课程类型打开课程列表
	 */
	public void openCourseKind(String tv) {
		Intent intent = new Intent(this, CourseActivity.class);
		intent.putExtra("tv", tv);
		startActivity(intent);
		getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 功能：连接服务器获取课程分类（CourseActivity分类菜单的同一组分类）
	 */
	public void requestClasssObject() {
		// The loading text and hidden grid stay until onFinished replaces them with the grid, the
		// empty text or the failure text.
		noclassstv.setVisibility(View.VISIBLE);
		noclassstv.setText("课程分类数据加载中...");
		classsgridview.setVisibility(View.GONE);
		hasError = false;
		lresult = null;
		new Thread() {
			@Override
			public void run() {
				String urlsss = Bridge_URL.BASE_URL + "NewVerCourse/assortFilter.json";
				RequestParams params = new RequestParams(urlsss);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Parses only when no error was reported and a body arrived. A cancelled
						// request leaves lresult null and so also ends with the failure text.
						if (!hasError && lresult != null) {
							parseClasssObject(lresult);
						} else {
							noclassstv.setVisibility(View.VISIBLE);
							noclassstv.setText(StringUtils.getFailure2String());
							classsgridview.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 功能：解析课程分类数据
	 */
	public void parseClasssObject(String context) {
		// removeAll with the list itself as argument empties it, so old categories are dropped
		// even if parsing then fails.
		classsadapter.list.removeAll(classsadapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// A response with "error" true skips the array and leads to the error text. A missing
			// "error", "gtype", "id" or "group_name" key throws JSONException and is treated the
			// same way.
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("gtype");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					AllCourse ac = new AllCourse();
					ac.setId(ob.getString("id"));
					ac.setGroup_name(ob.getString("group_name"));
					classsadapter.list.add(ac);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		// Three outcomes: at least one category shows the grid; a clean but empty result such as
		// {"error":false,"gtype":[]} shows "课程分类数据暂为空"; any error shows the error string.
		if (!error) {
			if (classsadapter.list.size() > 0) {
				classsgridview.setVisibility(View.VISIBLE);
				noclassstv.setVisibility(View.GONE);
				classsadapter.notifyDataSetChanged();
			} else {
				noclassstv.setVisibility(View.VISIBLE);
				noclassstv.setText("课程分类数据暂为空");
				classsgridview.setVisibility(View.GONE);
			}
		} else {
			noclassstv.setVisibility(View.VISIBLE);
			noclassstv.setText(StringUtils.getErrorString());
			classsgridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Backs the grid with a list that parseClasssObject fills directly before calling
	 * notifyDataSetChanged. getItemId returns the position itself.
	 */
	private class ClasssAdapter extends BaseAdapter {
		private Context context;
		private List<AllCourse> list;

		public ClasssAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<AllCourse>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses a recycled cell when arg1 is non-null; otherwise it inflates one and stores a
			// ViewHolder as its tag, so findViewById runs once per cell.
			ViewHolder vh = null;
			if (arg1 == null) {
				arg1 = View.inflate(context, R.layout.coursestab_classslistview_item, null);
				vh = new ViewHolder();
				vh.titeltvs = (TextView) arg1.findViewById(R.id.coursestab_classslistview_item_titletv);
				vh.piciv = (ImageView) arg1.findViewById(R.id.coursestab_classslistview_item_piciv);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			vh.titeltvs.setText(list.get(arg0).getGroup_name());
			// 分类数据没有图标
			vh.piciv.setVisibility(View.GONE);
			return arg1;
		}
	}

	/**
	 * Cached child views of one grid cell, kept in the cell's tag.
	 */
	public static class ViewHolder {
		private TextView titeltvs;
		private ImageView piciv;
	}

	// 监听返回键：子界面不自行关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		// 每次回到本界面刷新分类
		requestClasssObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
