/*
 * Lets the user pick a work-experience range from a fixed list of six labels and returns that
 * choice to the page that started it. A row click puts a 1-based code and the label into the
 * result intent and closes the page. The X icon and the back key close the page without setting
 * any result.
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

public class ResumeCreateEditorExperienceActivity extends Activity
{
	private ListView listview; //经验listview
	private ModifyResumeExperienceAdapter adapter; //经验适配器
	private List<String> list; //经验集合
	private String eid; //经验 对应编号
	private String eresult; // 经验名字
	private ImageView backiv; // x号键

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorexperience);
		listview = (ListView) findViewById(R.id.activity_resumecreateeditorexperience_listview);
		list = new ArrayList<String>();//创建集合
		//添加集合元素并且 显示
		list.add("应届");
		list.add("一年以下");
		list.add("1-3年");
		list.add("3-5年");
		list.add("5-10年");
		list.add("10年以上");
		adapter = new ModifyResumeExperienceAdapter(ResumeCreateEditorExperienceActivity.this, list);
		listview.setAdapter(adapter);
		//监听事件 点击获取
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// For example, tapping "1-3年" at position 2 gives eid "3" and eresult "1-3年".
				eid = String.valueOf(position + 1);
				eresult = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("eid", eid); //编号 传递
				intent.putExtra("eresult", eresult); //传递
				// Result code 0 is the same value as RESULT_CANCELED, so the caller can only tell
				// a pick from a plain close by the data intent, which is null when the page is
				// closed without a result.
				setResult(0, intent);  //返回界面
				finish(); //结束
				overridePendingTransition(0, R.anim.activity_right_open); //页面动画
			}
		});
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorexperience_back);
		backiv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	//手机返回键的判断与动画效果的显示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// For the back key the page closes and false is returned; every other key goes to the
		// default handling.
		boolean z = false;
		// keyCode就是你按下按键的值,按下back键时关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);// 上述跳到的页面向右移出页面
		}
		else
		{
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	// 友盟用法
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(ResumeCreateEditorExperienceActivity.this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(ResumeCreateEditorExperienceActivity.this);
	}

	/**
	 * 工作经验年限的适配器
	 */
	public class ModifyResumeExperienceAdapter extends BaseAdapter
	{
		private Context context;
		private List<String> list;

		public ModifyResumeExperienceAdapter(Context context, List<String> list)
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
			ViewHolder vh;
			if (convertView == null)
			{
				// Inflates a row view only when none is recycled, and caches its single TextView
				// in the tag.
				convertView = View.inflate(context, R.layout.modifyexperience_item, null);
				vh = new ViewHolder();
				vh.nametv = (TextView) convertView.findViewById(R.id.experiencr_item_nametv);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nametv.setText(list.get(position));
			return convertView;
		}

	}

	/**
	 * Holds the one label view of each experience row.
	 */
	public static class ViewHolder
	{
		private TextView nametv;
	}
}
