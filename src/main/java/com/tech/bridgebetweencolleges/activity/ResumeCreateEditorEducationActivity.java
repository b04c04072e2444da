/*
 * Shows a fixed list of eleven education levels. Tapping one returns its 1-based position as the
 * string "edid" and its label as "edresult" to the caller, then closes. The back icon and back key
 * close without setting a result.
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

public class ResumeCreateEditorEducationActivity extends Activity {

	private ListView listview;
	private List<String> list;
	private ModifyResumeEducationAdapter adapter;
	private String edid;
	private String edresult;
	
	private ImageView backiv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditoreducation);

		listview=(ListView)findViewById(R.id.activity_resumecreateeditoreducation_listview);
		
		// The order of these entries defines the ids returned, since each id is position plus one;
		// reordering them changes every id after the moved entry.
		list=new ArrayList<String>();
		list.add("大专");
		list.add("本科");
		list.add("硕士");
		list.add("博士");
		list.add("MBA");
		list.add("EMBA");
		list.add("中专");
		list.add("中技");
		list.add("高中");
		list.add("初中");
		list.add("其他");
		adapter=new ModifyResumeEducationAdapter(ResumeCreateEditorEducationActivity.this, list);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the position, not from the label: the fourth row yields "4".
				edid = (position + 1)+"";
				edresult=list.get(position);
				Intent it=new Intent();
				it.putExtra("edid",edid);
				it.putExtra("edresult",edresult);
				// Result code 0 carries the extras; finishing right after hands them back to the
				// caller.
				setResult(0, it);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		
		backiv=(ImageView)findViewById(R.id.activity_resumecreateeditoreducation_back);
		backiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}
	/**
	 * One TextView per row, using the modifyexperience_item layout.
	 */
	public class ModifyResumeEducationAdapter extends BaseAdapter{
		private Context context; 
		private List<String> list;

		public ModifyResumeEducationAdapter(Context context,List<String> list) {
			super();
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
			ViewHolder viewholder;
			// A row is inflated only when no recycled view is offered; otherwise the stored holder
			// is reused.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.modifyexperience_item, null);
				viewholder=new ViewHolder();
				viewholder.nametv=(TextView)convertView.findViewById(R.id.experiencr_item_nametv);
				
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}
			viewholder.nametv.setText(list.get(position));
			
			
			return convertView;
		}

	}
	public static class ViewHolder{
		
		private TextView nametv;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// The back key finishes with the exit animation and returns false; any other key is passed
		// to the superclass and its return value is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			result=super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with onPause for analytics session tracking of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
