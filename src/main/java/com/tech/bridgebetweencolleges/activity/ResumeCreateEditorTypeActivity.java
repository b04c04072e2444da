/*
 * Lets the user pick one of three fixed resume types (full-time, part-time, internship) and
 * returns the choice to the calling activity. Tapping a row sets a result with "typeid" and
 * "type", then finishes. The back icon and the back key finish without setting a result.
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

public class ResumeCreateEditorTypeActivity extends Activity {
	
	private ListView listview;
	/**
	 * The order matters, because each item's position becomes its type id.
	 */
	private List<String> list;
	private ModifyResumeTypeAdapter adapter;
	private String typeid;
	private String type;
	private ImageView backiv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditortype);
		this.listview = (ListView) this.findViewById(R.id.activity_resumecreateeditortype_listview);
		this.list = new ArrayList<String>();
		this.list.add("全职");
		this.list.add("兼职");
		this.list.add("实习");
		adapter = new ModifyResumeTypeAdapter(this,this.list);
		this.listview.setAdapter(adapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is the position plus one. For example, tapping the third row (position 2)
				// returns "3" with "实习".
				typeid = String.valueOf(position + 1);
				type = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", type);
				// Result code 0 equals Activity.RESULT_CANCELED, the same code a plain back press
				// yields, so a caller tells a pick apart by the extras, which a back press leaves
				// as null data.
				setResult(0,intent);
				finish();
				overridePendingTransition( 0, R.anim.activity_right_open);
			}
		});
		
		this.backiv = (ImageView) this.findViewById(R.id.activity_resumecreateeditortype_back);
		this.backiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition( 0, R.anim.activity_right_open);
			}
		});
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the exit animation and returns false, and every other key goes to
		// super.onKeyDown.
		boolean exit = false;  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            overridePendingTransition( 0, R.anim.activity_right_open );
        }
        else{
        	exit = super.onKeyDown(keyCode, event);
        }
        return exit;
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




	/**
	 * Shows each label in a single TextView, and the item id is simply the position.
	 */
	public class ModifyResumeTypeAdapter extends BaseAdapter{
		private Context context;
		private List<String> list;
		public ModifyResumeTypeAdapter(Context context,List<String> list){
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(this.context, R.layout.modifyexperience_item, null);
				vh = new ViewHolder();
				vh.nametv = (TextView) convertView.findViewById(R.id.experiencr_item_nametv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nametv.setText(this.list.get(position));
			return convertView;
		}
		
	}
	
	public static class ViewHolder{
		private TextView nametv;
	}
}
