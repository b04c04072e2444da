/*
 * Course search screen that keeps past search terms in a local database and lists them. It sends
 * either a newly typed term or a tapped history entry to CourseActivity under the "kw" extra, then
 * closes itself. requestObject reloads the history on each onResume, rebuilds the list and
 * adapter, and switches between the list and an empty-state label. Submitting a term stores it
 * with the current time before leaving, and the clear button deletes all rows and reloads. The
 * list field that requestObject fills is read by the clear button and by item clicks.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.db.CourseOrPositionDBManager;
import com.tech.bridgebetweencolleges.domain.CourseOrPosition;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程搜索
 */
@SuppressLint("SimpleDateFormat")
public class CourseFindActivity extends Activity {
	
	//控件
	private ImageView backiv; //返回按钮
	private EditText searchet; //搜索框
	private ListView listview; //历史搜索记录列表
	private TextView nodatetv; //无数据提示
	private TextView searchtv; //搜索按钮
	private Button clearbtn; //清空搜索内容
	
	/**
	 * Typed term after StringUtils processing and newline removal.
	 */
	private String searchstr; //搜索内容
	
	//数据
	private List<CourseOrPosition> list; //数据
	private ToastUtils toast;
	private CourseOrPositionAdapter adapter;
	/**
	 * Database helper, reassigned each time the history is reloaded or cleared.
	 */
	private CourseOrPositionDBManager dbManagers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursefind);
		
		toast=new ToastUtils(this);
		
		//头布局
		backiv=(ImageView) findViewById(R.id.activity_courseorpositionfind_backiv);
		backiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		
		//搜索条件
		searchet=(EditText) findViewById(R.id.activity_courseorpositionfindet);
		searchtv=(TextView) findViewById(R.id.activity_courseorpositionfind_searchtv);
		searchtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A term made only of characters removed here ends up empty and is rejected below.
				searchstr=StringUtils.removeSpaceEditText(searchet.getText().toString());
				searchstr=searchstr.replace("\n", "");
				// Both the raw field and the cleaned term must be non-empty before searching.
				boolean cancal=(!TextUtils.isEmpty(searchet.getText()))&&(searchstr.length()>0);
				if(cancal){
					//存入数据库
					String times=getCurrentTime();
					CourseOrPosition cop=new CourseOrPosition();
					cop.setContext(searchstr);
					cop.setTime(times);
					// The term is saved to history with a yyyy-MM-dd HH:mm:ss timestamp before
					// navigating away.
					dbManagers.insert(cop);
					//跳转到列表界面
					Intent intent=new Intent(CourseFindActivity.this,CourseActivity.class);
					intent.putExtra("kw", searchstr); 
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}else{
					toast.showToast("输入条件不可为空");
				}
			}
		});
		
		//清空搜索内容
		clearbtn=(Button) findViewById(R.id.activity_courseorpositionfind_btn);
		clearbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// list is first filled in onResume, which runs before any click; with an empty
				// history a toast is shown and nothing is deleted.
				if(list.size()>0){
					dbManagers=new CourseOrPositionDBManager(CourseFindActivity.this);
					dbManagers.deleteAll(); //删除所有数据
					// Reloading after deletion empties the list and switches to the empty-state
					// label.
					requestObject();
					
					toast.showToast("历史搜索清空成功");
				}else{
					toast.showToast("历史搜索暂无");
				}
			}
		});
		
		//数据显示
		listview=(ListView) findViewById(R.id.activity_courseorpositionfind_listview);
		nodatetv=(TextView) findViewById(R.id.activity_courseorpositionfind_nodatetv);
		
		//item监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Intent intent=new Intent(CourseFindActivity.this,CourseActivity.class);
				// The position indexes list directly because the adapter was given this same list
				// instance.
				intent.putExtra("kw", list.get(arg2).getContext()); 
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}
	//获得当前时间
	public String getCurrentTime(){
		Date date=new Date();
		// A new formatter on each call, using the 24-hour clock.
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=format.format(date);
		return time;
	}
	
	//从数据库读取历史搜索记录
	public void requestObject() {
		//数据
		list = new ArrayList<CourseOrPosition>();
		//请求数据库数据
		dbManagers=new CourseOrPositionDBManager(this);
		// Every stored row is read, and its columns are looked up by name.
		Cursor cursor=dbManagers.select();//获取到数据库中所有的信息
		// On an empty table the cursor counts as after-last, so the loop body never runs.
		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) {
			CourseOrPosition cop=new CourseOrPosition();
			cop.setContext(cursor.getString(cursor.getColumnIndex("context")));
			cop.setTime(cursor.getString(cursor.getColumnIndex("time"))); 
			list.add(cop);
			cursor.moveToNext();
		}
		cursor.close();
		dbManagers.close();
		// The clear button is hidden together with the list when there is no history.
		if(list.size()>0){
			listview.setVisibility(View.VISIBLE);
			clearbtn.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			adapter=new CourseOrPositionAdapter(this,list); //实例化adapter
			listview.setAdapter(adapter); //设置adapter
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			clearbtn.setVisibility(View.GONE);
		}
	}
	//数据适配器
	private class CourseOrPositionAdapter extends BaseAdapter{
		/**
		 * Shows each history entry's term and time in one row.
		 */
		private Context context;
		private List<CourseOrPosition> list;
		public CourseOrPositionAdapter(Context context, List<CourseOrPosition> list) {
			this.context=context;
			this.list=list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// Rows are recycled: a row is inflated and its two text views cached in a ViewHolder
			// tag only when no old row is offered.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.history_search_item, null);
				vh=new ViewHolder();
				//关键词
				vh.contexttv=(TextView) convertView.findViewById(R.id.tv_history_condition);
				//时间
				vh.timetv=(TextView) convertView.findViewById(R.id.tv_history_time);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.contexttv.setText(list.get(position).getContext());
			vh.timetv.setText(list.get(position).getTime());
			return convertView;
		}
	}
	/**
	 * Caches a row's term and time views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView contexttv;
		private TextView timetv;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The history is reloaded each time the screen comes to the foreground, including the
		// first time after onCreate.
		requestObject();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 系统回退按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back icon and returns false;
		// other keys get the default handling.
		boolean result = false;
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
