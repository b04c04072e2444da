/*
 * Lets the user pick an area in two steps: a list of the letters A to Z, then a grid of the areas
 * filed under the chosen letter. Choosing a letter reads the bundled newarea.json asset, takes the
 * array stored under the lowercase letter and fills the shared area list shown by the grid.
 * Tapping an area returns its id and name to the calling activity and closes this screen. The
 * letter adapter is built before the click listener can fire. The first load uses "a", which
 * matches the highlighted row 0.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Area;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeCreateEditorAreaActivity  extends Activity {
	private ListView listview;
	private GridView gridview;
	/**
	 * Holds the 26 letters; a row's position in the list view is its index here, so a clicked
	 * position maps straight to the JSON key.
	 */
	private List<String> arealist;

	private ImageView backiv;
	/**
	 * Areas for the currently selected letter; the same object is held by AreaSonAdapter and read
	 * by the grid click listener, and it is cleared and refilled on every letter selection.
	 */
	private List<Area> list;
	private TextView nodatetv;
	
	private AreaAdapter areaadapter;
	private AreaSonAdapter areasonadapter;
	
	/**
	 * Index of the highlighted letter row, read by AreaAdapter.getView; it starts at 0 so "A" is
	 * highlighted to match the initial load of key "a".
	 */
	private int areaposition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorarea);

		arealist=new ArrayList<String>();
		list=new ArrayList<Area>();
		
		listview=(ListView)findViewById(R.id.activity_resumecreateeditorarea_listview);
		gridview=(GridView)findViewById(R.id.activity_resumecreateeditorarea_gridview);
		nodatetv=(TextView)findViewById(R.id.activity_resumecreateeditorarea_typenodatetv);
		backiv=(ImageView)findViewById(R.id.activity_resumecreateeditorarea_back);
		backiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		
		// Letters are loaded before areas so the default highlight (row 0) and the first grid
		// content ("a") agree.
		requestAreaObject();
		requestAreaSonObject("a");
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is stored before notifyDataSetChanged so the redraw moves the
				// highlight; tapping the third row sets 2 and reloads key "c".
				areaposition=position;
				areaadapter.notifyDataSetChanged();
				String ss=arealist.get(position).toLowerCase();
				requestAreaSonObject(ss);
			}
		});
	}

	
	/**
	 * Clears arealist, fills it with A to Z and creates a new AreaAdapter on each call;
	 * areaadapter must exist before a letter click, since the click handler calls
	 * notifyDataSetChanged on it.
	 */
	public void requestAreaObject(){
		arealist.removeAll(arealist);
		arealist.add("A");
		arealist.add("B");
		arealist.add("C");
		arealist.add("D");
		arealist.add("E");
		arealist.add("F");
		arealist.add("G");
		arealist.add("H");
		arealist.add("I");
		arealist.add("J");
		arealist.add("K");
		arealist.add("L");
		arealist.add("M");
		arealist.add("N");
		arealist.add("O");
		arealist.add("P");
		arealist.add("Q");
		arealist.add("R");
		arealist.add("S");
		arealist.add("T");
		arealist.add("U");
		arealist.add("V");
		arealist.add("W");
		arealist.add("X");
		arealist.add("Y");
		arealist.add("Z");
		
		areaadapter=new AreaAdapter(ResumeCreateEditorAreaActivity.this, arealist);
		listview.setAdapter(areaadapter);
	
	}
	
	/**
	 * Reads the whole asset into memory in 1024-byte chunks on every call, then passes the text
	 * and key to parseAreaSonJson; on an IOException the parse step is skipped and the area list
	 * stays empty.
	 */
	public void requestAreaSonObject(String keys){
		
		// Emptied first so areas from the previously chosen letter are not mixed with the new
		// ones.
		list.removeAll(list);
        
        AssetManager assetMgr=this.getAssets();
        String json ="" ;
        InputStream iStr = null;
        try{
                //打开并读取 assets 中的 newarea.json  文件
                  iStr = assetMgr.open("newarea.json");
                  ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                  byte[] sBuffer = new byte[1024];
                  int len = 0 ;
                  while ( (len = iStr.read(sBuffer  )) != -1){
                         arrayOutputStream.write(sBuffer ,0, len) ;
                   }
                  json = new String( arrayOutputStream.toByteArray() );
                  parseAreaSonJson(json,keys);
        }catch(IOException ie){
              ie.printStackTrace() ;
        }finally{
              if(iStr!=null){
                    try{
                          iStr.close();
                    }catch(IOException ce){
                          ce.printStackTrace();
                    }
              }
        }
	}
	
	/**
	 * Expects a top-level object keyed by lowercase letters, each holding an array of objects with
	 * "id" and "area_name"; each entry becomes one Area. A missing key or field throws
	 * JSONException, which is caught, so the list keeps only the entries added before the failure.
	 */
	private void parseAreaSonJson(String result,String keys){
		try{
			JSONObject job=new JSONObject(result);
			JSONArray jaar=job.getJSONArray(keys);
			for(int i=0;i<jaar.length();i++){
				JSONObject job1=(JSONObject)jaar.opt(i);
				Area person=new Area();
				person.setIds(job1.getString("id"));
				person.setName(job1.getString("area_name"));
				list.add(person);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A non-empty result shows the grid with a fresh adapter; an empty one, such as a letter
		// with no key in the JSON, hides the grid and shows the no-data text.
		if(list.size()>0){
			gridview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			areasonadapter=new AreaSonAdapter(ResumeCreateEditorAreaActivity.this, list);
			gridview.setAdapter(areasonadapter);
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}
		
	
		// The listener reads list at click time, so the position indexes the areas of the letter
		// currently shown.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Returns the id as "areaid" and the name as "area" with result code 0, then
				// closes with the same exit animation as the back icon.
				Intent it = new Intent();
				it.putExtra("areaid", list.get(position).getIds());
				it.putExtra("area", list.get(position).getName());
				setResult(0, it);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}
	
	/**
	 * Renders the letters and marks the row equal to areaposition with a different background
	 * colour.
	 */
	public class AreaAdapter extends BaseAdapter{
		private Context context; 
		private List<String> list;

		public AreaAdapter(Context context,List<String> list) {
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
			AreaViewHolder areaviewholder;
			// A row is inflated only when no recycled view is offered; otherwise the holder stored
			// in the tag is reused.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.resumecreateeditorarea_listviewitem, null);
				areaviewholder=new AreaViewHolder();
				areaviewholder.title=(TextView)convertView.findViewById(R.id.resumecreateeditorarea_listviewitem_titletv);
				
				convertView.setTag(areaviewholder);
			}else{
				areaviewholder=(AreaViewHolder)convertView.getTag();
			}
			areaviewholder.title.setText(list.get(position));
			
			// Both branches set a colour because a recycled row may still carry the highlight of
			// another position.
			if(areaposition==position){
				areaviewholder.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_dss));
			}else{
				areaviewholder.title.setBackgroundColor(context.getResources().getColor(R.color.allcourse_listview_d));
			}
			return convertView;
		}

	}
	public static class AreaViewHolder{
		private TextView title;
		
	}
	
	/**
	 * Renders area names from the same list object the activity clears and refills, so the adapter
	 * sees those changes.
	 */
	public class AreaSonAdapter extends BaseAdapter{
		private Context context; 
		private List<Area> list;

		public AreaSonAdapter(Context context,List<Area> list) {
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
			AreaSonViewHolder areasonviewholder;
			if(convertView==null){
				convertView=View.inflate(context, R.layout.resumecreateeditorarea_gridviewitem, null);
				areasonviewholder=new AreaSonViewHolder();
				areasonviewholder.title=(TextView)convertView.findViewById(R.id.resumecreateeditorarea_gridviewitem_titletv);
				
				convertView.setTag(areasonviewholder);
			}else{
				areasonviewholder=(AreaSonViewHolder)convertView.getTag();
			}
			areasonviewholder.title.setText(list.get(position).getName());
			
			
			return convertView;
		}

	}
	public static class AreaSonViewHolder{
		private TextView title;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the same animation as the back icon; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		
		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with the onPause call so the analytics agent can track this screen's visible
		// time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
