/*
 * Shows, edits and deletes the skill entries of one resume, identified by the "rid" intent extra.
 * Each time the window gains focus it fetches the list with a GET request, parses the JSON into
 * ResumeCreate items and binds them to a ListView through the inner adapter, which draws each
 * skill as a seek bar with a level label. Releasing a bar sends the new level in an edit request,
 * and the delete text sends a delete request whose success triggers a new fetch. Each of the three
 * requests has its own error flag and response string, which the request resets before sending and
 * its onFinished callback reads.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.ResumeCreate;
import com.tech.bridgebetweencolleges.mywidget.AddSkillsShowDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**简历编辑--技能展示*/
public class ResumeCreateEditorSkillShowActivity extends Activity implements View.OnClickListener{
	private ImageView backiv,saveiv,startiv;
	private TextView addtv,nodatetv;
	private ListView listview;
	private SkillsShowAdapter adapter;
	private List<ResumeCreate> list;
	private String rid,uid;
	private ToastUtils toast;
	/**
	 * Loading animation taken from the startiv drawable; it runs while a list fetch is pending and
	 * is stopped in onDestroy.
	 */
	private AnimationDrawable start_ad;
	private AddSkillsShowDialog dialogs;
	/**
	 * Screen metrics and derived sizes, filled by the SkillsShowAdapter constructor and used by
	 * getView and the seek bar listener to place the level label.
	 */
	private DisplayMetrics displaysMetrics;
	private double width;
	private double fDensity;
	/**
	 * Shared by every row's binding; each use replaces it with a fresh LayoutParams before setting
	 * it on a label.
	 */
	private LinearLayout.LayoutParams paramsStrength;
	/**
	 * Flag and response pairs: 1 belongs to the list fetch, 2 to the level save and 3 to the
	 * delete, so each onFinished reads only its own request's outcome.
	 */
	private boolean hasError1 = false;private boolean hasError2 = false;private boolean hasError3 = false;
	private String lresult1 = null;private String lresult2 = null;private String lresult3 = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorskillshow);
		initView();
	}
	
	
	/**初始化声明变量*/
	public void initView(){
		// Resume id sent as "rid" with every request this screen makes.
		rid = getIntent().getStringExtra("rid");
		
		toast = new ToastUtils(this);
		
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorskillshow_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorskillshow_saveiv);
		saveiv.setOnClickListener(this);
		addtv = (TextView) findViewById(R.id.activity_resumecreateeditorskillshow_addtv);
		addtv.setOnClickListener(this);
		
		list = new ArrayList<ResumeCreate>();
		listview = (ListView) findViewById(R.id.activity_resumecreateeditorskillshow_listview);
		nodatetv = (TextView) findViewById(R.id.activity_resumecreateeditorskillshow_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_resumecreateeditorskillshow_startiv);
		// The ImageView's drawable must be an AnimationDrawable in the layout, or this cast
		// throws.
		start_ad = (AnimationDrawable) startiv.getDrawable();
	}
	
	
	/**按钮*/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_resumecreateeditorskillshow_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorskillshow_saveiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorskillshow_addtv:
			// The dialog gets the resume id; once it closes, the window regains focus and
			// onWindowFocusChanged fetches the list again, which shows any skill it added.
			dialogs = new AddSkillsShowDialog(ResumeCreateEditorSkillShowActivity.this, R.style.Dialog,rid,null);
			if(dialogs != null){
				dialogs.show();
			}
			break;
		}
	}
	
	
	/**窗口获得焦点时重新加载列表*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fetching on every focus gain covers both the first display and returns from dialogs or
		// other windows over this one.
		if(hasFocus){
			requestObject();
		}
	}

	
	/**请求*/
	public void requestObject() {
		// Only the animation is shown while loading; parseJson or the failure branch later picks
		// which view becomes visible.
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// A running animation is stopped first so that start begins it again rather than leaving
		// it mid-cycle.
		if(start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		
		// The flag and result are cleared before sending because onFinished parses lresult1
		// whenever it is non-null and no error was recorded, so a response left from an earlier
		// fetch would otherwise be shown again.
		hasError1 = false;
		lresult1 = null;
		new Thread(){
			public void run() {
				// The user key is read again for each request, so it reflects the current value
				// held by BridgeApplication.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/skill.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// A failed request and a request that ended without a body (such as a
						// cancelled one, whose callback only returns) both show the failure text.
						if(!hasError1 && lresult1 != null){
							parseJson(lresult1);
						}else{
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult1 = arg0;
					}
					
				});
			};
		}.start();
	}


	/**解析*/
	public void parseJson(String context) {
		// Clears the shared list in place; the adapter is built on this same list object, so the
		// old rows vanish once a new adapter is set below.
		list.removeAll(list);
		boolean error = false;
		// If parsing throws, error is set, so the error text is shown rather than the rows read so
		// far or the empty-list message.
		try {
			// Expects {"error": boolean, "main": [...]}, where each array item carries "id",
			// "skill" and "level" strings; "main" is read only when error is false.
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setId(ob.getString("id"));
					rc.setSkillsshowposition(ob.getString("skill"));
					rc.setSkillsshowpercentage(ob.getString("level"));
					list.add(rc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		
		if(!error){
			if(list.size() > 0){
				listview.setVisibility(View.VISIBLE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.GONE);
				adapter = new SkillsShowAdapter(this, list);
				listview.setAdapter(adapter);
			}else{
				startiv.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				// A well-formed response with an empty array reaches this branch.
				nodatetv.setText("技能展示列表暂无空");
			}
		}else{
			startiv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	
	
	/**编辑保存*/
	public void requestSaveObject(String tid,String sn,String level) {
		// Same reset as the list fetch, so onFinished acts only on this save's response.
		hasError2 = false;
		lresult2 = null;
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/skillEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				// The skill's id is sent as "sid", with the skill name as "sn" and the level as a
				// string from "1" to "5".
				params.addQueryStringParameter("sid", tid);
				params.addQueryStringParameter("sn", sn);
				params.addQueryStringParameter("level", level);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						if(!hasError2 && lresult2 != null){
							parseSaveJson(lresult2);
						}else{
							// Only a failed or body-less save gives feedback here; a received
							// response goes to parseSaveJson.
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult2 = arg0;
					}
					
				});
			};
		}.start();
	}
	
	
	/**编辑保存解析*/
	public void parseSaveJson(String context) {
	}
	
	
	/**删除*/
	public void requestDelObject(String sid) {
		// Same reset as the other two requests, using the third flag and result pair.
		hasError3 = false;
		lresult3 = null;
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/skillDelete.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("sid", sid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError3 = true;
					}

					@Override
					public void onFinished() {
						if(!hasError3 && lresult3 != null){
							parseDelJson(lresult3);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult3 = arg0;
					}
					
				});
			};
		}.start();
	}
	
	
	/**删除解析*/
	public void parseDelJson(String context) {
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			// In the delete response "main" is a message string, shown as a toast whether or not
			// error is set.
			String msg = object.getString("main");
			if(!error){
				toast.showToast(msg);
				// After a successful delete the whole list is fetched again rather than removing
				// the row locally.
				requestObject();
			}else{
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if(start_ad.isRunning()){
			start_ad.stop();
		}
	}
	
	
	/**按键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back and save buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		// False is returned for every key, and super.onKeyDown is not called.
		return false;
	}
	
	
	protected void onResume() {
		super.onResume();
		// Reports the page resume and pause to the Umeng analytics agent so it can track this
		// screen's sessions.
		MobclickAgent.onResume(this);
	}
	
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	/**
	 * Binds one row per ResumeCreate, showing the skill name, a seek bar for its level, a label
	 * that follows the bar's thumb, and a delete text.
	 */
	public class SkillsShowAdapter extends BaseAdapter{
		private Context context;
		private List<ResumeCreate> list;
		
		public SkillsShowAdapter(Context context,List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
			displaysMetrics = getResources().getDisplayMetrics();
			width = displaysMetrics.widthPixels;
			// Pixels per seek bar unit: the screen width minus 51 dp, divided by the bar's 0 to
			// 100 range. For a 1080 px screen where dip2px returns 153, fDensity is 9.27, so level
			// 3 (progress 60) puts the label at (int)(60 × 9.27) = 556 px.
			fDensity = (width - Utils.dip2px(context, 51)) / 100;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Row views are recycled: a new view is inflated and its children cached in a
			// ViewHolder tag only when convertView is null.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.resumecreateeditorskillshow_listviewitem, null);
				vh = new ViewHolder();
				vh.skillshowpositiontv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_positiontv);
				vh.skillshowdeltv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_deltv);
				vh.skillshowshowtv = (TextView) convertView.findViewById(R.id.resumeeditorlistview_item_showtv);
				vh.skillshowseekbar = (SeekBar) convertView.findViewById(R.id.resumeeditorlistview_item_seekbar);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.skillshowpositiontv.setText(list.get(position).getSkillsshowposition());
			String result = list.get(position).getSkillsshowpercentage();
			// Stored level n from "1" to "5" maps to progress 20·n and a label margin of
			// 20·n·fDensity. The checks are separate ifs, but the values differ, so at most one
			// runs; any other value sets nothing, and a reused view keeps its last bar and label.
			if("1".equals(result)){
				vh.skillshowseekbar.setProgress(20);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (20 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("了解");
			}if("2".equals(result)){
				vh.skillshowseekbar.setProgress(40);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (40 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("熟悉");
			}if("3".equals(result)){
				vh.skillshowseekbar.setProgress(60);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (60 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("掌握");
			}if("4".equals(result)){
				vh.skillshowseekbar.setProgress(80);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (80 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("精通");
			}if("5".equals(result)){
				vh.skillshowseekbar.setProgress(100);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (100 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("专家");
			}
			
			// A final copy lets the listener below reach this row's views.
			final ViewHolder holder = vh;
			// A new listener is set on each bind, so a recycled bar always reports for the
			// position it currently shows.
			vh.skillshowseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int lastProgress;
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Starts from the stored level and maps the bar's current position, so a
					// release without moving re-sends the level the bar shows.
					String level = list.get(position).getSkillsshowpercentage();
					lastProgress = seekBar.getProgress();
					// The ranges do not overlap, so at most one branch sets the level. Level 1
					// covers progress 0 to 20, and level n above it 20·(n−1)+1 to 20·n.
					if(lastProgress >= 0 && lastProgress <= 20){
						holder.skillshowshowtv.setText("了解");
						level = "1";
					}if(lastProgress > 20 && lastProgress <= 40){
						holder.skillshowshowtv.setText("熟悉");
						level = "2";
					}if(lastProgress > 40 && lastProgress <= 60){
						holder.skillshowshowtv.setText("掌握");
						level = "3";
					}if(lastProgress > 60 && lastProgress <= 80){
						holder.skillshowshowtv.setText("精通");
						level = "4";
					}if(lastProgress > 80 && lastProgress <= 100){
						holder.skillshowshowtv.setText("专家");
						level = "5";
					}
					
					// The id and name come from the same list item the bar was bound to, so the
					// save targets this row's skill.
					String tid = list.get(position).getId();
					String sn = list.get(position).getSkillsshowposition();
					// The list item takes the new level, so the row rebinds with it.
					list.get(position).setSkillsshowpercentage(level);
					requestSaveObject(tid,sn,level);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// Moves the label with the thumb: for progress 50 and fDensity 9.27 the margin
					// is 463 px.
					LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsStrength.leftMargin = (int) (progress * fDensity);
					holder.skillshowshowtv.setLayoutParams(paramsStrength);
					// Progress 0 matches no range here, so the label keeps its previous text until
					// release, when onStopTrackingTouch labels it as level 1.
					if(progress > 0 && progress <= 20){
						holder.skillshowshowtv.setText("了解");
					}if(progress > 20 && progress <= 40){
						holder.skillshowshowtv.setText("熟悉");
					}if(progress > 40 && progress <= 60){
						holder.skillshowshowtv.setText("掌握");
					}if(progress > 60 && progress <= 80){
						holder.skillshowshowtv.setText("精通");
					}if(progress > 80 && progress <= 100){
						holder.skillshowshowtv.setText("专家");
					}
					lastProgress = progress;
				}
			});
			
			vh.skillshowdeltv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The id is read from the list at click time, at the position this row view
					// was last bound to.
					requestDelObject(list.get(position).getId());
				}
			});
			
			return convertView;
		}
		
	}
	
	
	/**
	 * Caches one row's name label, delete text, level label and seek bar so getView finds them
	 * without a lookup on reuse.
	 */
	public static class ViewHolder{
		private TextView skillshowpositiontv,skillshowdeltv,skillshowshowtv;
		private SeekBar skillshowseekbar;
	}

}
