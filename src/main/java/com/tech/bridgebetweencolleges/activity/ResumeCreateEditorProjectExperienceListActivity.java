/*
 * Lists the project-experience entries of one resume, reloading them from the server on each
 * resume and opening the editor screen either blank (add button) or prefilled (a row's edit icon).
 * requestObject shows the loading animation and starts an xUtils GET from a new thread. Its
 * callbacks record the body or an error in fields, and onFinished hands a good body to parseJson.
 * parseJson refills the shared list and shows exactly one of three views: the list, an empty-list
 * message, or error text. The resume id arrives in the launching intent's "rid" extra and is
 * passed on to the request and to every editor launch.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.ResumeCreate;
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

public class ResumeCreateEditorProjectExperienceListActivity extends Activity implements View.OnClickListener {
	private ProjectAdapter adapter;
	private ImageView backiv;// 返回按钮
	private ImageView saveiv;// 保存按钮
	private ImageView startiv;// 加载动画图片
	private TextView addtv;// 添加按钮
	public ToastUtils toast;// ToastUtils工具类
	private ListView listview;// 项目经验列表
	private TextView nodatetv;// 提示文本

	private String uid;// 当前用户id
	private String rid;// 当前简历id
	/**
	 * Created once in initView and reused by every request. parseJson empties it first, and each
	 * new adapter holds this same instance.
	 */
	private List<ResumeCreate> list;// 项目经验列表数据
	/**
	 * Reset at the start of each request and set only by onError. onFinished reads it together
	 * with lresult.
	 */
	private boolean hasError = false;
	/**
	 * Stays null unless onSuccess runs, so a null here at onFinished counts as a failed request.
	 */
	private String lresult = null;// 返回的项目经验的json值
	private AnimationDrawable start_ad;// 开始动画效果
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorprojectexperiencelist);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// The same rid is sent with the request and forwarded to the editor, both when adding and
		// when editing.
		rid = getIntent().getStringExtra("rid");
		toast=new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_saveiv);
		saveiv.setOnClickListener(this);
		addtv = (TextView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_addtv);
		addtv.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_listview);
		nodatetv = (TextView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_nodatetv);
		startiv=(ImageView) findViewById(R.id.activity_resumecreateeditorprojectexperiencelist_startiv);
		// The cast needs the layout to give startiv an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		start_ad=(AnimationDrawable) startiv.getDrawable();
		list = new ArrayList<ResumeCreate>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumecreateeditorprojectexperiencelist_back:// 返回按钮
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// Save behaves exactly like back: it only closes the screen and sends nothing from here.
		case R.id.activity_resumecreateeditorprojectexperiencelist_saveiv:// 保存按钮
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorprojectexperiencelist_addtv:// 添加按钮
			Intent intent = new Intent(this,
					ResumeCreateEditorProjectExperienceActivity.class);
			intent.putExtra("rid", rid);
			// An empty pid and blank fields, unlike a row's edit icon, which passes the entry's id
			// and stored fields.
			intent.putExtra("pid", "");
			intent.putExtra("projectproject", "");
			intent.putExtra("projectposition", "");
			intent.putExtra("projectcontent", "");
			intent.putExtra("projectlink", "");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}

	}
	/**
	 * 请求网络数据
	 */
	public void requestObject() {
		// 清除上一次请求的结果
		hasError = false;
		// Cleared so that a body left over from an earlier request is never parsed when this
		// request fails.
		lresult = null;
		startiv.setVisibility(View.VISIBLE);
    	listview.setVisibility(View.GONE);
    	nodatetv.setVisibility(View.GONE);
    	// Restarting a running animation makes it play again from its first frame instead of
    	// carrying on mid-cycle.
    	if (start_ad.isRunning()) {
    		start_ad.stop();
    		start_ad.start();
		}
    	else{
    		start_ad.start();
    	}
		// The thread only builds the parameters and starts the asynchronous xUtils GET. The
		// callbacks then fill hasError and lresult, and onFinished acts on them.
		new Thread() {
			public void run() {
				// The key is read at request time, so every reload uses the current value.
				uid=BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerUresume/project.json";
				RequestParams params = new RequestParams(urlss);
				// The request becomes BASE_URL + "NewVerUresume/project.json?uid=<uid>&rid=<rid>".
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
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
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						// onFinished follows both success and error. A body is parsed only when no
						// error was flagged; otherwise the failure text replaces the list.
						if (!hasError && lresult != null) {
							parseJson(lresult);
						} else {
							startiv.setVisibility(View.GONE);
					    	listview.setVisibility(View.GONE);
					    	nodatetv.setVisibility(View.VISIBLE);
					    	nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 解析json数据
	 * @param context  接收的json字符串
	 */
	public void parseJson(String context) {
		list.removeAll(list);
		JSONObject object;
		// This local shadows the field. It holds the server's "error" flag or a parse failure, not
		// the network result.
		boolean hasError = false;
		try {
			object = new JSONObject(context);
			// A missing or non-boolean "error" key throws JSONException, which the catch below
			// turns into the error view.
			hasError=object.getBoolean("error");
			if (!hasError) {
				JSONArray proarray=object.getJSONArray("main");
				for (int i = 0; i < proarray.length(); i++) {
					// Each element needs all seven keys. A missing key makes getString throw,
					// which stops the loop and shows the error text even though earlier entries
					// were already added.
					JSONObject proob=(JSONObject) proarray.opt(i);
					ResumeCreate rc=new ResumeCreate();
					rc.setId(proob.getString("id"));
					rc.setProjectcontent(proob.getString("project_desc"));
					rc.setProjectctime(proob.getString("start_time"));
					rc.setProjectetime(proob.getString("end_time"));
					rc.setProjectposition(proob.getString("project_position"));
					rc.setProjectproject(proob.getString("project_name"));
					rc.setProjectlink(proob.getString("project_link"));
					list.add(rc);
				}
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			hasError = true;
		}

		if (!hasError) {
			// Three outcomes: one or more entries show the list, zero entries show the empty
			// message, and a server or parse error shows the error string.
			if (list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter is built on every successful parse rather than notifying the old
				// one.
				adapter = new ProjectAdapter(
						ResumeCreateEditorProjectExperienceListActivity.this,
						list);
				listview.setAdapter(adapter);
			} else {
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("项目经验列表暂为空");
			}
		} else {
			startiv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 显示项目经验的适配器
	 *
	 */
	public class ProjectAdapter extends BaseAdapter {
		private Context context;
		private List<ResumeCreate> list;

		public ProjectAdapter(Context context, List<ResumeCreate> list) {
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
			// The row position doubles as the id, because entries carry their own string ids only
			// inside ResumeCreate.
			return position;
		}

		@Override
		public View getView(final int currentPosition, View convertView,
				ViewGroup parent) {
			ProjectViewHolder vh;
			// Rows are inflated only when no recycled view is offered. A recycled row brings its
			// holder in the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.resumeeditorlistview_item, null);
				vh = new ProjectViewHolder();
				vh.projecttimetv = (TextView) convertView
						.findViewById(R.id.resumeeditorlistview_item_timetv);
				vh.projectendtimetv = (TextView) convertView
						.findViewById(R.id.resumeeditorlistview_item_endtimetv);
				vh.projectprojecttv = (TextView) convertView
						.findViewById(R.id.resumeeditorlistview_item_companytv);
				vh.projectpositiontv = (TextView) convertView
						.findViewById(R.id.resumeeditorlistview_item_positiontv);
				vh.projectcontenttv = (TextView) convertView
						.findViewById(R.id.resumeeditorlistview_item_contenttv);
				vh.editoriv = (ImageView) convertView
						.findViewById(R.id.resumeeditorlistview_item_editoriv);
				convertView.setTag(vh);
			} else {
				vh = (ProjectViewHolder) convertView.getTag();
			}
			vh.projecttimetv.setText(list.get(currentPosition).getProjectctime());
			// The end time gets a "至" prefix so it reads as a range after the start time, for
			// example "2019-03" then "至2019-09".
			vh.projectendtimetv.setText("至"+list.get(currentPosition).getProjectetime());
			vh.projectprojecttv.setText(list.get(currentPosition).getProjectproject());
			vh.projectpositiontv.setText(list.get(currentPosition).getProjectposition());
			String link=list.get(currentPosition).getProjectlink();
			// A blank link, the literal text "null" (what org.json's getString returns for a JSON
			// null), or a Java null all leave out the link line. Only a real link adds a second
			// line.
			if ("".equals(link)||"null".equals(link)||link==null) {
				vh.projectcontenttv.setText("工作内容："+list.get(currentPosition).getProjectcontent());
			}
			else{
				vh.projectcontenttv.setText("工作内容："+list.get(currentPosition).getProjectcontent()+"\n"+"项目链接："+link);
			}
			// The listener is set on every bind, so a recycled row always opens the entry at its
			// current position.
			vh.editoriv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ResumeCreateEditorProjectExperienceListActivity.this,
							ResumeCreateEditorProjectExperienceActivity.class);
					intent.putExtra("rid", rid);
					// The entry's id and its text fields go to the editor; its start and end times
					// are not passed.
					intent.putExtra("pid", list.get(currentPosition).getId());
					intent.putExtra("projectproject", list.get(currentPosition)
							.getProjectproject());
					intent.putExtra("projectposition", list.get(currentPosition)
							.getProjectposition());
					intent.putExtra("projectcontent", list.get(currentPosition)
							.getProjectcontent());
					intent.putExtra("projectlink", list.get(currentPosition)
							.getProjectlink());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's views; it is stored as the row view's tag.
	 */
	public static class ProjectViewHolder {
		private TextView projecttimetv;
		private TextView projectendtimetv;
		private TextView projectprojecttv;
		private TextView projectpositiontv;
		private TextView projectcontenttv;
		private ImageView editoriv;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animation is stopped only if still running, for example when the screen closes
		// during a request.
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		// Returns false for every key, including back after finishing, and never passes other keys
		// to super.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume means that returning from the editor shows the updated list.
		requestObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
