/*
 * Shows the education entries of one resume, picked by the "rid" extra, in a list that is fetched
 * again every time the page resumes. onResume calls requestObject, which shows the loading
 * animation, resets hasError and lresult, and sends a GET with uid and rid. The success and error
 * callbacks store the body or set a failure flag in those fields, and onFinished then either
 * passes the body to parseJson or shows the failure text. parseJson rebuilds the shared list,
 * turns the numeric degree code into a label, and shows the list, the empty text or the error
 * text. The plus entry and each row's edit icon open the same editor page: the plus entry sends
 * empty extras, and the edit icon sends that row's id, school and major.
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

public class ResumeCreateEditorEducationExperienceListActivity extends Activity implements View.OnClickListener
{
	private ImageView backiv, saveiv;//标题栏返回键、保存键
	private TextView addtv;//listview中添加的一项
	private ListView listview;//显示教育经历的ListView
	private TextView nodatetv;//无数据，有错误显示、
	
	private EducationAdapter adapter;//适配器
	/**
	 * This same list object is handed to each EducationAdapter, so clearing and refilling it in
	 * parseJson changes what the adapter reads.
	 */
	private List<ResumeCreate> list;//显示教育经历用
	private String uid;//用户id
	private String rid;//上个页面传入的rid
	public ToastUtils toast;//自定义通知
	private ImageView startiv;//开始加载图片显示
	private AnimationDrawable start_ad;//动画效果
	/**
	 * Both fields are written by the request callbacks and read in onFinished, and requestObject
	 * resets them before each request so an older result cannot decide the new outcome.
	 */
	private boolean hasError = false;//有无错误标示
	private String lresult = null;//请求的Json串
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditoreducationexperiencelist);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView()
	{
		// getStringExtra gives null when the caller set no "rid"; the value is reused both as a
		// request parameter and as an extra for the editor page.
		rid = getIntent().getStringExtra("rid");
		toast = new ToastUtils(ResumeCreateEditorEducationExperienceListActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_back);
		backiv.setOnClickListener(this);
		
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_saveiv);
		saveiv.setOnClickListener(this);
		
		addtv = (TextView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_addtv);
		addtv.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_listview);
		
		nodatetv = (TextView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_nodatetv);
		
		startiv = (ImageView) findViewById(R.id.activity_resumecreateeditoreducationexperiencelist_startiv);
		// The cast needs the layout to give startiv an AnimationDrawable, or a ClassCastException
		// is thrown while the page is created.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		
		list = new ArrayList<ResumeCreate>();//显示的集合
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		//listview中的加号键，添加一个教育经历
		case R.id.activity_resumecreateeditoreducationexperiencelist_addtv:
		{
			// A new entry gets empty eid, school and major extras, while the row edit icon sends
			// that row's own values to the same page.
			Intent intent = new Intent(ResumeCreateEditorEducationExperienceListActivity.this, ResumeCreateEditorEducationExperienceActivity.class);
			intent.putExtra("rid", rid);
			intent.putExtra("eid", "");
			intent.putExtra("school", "");
			intent.putExtra("professional", "");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
		//标题栏的X号键
		case R.id.activity_resumecreateeditoreducationexperiencelist_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		//标题栏的保存键
		case R.id.activity_resumecreateeditoreducationexperiencelist_saveiv:
			// Save only closes the page with the same animation as the X key; no data is sent from
			// here.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		}
	}

	/**
	 * 进行请求
	 */
	public void requestObject()
	{
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// Stopping a running animation before starting it again makes it replay from its first
		// frame on each reload.
		if (start_ad.isRunning())
		{
			start_ad.stop();
			start_ad.start();
		}
		else
		{
			start_ad.start();
		}
		//清除上一次请求的状态
		hasError = false;
		lresult = null;
		new Thread()
		{
			public void run() {
				// The key is read again on every request, so the newest value is used each time
				// the page resumes.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/beEducated.json";
				RequestParams params = new RequestParams(urlss);//请求的URL
				params.addQueryStringParameter("uid", uid);//请求的参数
				params.addQueryStringParameter("rid", rid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					//请求成功
					@Override
					public void onSuccess(String result)
					{
						lresult = result;
					}
					//请求失败
					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						hasError = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex)
					{
						
					}

					//请求结束
					@Override
					public void onFinished()
					{
						// A cancelled request sets neither field, so lresult stays null and the
						// failure text is shown, the same as for an error.
						if (! hasError && lresult != null)
						{
							parseJson(lresult);
						}
						else
						{
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * 对Json数据进行解析
	 */
	public void parseJson(String context)
	{
		boolean error = false;
		// Removing every element of the list from itself empties it, so a reload with 2 items
		// after one with 3 shows 2 and not 5.
		list.removeAll(list);
		//对Json格式的数据进行解析。
		try {
			JSONObject object = new JSONObject(context);
			// getBoolean throws when "error" is missing, and a true value skips parsing; both
			// cases end in the error text.
			error = object.getBoolean("error");
			if (! error)
			{
				/**
				 * id 教育id
				 * start_time开始时间
				 * school_degree学历
				 * end_time结束时间
				 * school_depart所学专业
				 * school_name学校
				 */
				JSONArray eduarray = object.getJSONArray("main");
				// A missing "main" array throws before the loop, so the error text is shown.
				for (int i = 0; i < eduarray.length(); i++)
				{
					JSONObject eduob = (JSONObject) eduarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setId(eduob.getString("id"));
					rc.setEducationctime(eduob.getString("start_time"));
					// Codes "1" to "11" each map to one label (for example "3" becomes 硕士); any
					// other code leaves the education label unset, so that row shows no degree
					// text.
					if ("1".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("大专");
					}
					if ("2".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("本科");
					}
					if ("3".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("硕士");
					}
					if ("4".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("博士");
					}
					if ("5".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("MBA");
					}
					if ("6".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("EMBA");
					}
					if ("7".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("中专");
					}
					if ("8".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("中技");
					}
					if ("9".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("高中");
					}
					if ("10".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("初中");
					}
					if ("11".equals(eduob.getString("school_degree")))
					{
						rc.setEducationeducation("其他");
					}
					// Each getString throws when its key is missing, so a single incomplete entry
					// fails the whole parse.
					rc.setEducationetime(eduob.getString("end_time"));
					rc.setEducationprofessional(eduob.getString("school_depart"));
					rc.setEducationschool(eduob.getString("school_name"));
					list.add(rc);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			error = true;
		}
		// If parsing throws, error is set, so the page shows the error text rather than the
		// items parsed so far or the empty-list text.
		if (! error)
		{
			if (list.size() > 0)
			{
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter is created on every successful parse and wraps the same shared
				// list.
				adapter = new EducationAdapter(ResumeCreateEditorEducationExperienceListActivity.this, list);
				listview.setAdapter(adapter);
			}
			else
			{
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("教育经历列表暂为空");
			}
		}
		else
		{
			startiv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the loading animation if it is still running when the page is destroyed.
		if (start_ad.isRunning())
		{
			start_ad.stop();
		}
	}
	
	//手机返回键的判断与动画效果的显示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//keyCode就是你按下按键的值,按下back键时关闭页面
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Returns false for every key, and the call to super is skipped even for keys other
			// than back.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);//上述跳到的页面向右移出页面
		}
		return false;
	}
	
	//友盟用法//恢复
	protected void onResume()
	{
		// Because the list is loaded here and not in onCreate, coming back from the editor page
		// reloads it and shows any entry that was added or changed.
		super.onResume();
		MobclickAgent.onResume(ResumeCreateEditorEducationExperienceListActivity.this);
		//对请求数据进行读取
		requestObject();
	}
	
	//暂停
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(ResumeCreateEditorEducationExperienceListActivity.this);
	}
	
	/**
	 * 教育经历的适配器
	 */
	public class EducationAdapter extends BaseAdapter
	{
		private Context context;
		private List<ResumeCreate> list;
		public EducationAdapter(Context context, List<ResumeCreate> list)
		{
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			EducationViewHolder vh;
			if (convertView == null)
			{
				// A new row view is inflated only when none is recycled, and its holder is kept in
				// the view's tag so later calls skip the findViewById lookups.
				convertView = View.inflate(context, R.layout.resumeeditorlistview_item, null);
				vh = new EducationViewHolder();
				vh.educationtimetv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_timetv);
				vh.educationendtimetv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_endtimetv);
				// The item layout is shared, so the school, degree and major are put into the
				// views whose ids say company, position and content.
				vh.educationschooltv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_companytv);
				vh.educationeducationtv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_positiontv);
				vh.educationprofessionaltv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_contenttv);
				vh.editoriv = (ImageView) convertView.findViewById(R.id.resumeeditorlistview_item_editoriv);
				convertView.setTag(vh);
			}
			else
			{
				vh = (EducationViewHolder) convertView.getTag();
			}
			
			vh.educationtimetv.setText(list.get(position).getEducationctime());
			vh.educationendtimetv.setText("至" + list.get(position).getEducationetime());
			vh.educationschooltv.setText(list.get(position).getEducationschool());
			vh.educationeducationtv.setText(list.get(position).getEducationeducation());
			vh.educationprofessionaltv.setText("所学专业：" + list.get(position).getEducationprofessional());
			// The listener is set again on every getView call, so a recycled row opens the editor
			// for the position it shows now.
			final int pp = position;
			vh.editoriv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ResumeCreateEditorEducationExperienceListActivity.this, ResumeCreateEditorEducationExperienceActivity.class);
					intent.putExtra("rid", rid);
					intent.putExtra("eid", list.get(pp).getId());
					intent.putExtra("school", list.get(pp).getEducationschool());
					intent.putExtra("professional", list.get(pp).getEducationprofessional());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			return convertView;
		}
	}
	/**
	 * Caches one row's views so getView can fill them without looking them up again.
	 */
	public static class EducationViewHolder
	{
		private TextView educationtimetv, educationendtimetv, educationschooltv, educationeducationtv, educationprofessionaltv;
		private ImageView editoriv;
	}
}
