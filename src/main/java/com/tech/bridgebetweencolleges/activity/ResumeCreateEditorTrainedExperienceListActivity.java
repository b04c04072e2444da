/*
 * Lists the training experiences of one resume, the one named by the "rid" intent extra, and opens
 * an editor to add or change an entry. Every onResume calls requestObject, which shows a loading
 * animation and sends a GET for train.json with uid and rid through xUtils. Its callbacks share
 * the hasError and lresult fields, and onFinished either passes the body to parseJson or shows a
 * failure message. parseJson refills the shared list and shows one of three states: the list, an
 * empty-list message, or an error message. Because the fetch runs on every resume, returning from
 * the editor reloads the list.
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

public class ResumeCreateEditorTrainedExperienceListActivity extends Activity implements View.OnClickListener {

	
	private ImageView backiv;
	private ImageView saveiv;
	private TextView addtv;
	private ListView listview;
	private TextView nodatetv;
	/**
	 * The same list object is passed to each adapter, so parseJson clearing and refilling it
	 * changes what the adapter reports.
	 */
	private List<ResumeCreate> list;
	private ImageView startiv;
	/**
	 * This cast needs the startiv drawable in the layout to be an AnimationDrawable, or initView
	 * throws ClassCastException.
	 */
	private AnimationDrawable start_ad;
	private TrainedExperienceAdapter adapter;
	public ToastUtils toast;
	
	/**
	 * Read again from BridgeApplication.getKey() on the worker thread at each request, not once in
	 * onCreate.
	 */
	private String uid;
	/**
	 * Set once in initView and sent both to the server and to every editor that this screen opens.
	 */
	private String rid;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditortrainedexperiencelist);
		initView();
	}
	
	
	/**
	 * Called once from onCreate, before the first onResume, so list and start_ad exist when
	 * requestObject first runs.
	 */
	public void initView(){
		this.rid = getIntent().getStringExtra("rid");
		/***** Toast ******/
		this.toast = new ToastUtils(this);
		
		
		
		this.backiv = (ImageView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_back);
		this.backiv.setOnClickListener(this);
		this.saveiv = (ImageView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_saveiv);
		this.saveiv.setOnClickListener(this);
		this.addtv = (TextView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_addtv);
		this.addtv.setOnClickListener(this);
		this.listview = (ListView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_listview);
		this.nodatetv = (TextView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_nodatetv);
		
		
		this.startiv = (ImageView) this.findViewById(R.id.activity_resumecreateeditortrainedexperiencelist_startiv);
		this.start_ad = (AnimationDrawable) this.startiv.getDrawable();
		
		this.list = new ArrayList<ResumeCreate>();
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.activity_resumecreateeditortrainedexperiencelist_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// Save does the same as back: it only closes the screen, and nothing is sent from here.
		case R.id.activity_resumecreateeditortrainedexperiencelist_saveiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditortrainedexperiencelist_addtv:
			// A new entry gets empty strings for tid, company, position and content, while a row's
			// edit icon passes that row's values.
			intent=new Intent(this, ResumeCreateEditorTrainedExperienceActivity.class);
			intent.putExtra("rid", this.rid);
			intent.putExtra("tid", "");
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
	
	
	
	
    /**
     * Written by the request callbacks: onSuccess stores the body and onError sets the flag. Both
     * are read in onFinished to choose the outcome.
     */
    private boolean hasError = false;
    private String lresult = null;

	/**
	 * Hides the list and the message and shows the loading animation until parseJson or the
	 * failure branch replaces it.
	 */
	public void requestObject(){
		  this.startiv.setVisibility(View.VISIBLE);
		  this.listview.setVisibility(View.GONE);
	   	  this.nodatetv.setVisibility(View.GONE);
	      // AnimationDrawable.start() has no effect while the animation is running, so it is
	      // stopped first to make it restart.
	      if(start_ad.isRunning()){
			 start_ad.stop();
			 start_ad.start();
		  }else{
			 start_ad.start();
		  }
		
		// clear the outcome of any earlier request
		hasError = false;
		lresult = null;
		
		// The worker thread reads the key and builds the request, and the results come back only
		// through the callback below.
		new Thread(){
			public void run(){
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/train.json";  
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						// A cancelled request sets neither field, so lresult stays null and this
						// also shows the failure message.
						if (!hasError && lresult != null) {
							parseJson(lresult);
				        } else {
				        	startiv.setVisibility(View.GONE);
				        	listview.setVisibility(View.GONE);
				        	nodatetv.setVisibility(View.VISIBLE);
				        	nodatetv.setText(StringUtils.getFailureString());
				        }
					}

					@Override
					public void onSuccess(String arg0) {
						lresult = arg0;
					}
				});
			}
		}.start();
		
	}

	/**
	 * The parameter is the raw response body, not an Android Context.
	 */
	public void parseJson(String context){
		boolean error = false;
		// Emptying the list first keeps a reload after returning from the editor from showing each
		// row twice.
		this.list.removeAll(this.list);
		try {
			JSONObject object = new JSONObject(context);
			// "main" is read only when the server reports no error. A response without "error"
			// throws, and error is then set to true.
			error = object.getBoolean("error");
			if(!error){
				JSONArray insarray = object.getJSONArray("main");
				for(int i=0;i<insarray.length();i++){
					// Each row must have all six keys. A missing one throws, which sends the whole
					// response to the error message, including rows already added.
					JSONObject insob = (JSONObject) insarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setId(insob.getString("id"));
					rc.setTrainedexperiencecompany(insob.getString("train_company"));
					rc.setTrainedexperiencecontent(insob.getString("intro"));
					rc.setTrainedexperiencectime(insob.getString("start"));
					rc.setTrainedexperienceetime(insob.getString("end"));
					rc.setTrainedexperienceposition(insob.getString("train_object"));
					this.list.add(rc);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		
		// When error is false, an empty array reaches the size check and shows the empty-list
		// message. A parse failure shows the error message.
		if(!error){
			if(this.list.size() > 0){
				this.listview.setVisibility(View.VISIBLE);
		        this.startiv.setVisibility(View.GONE);
	        	this.nodatetv.setVisibility(View.GONE);
	        	// A new adapter is made on each reload, and it wraps the same list object.
	        	adapter = new TrainedExperienceAdapter(this, this.list);
	        	this.listview.setAdapter(adapter);
			}else{
				this.startiv.setVisibility(View.GONE);
				this.listview.setVisibility(View.GONE);
				this.nodatetv.setVisibility(View.VISIBLE);
				this.nodatetv.setText("培训经历列表暂为空");
			}
		}else{
			this.startiv.setVisibility(View.GONE);
	    	this.listview.setVisibility(View.GONE);
	    	this.nodatetv.setVisibility(View.VISIBLE);
	    	this.nodatetv.setText(StringUtils.getErrorString());
		}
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
		// Back closes with the same exit animation as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_right_open);
        }
		// False is returned for every key, back included, and no key reaches super.onKeyDown.
		return false;
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Running the fetch here, not in onCreate, is what refreshes the list after the editor
		// finishes.
		requestObject();
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Binds each ResumeCreate to a row that shows start time, end time, company, position and
	 * content, with an edit icon.
	 */
	public class TrainedExperienceAdapter extends BaseAdapter{
		private Context context;
		private List<ResumeCreate> list;
		
		public TrainedExperienceAdapter(Context context,List<ResumeCreate> list){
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

		/**
		 * A recycled convertView keeps its holder in its tag, so findViewById runs only when a row
		 * is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			TrainedExperienceViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(this.context, R.layout.resumeeditorlistview_item, null);
				vh = new TrainedExperienceViewHolder();
				vh.trainedexperiencetimetv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_timetv);
				vh.trainedexperienceendtimetv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_endtimetv);
				vh.trainedexperiencecompanytv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_companytv);
				vh.trainedexperiencepositiontv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_positiontv);
				vh.trainedexperiencecontenttv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_contenttv);
				vh.editoriv = (ImageView) convertView.findViewById(R.id.resumeeditorlistview_item_editoriv);
				convertView.setTag(vh);
			}else{
				vh = (TrainedExperienceViewHolder) convertView.getTag();
			}
			
			vh.trainedexperiencetimetv.setText(this.list.get(position).getTrainedexperiencectime());
			// "至" joins the end time to the start time shown in the line above, and the next line
			// adds a fixed label before the content.
			vh.trainedexperienceendtimetv.setText("至" + this.list.get(position).getTrainedexperienceetime());
			vh.trainedexperiencecompanytv.setText(this.list.get(position).getTrainedexperiencecompany());
			vh.trainedexperiencepositiontv.setText(this.list.get(position).getTrainedexperienceposition());
			vh.trainedexperiencecontenttv.setText("培训成果：" + this.list.get(position).getTrainedexperiencecontent());
			
			final int pp = position;
			// The listener is set again on every bind, so a recycled row opens the editor for the
			// item it now shows, not for the one it showed before.
			vh.editoriv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ResumeCreateEditorTrainedExperienceListActivity.this, ResumeCreateEditorTrainedExperienceActivity.class);
					intent.putExtra("rid", rid);
					// Here list is the adapter's own field, which refers to the same object as the
					// activity's list.
					intent.putExtra("tid", list.get(pp).getId());
					intent.putExtra("company", list.get(pp).getTrainedexperiencecompany());
					intent.putExtra("position", list.get(pp).getTrainedexperienceposition());
					intent.putExtra("content", list.get(pp).getTrainedexperiencecontent());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's six views so rebinding does not look them up again.
	 */
	public static class TrainedExperienceViewHolder{
		private TextView trainedexperiencetimetv;
		private TextView trainedexperienceendtimetv;
		private TextView trainedexperiencecompanytv;
		private TextView trainedexperiencepositiontv;
		private TextView trainedexperiencecontenttv;
		private ImageView editoriv;
	}
	
}
