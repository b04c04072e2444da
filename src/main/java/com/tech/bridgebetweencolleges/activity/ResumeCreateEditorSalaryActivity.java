/*
 * Shows a fixed list of ten expected-salary ranges for a resume. Tapping one returns a 1-based id
 * and the range text to the calling activity and closes the screen. The back icon and the back key
 * also close it, but without sending any extras back.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改简历期望薪资
 */
public class ResumeCreateEditorSalaryActivity extends Activity {
	private ImageView backiv;// 返回按钮
	private ModifyResumeSalaryAdapter adapter;
	private ListView listview;// 列表

	/**
	 * Both values are set only when an item is tapped and are then sent back at once.
	 */
	private String salaryid, salary;// 期望薪资id，期望薪资
	private List<String> list;// 薪资选项列表


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorsalary);
		listview = (ListView) findViewById(R.id.activity_resumecreateeditorsalary_listview);
		// The order of the entries matters, because position + 1 becomes the returned id, so
		// reordering them changes the ids the caller receives.
		list = new ArrayList<String>();
		list.add("面议");
		list.add("1K一下");
		list.add("1K-2K");
		list.add("2K-4K");
		list.add("4K-6K");
		list.add("6K-8K");
		list.add("8K-10K");
		list.add("10K-15K");
		list.add("15K-25K");
		list.add("25K以上");
		adapter = new ModifyResumeSalaryAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, tapping "1K-2K" at index 2 returns salaryid "3" and salary "1K-2K".
				salaryid = String.valueOf((position + 1));
				salary = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("salaryid", salaryid);
				intent.putExtra("salary", salary);
				// Result code 0 is the same value as RESULT_CANCELED, so a pick and a plain close
				// report the same code; only a pick carries the extras.
				setResult(0, intent);
				ResumeCreateEditorSalaryActivity.this.finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorsalary_back);
		backiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResumeCreateEditorSalaryActivity.this.finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	/**
	 * Holds the single text view of a recycled row, stored as the row's tag.
	 */
	public static class ViewHolder {
		private TextView nametv;
	}

	public class ModifyResumeSalaryAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;

		public ModifyResumeSalaryAdapter(Context context, List<String> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.modifyexperience_item, null);
				vh = new ViewHolder();
				vh.nametv = (TextView) convertView
						.findViewById(R.id.experiencr_item_nametv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each row shows only the range text; the id is derived from the position on click.
			vh.nametv.setText(list.get(position));
			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns false; every other key falls through to the default
		// handling.
		boolean b = false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
