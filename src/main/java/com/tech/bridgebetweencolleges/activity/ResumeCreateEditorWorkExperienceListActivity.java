/*
 * Shows the work-experience entries of one resume, identified by the "rid" extra, and opens the
 * editor activity to add or edit an entry. Each onResume calls requestObject, which shows a
 * loading animation and sends a GET with the user key and rid. The callback stores the body in
 * lresult or sets hasError, and onFinished then either passes the body to parseJson or shows the
 * failure text. parseJson refills the shared list and attaches an ExperienceAdapter over it, or
 * shows an empty or error message.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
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

/**
 * 工作经历列表
 * 
 *
 */
public class ResumeCreateEditorWorkExperienceListActivity extends Activity implements View.OnClickListener{

	// 返回布局
	private ImageView backiv;
	// 保存布局
	private ImageView saveiv;
	// 添加布局
	private TextView addtv;
	// listview
	private ListView listview;
	// 无数据提示语
	private TextView nodatetv;
	// 加载
	private ImageView startiv;
	// 加载动画
	private AnimationDrawable start_ad;
	// 请求是否失败标志
	private boolean hasError = false;
	/**
	 * Raw response body from onSuccess, read by onFinished; it stays null when a request ends
	 * without success, which sends onFinished to the failure branch.
	 */
	private String lresult = null;
	// 列表数据集合
	private List<ResumeCreate> list;
	// 适配器
	private ExperienceAdapter adapter;
	// 用户唯一标识
	private String uid;
	// 简历唯一标识
	private String rid;
	// 工作经历id
	private String wid;
	// 公司名称
	private String company;
	// 职位名称
	private String position;
	// 工作内容
	private String content;
	// 自定义Toast
	public ToastUtils toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorworkexperiencelist);
		
		// This only binds views and fields; loading is left to onResume, which runs after
		// onCreate, so the list is also fetched again each time the screen returns to the front.
		initView();
	}
	
	public void initView(){
		rid = getIntent().getStringExtra("rid");
		toast = new ToastUtils(this);
		backiv = (ImageView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_saveiv);
		saveiv.setOnClickListener(this);
		addtv = (TextView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_addtv);
		addtv.setOnClickListener(this);
		listview = (ListView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_listview);
		nodatetv = (TextView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_nodatetv);
		
		startiv = (ImageView)findViewById(R.id.activity_resumecreateeditorworkexperiencelist_startiv);
		start_ad = (AnimationDrawable) startiv.getDrawable();
		list = new ArrayList<ResumeCreate>();
	}
	
	// 网络请求
	public void requestObject(){
		// While a request runs only the loading image is shown; parseJson or the failure branch in
		// onFinished decides what replaces it.
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// A running animation is stopped and started again so that it restarts from its first
		// frame on each reload.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		// 每次请求前重置上一次的结果
		hasError = false;
		lresult = null;
		
		new Thread(){
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUresume/workExperience.json";
				RequestParams requestParams = new RequestParams(urlss);
				requestParams.addQueryStringParameter("uid", uid);
				requestParams.addQueryStringParameter("rid", rid);
				x.http().get(requestParams, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
					
					@Override
					public void onFinished() {
						// The body is parsed only when onError did not fire and onSuccess stored
						// something; an error, or an end with no body such as a cancel, shows the
						// failure text both in the empty view and as a toast.
						if(!hasError&&lresult!=null){
							parseJson(lresult);
						}else{
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							toast.showToast(StringUtils.getFailureString());
						}
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}
				});
			}
		}.start();
	}
	
	// 解析json数据，json格式已经固定
	public void parseJson(String context){
		// Removing the list from itself empties it, so each response replaces the rows from the
		// last load instead of adding to them.
		list.removeAll(list);
		// A body that fails to parse sets this in the catch below, so it shows the error text
		// rather than an empty or partial list.
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			// The server's own "error" flag counts the same as a parse failure: when it is true,
			// "main" is not read and the error text is shown.
			error = object.getBoolean("error");
			if(!error){
				JSONArray exparray = object.getJSONArray("main");
				// Each element of "main" becomes one ResumeCreate; a missing key in any element
				// throws and ends the loop, leaving the rows read so far in the list while the
				// error text is shown.
				for(int i=0; i<exparray.length(); i++){
					JSONObject expob = (JSONObject)exparray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setId(expob.getString("id"));
					rc.setExperiencecompany(expob.getString("work_company"));
					rc.setExperienceposition(expob.getString("work_position"));
					rc.setExperiencectime(expob.getString("start_time"));
					rc.setExperienceetime(expob.getString("end_time"));
					rc.setExperiencecontent(expob.getString("intro"));
					list.add(rc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		
		if(!error){
			if(list.size()>0){
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter wraps the same list object on each load that has rows, and it
				// reads rows straight from that list.
				adapter = new ExperienceAdapter(this, list);
				listview.setAdapter(adapter);
			}else{
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("工作经历列表暂为空");
			}
		}else{
			startiv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_resumecreateeditorworkexperiencelist_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// Save does the same as back: it closes the screen with the same exit transition and sends
		// nothing to the server.
		case R.id.activity_resumecreateeditorworkexperiencelist_saveiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorworkexperiencelist_addtv:
			// Opens the editor with the resume id and empty strings for every entry field, where
			// the edit icon in a row passes that row's values instead.
			Intent intent = new Intent(ResumeCreateEditorWorkExperienceListActivity.this, ResumeCreateEditorWorkExperienceActivity.class);
			intent.putExtra("rid", rid);
			intent.putExtra("wid", "");
			intent.putExtra("company", "");
			intent.putExtra("position", "");
			intent.putExtra("content", "");
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	
	// 适配器
	public class ExperienceAdapter extends BaseAdapter{
		
		private Context context;
		private List<ResumeCreate> list;
	
		public ExperienceAdapter(Context context,List<ResumeCreate> list) {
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
	
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ExperienceViewHolder vh;
			// A recycled row already carries its holder as a tag, set when it was first inflated
			// below, so the view lookups happen once per row view.
			if (convertView != null) {
				vh = (ExperienceViewHolder) convertView.getTag();
			}else{
				convertView = View.inflate(context, R.layout.resumeeditorlistview_item, null);
				vh = new ExperienceViewHolder();
				vh.experiencetimetv = (TextView)convertView.findViewById(R.id.resumeeditorlistview_item_timetv);
				vh.experienceendtimetv = (TextView)convertView.findViewById(R.id.resumeeditorlistview_item_endtimetv);
				vh.experiencecompanytv = (TextView)convertView.findViewById(R.id.resumeeditorlistview_item_companytv);
				vh.experiencepositiontv = (TextView)convertView.findViewById(R.id.resumeeditorlistview_item_positiontv);
				vh.experiencecontenttv = (TextView)convertView.findViewById(R.id.resumeeditorlistview_item_contenttv);
				vh.editoriv = (ImageView)convertView.findViewById(R.id.resumeeditorlistview_item_editoriv);
				convertView.setTag(vh);
			}
			
			vh.experiencetimetv.setText(list.get(position).getExperiencectime());
			vh.experienceendtimetv.setText("至"+list.get(position).getExperienceetime());
			vh.experiencecompanytv.setText(list.get(position).getExperiencecompany());
			vh.experiencepositiontv.setText(list.get(position).getExperienceposition());
			vh.experiencecontenttv.setText("工作内容："+list.get(position).getExperiencecontent());
			
			// The listener is rebuilt on each bind with this row's position, so a recycled view's
			// icon opens the row it now shows.
			final int pp = position;
			vh.editoriv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The row's values are copied into the activity's fields before going into the
					// intent, so those fields hold the last row opened for editing.
					wid = list.get(pp).getId();
					company = list.get(pp).getExperiencecompany();
					// The qualified name is needed because the getView parameter named position
					// hides the activity's position field.
					ResumeCreateEditorWorkExperienceListActivity.this.position = list.get(pp).getExperienceposition();
					content = list.get(pp).getExperiencecontent();
					
					Intent intent = new Intent(ResumeCreateEditorWorkExperienceListActivity.this, ResumeCreateEditorWorkExperienceActivity.class);
					intent.putExtra("rid", rid);
					intent.putExtra("wid", wid);
					intent.putExtra("company", company);
					intent.putExtra("position", ResumeCreateEditorWorkExperienceListActivity.this.position);
					intent.putExtra("content", content);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			
			return convertView;
		}
		
	}
	
	// 适配器相关控件
	public static class ExperienceViewHolder{
		/**
		 * Views of one inflated row, looked up once in getView and kept on the row as its tag.
		 */
		private TextView experiencetimetv;
		private TextView experienceendtimetv;
		private TextView experiencecompanytv;
		private TextView experiencepositiontv;
		private TextView experiencecontenttv;
		private ImageView editoriv;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(start_ad.isRunning()){
			start_ad.stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		// Returns false for every key; only back has an effect, finishing with the same exit
		// transition as the back icon.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume, including the return from the editor, so added or changed
		// entries show without a manual refresh.
		requestObject();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
