/*
 * Shows the signed-in user's resumes in a list fetched from the server, with a loading animation
 * while the request runs and a message when the list is empty or the request fails. The list is
 * reloaded in onResume and again after a successful delete or set-as-default call. Long-pressing a
 * row stores its id in rid and its index in defposition; the adapter then highlights that row, and
 * a bottom popup opens whose delete button sends rid to the server. Tapping a row's default marker
 * asks the server to make that resume the default, but only when its completeness is at least 80.
 * The preview, name and edit views open other screens, passing the resume id.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Resume;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ComparatorResume;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A single onClick handler switches on the view id to serve the back icon, the create-resume row
 * and the popup's two buttons.
 */
public class ResumeActivity extends Activity implements OnClickListener {

	private ImageView backiv, startiv;
	private RelativeLayout createlayout;
	private ListView listview;
	private ResumeAdapter adapter;
	private AnimationDrawable start_ad;
	/**
	 * Help text shown above the list, and only while the list has items: tick a resume's left side
	 * to make it the default, and long-press a resume to delete it.
	 */
	private String show = "勾选简历左侧，设为默认简历，投递职位时可直接投递。\n\n长按简历可以删除选择的简历。";
	private TextView nodatetv, showtv;
	/**
	 * uid is read again from BridgeApplication.getKey() before each request; rid holds the id
	 * picked by the last long press, is sent by the delete button, and is reset to "" on cancel.
	 */
	private String uid, rid ="";
	private PopupWindow del_ppw;
	private Button del_btn, cancal_btn;
	private ToastUtils toast;
	/**
	 * Index of the row drawn with the highlight background; -1 means no row is highlighted.
	 */
	private int defposition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume);
		toast = new ToastUtils(ResumeActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_resume_back);
		backiv.setOnClickListener(this);
		createlayout = (RelativeLayout) findViewById(R.id.activity_resume_newresumelayout);
		createlayout.setOnClickListener(this);
		showtv = (TextView) findViewById(R.id.activity_resume_showtv);
		showtv.setText(show);
		nodatetv = (TextView) findViewById(R.id.activity_resume_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_resume_startiv);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		listview = (ListView) findViewById(R.id.activity_resume_listview);
		adapter = new ResumeAdapter(this);
		listview.setAdapter(adapter);
		
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's id and index are saved so that the popup's delete button and the
				// adapter's highlight both refer to the resume that was pressed.
				rid = adapter.resumes.get(position).getId();
				defposition = position ;
				// Redraws the rows so that getView paints the pressed row with the highlight
				// background.
				adapter.notifyDataSetChanged();
				// Builds the popup on the first long press; on later presses it dismisses the open
				// popup, and the next line shows it again.
				getCancalPopupWindowInstance();
				del_ppw.showAtLocation(
						(View) findViewById(R.id.activity_resume_layoutsssfff),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return false;
			}
		});
	}
	
	/**
	 * Sends uid and rid to the resume-cancel endpoint on a new thread. The callback stores its
	 * outcome in hasError1 and lresult1, and onFinished decides what happens next: it parses the
	 * reply, or shows a failure toast when the request failed or returned no body.
	 */
	public void requestDelResumeObject(final String rid) {
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/resumeCancel.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				// Both fields are reset before each request, so a failure or body left over from
				// an earlier delete cannot affect this one.
				hasError1 = false;
				lresult1 = null;
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {}

					@Override
					public void onFinished() {
						// onFinished follows both success and error, so the body is parsed only
						// when no error was flagged and a body arrived.
						if (!hasError1 && lresult1 != null) {
							parseDelResumeJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * The reply is expected to hold a boolean "error" and a string "main" message, and the message
	 * is shown either way. If either key is missing or the JSON is malformed, an error toast is
	 * shown and the list is still reloaded.
	 */
	public void parseDelResumeJson(String context) {
		try {
			JSONObject jsonObject = new JSONObject(context);
			boolean error = jsonObject.getBoolean("error");
			String msg = jsonObject.getString("main");
			if (!error) {
				toast.showToast(msg);
				// The highlighted index no longer matches a row once the list changes, so it is
				// cleared before the list is fetched again.
				defposition = -1 ;
				requestJsonObject();
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
			defposition = -1 ;
			requestJsonObject();
		}
	}
	
	/**
	 * Either dismisses the existing popup so the caller can show it again, or creates the popup
	 * the first time it is needed.
	 */
	public void getCancalPopupWindowInstance() {
		if (null != del_ppw) {
			del_ppw.dismiss();
		} else {
			initcancalPopuptWindow();
		}
	}

	public void initcancalPopuptWindow() {
		View popupWindow_view = View.inflate(this,
				R.layout.delresumepopupview, null);
		del_btn = (Button) popupWindow_view
				.findViewById(R.id.delresumepopupview_clearbtn);
		cancal_btn = (Button) popupWindow_view
				.findViewById(R.id.delresumepopupview_cancalbtn);
		del_btn.setOnClickListener(this);
		cancal_btn.setOnClickListener(this);

		del_ppw = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		del_ppw.setBackgroundDrawable(new BitmapDrawable());
		del_ppw.setOutsideTouchable(true);
		del_ppw.setAnimationStyle(R.style.AnimBottom);
		// This semi-transparent black background replaces the bitmap set above. A non-null
		// background together with outside-touchable lets a tap outside the popup close it.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		del_ppw.setBackgroundDrawable(dw);
	}

	public void dismissPpw() {
		// del_ppw stays null until the first long press, so the back, create and destroy paths can
		// call this safely before that.
		if (null != del_ppw) {
			del_ppw.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_resume_back:
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			dismissPpw();
			break;
		case R.id.activity_resume_newresumelayout://新建简历
			Intent intent = new Intent(this,ResumeCreateActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissPpw();
		break;
		case R.id.delresumepopupview_clearbtn://删除
			// The highlight stays on the row until the delete reply resets defposition and reloads
			// the list.
			requestDelResumeObject(rid);
			 dismissPpw();
		break;
		case R.id.delresumepopupview_cancalbtn://取消
			dismissPpw();
			// Cancel clears the selection and redraws, so the row loses its highlight.
			rid = "";
			defposition = -1;
			adapter.notifyDataSetChanged();
		break;
		}
	}

	/**
	 * Shows only the loading animation, then fetches this uid's resumes on a new thread. On
	 * success, parseJson fills the list; on failure, or when no body arrives, the failure text
	 * replaces the animation.
	 */
	private void requestJsonObject() {
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		showtv.setVisibility(View.GONE);
		// Stopping before starting restarts an animation that is already running from its first
		// frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/exhibitResumes.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				hasError2 = false;
				lresult2 = null;
				x.http().get(params, new CommonCallback<String>() {
					// This callback keeps its failure flag and body in its own fields, so each
					// list request reads only its own result.
					private boolean failed = false;
					private String body = null;
					
					@Override
					public void onSuccess(String result) {
						body = result;
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						failed = true;
					}
					
					@Override
					public void onCancelled(CancelledException cex) {}
					
					@Override
					public void onFinished() {
						if(!failed && body != null){
							parseJson(body);
						}else{
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
							startiv.setVisibility(View.GONE);
							showtv.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	
	}
	
	/**
	 * Clears the adapter's list and rebuilds it from the "main" array; each item's id,
	 * resume_name, c_time, percent and is_default are read as strings. If the body cannot be
	 * parsed at all, error stays false and the list stays empty, so the empty-list message is
	 * shown rather than the error text. If parsing fails partway through the array, the items
	 * already added stay visible.
	 */
	private void parseJson(String content) {
		// Removing the list's own contents empties it.
		adapter.resumes.removeAll(adapter.resumes);
		boolean error = false;
		try {
			JSONObject root = new JSONObject(content);
			error = root.getBoolean("error");
			if (!error) {
				JSONArray jsonArray = root.getJSONArray("main");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					Resume resume = new Resume();
					resume.setId(item.getString("id")); // 简历id
					resume.setResume_name(item.getString("resume_name"));
					resume.setResume_time(item.getString("c_time"));
					resume.setResume_perfect(item.getString("percent"));
					resume.setResume_default(item.getString("is_default"));
					
					adapter.resumes.add(resume);
					ComparatorResume comparator = new ComparatorResume();
					// The list is sorted and redrawn after each item is added, so it is in
					// ComparatorResume order even if a later item fails to parse.
					Collections.sort(adapter.resumes,comparator);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Three outcomes: rows are shown with the help text, the no-resume message is shown, or,
		// when the server set "error", the error text is shown.
		if (!error) {
			if (adapter.resumes.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				showtv.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}else{
				nodatetv.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				showtv.setVisibility(View.GONE);
				// Tells the user they have not created any resume yet.
				nodatetv.setText("亲，您还没有创建过简历哦");
			}
		} else {
			nodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			showtv.setVisibility(View.GONE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * Asks the update endpoint to make resume rid the default by sending default=1. The outcome is
	 * stored in hasError3 and lresult3 and handled in onFinished, in the same way as the delete
	 * request.
	 */
	public void requestDefaultResumeObject(final String rid) {
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/updateResume.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("default", "1");
				hasError3 = false;
				lresult3 = null;
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult3 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {}

					@Override
					public void onFinished() {
						if (!hasError3 && lresult3 != null) {
							parseDefaultResumeJson(lresult3);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	public void parseDefaultResumeJson(String context) {
		try {
			JSONObject jsonObject = new JSONObject(context);
			boolean error = jsonObject.getBoolean("error");
			String msg = jsonObject.getString("main");
			if (!error) {
				toast.showToast(msg);
				// Reloads the list so that each row's default marker matches the server after the
				// change.
				requestJsonObject();
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}
	
	/**
	 * The activity reads and rewrites the resumes list directly. Each item's id is its position in
	 * that list.
	 */
	private class ResumeAdapter extends BaseAdapter {

		private Context mContext;
		private List<Resume> resumes;

		public ResumeAdapter(Context context) {
			mContext = context;
			resumes = new ArrayList<Resume>();
		}

		@Override
		public int getCount() {
			return resumes.size();
		}

		@Override
		public Object getItem(int position) {
			return resumes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.resume_listviewitem, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.resume_listviewitem_relativelayout);
				holder.editoriv = (ImageView) convertView
						.findViewById(R.id.resume_listviewitem_editoriv);
				holder.defaultlayout = (RelativeLayout) convertView
						.findViewById(R.id.resume_listviewitem_defaultlayout);
				holder.resumename = (TextView) convertView
						.findViewById(R.id.resume_listviewitem_resumename);
				holder.resumetime = (TextView) convertView
						.findViewById(R.id.resume_listviewitem_resumetime);
				holder.previewlayout = (RelativeLayout) convertView
						.findViewById(R.id.resume_listviewitem_resumepreviewlayout);
				holder.resumperfect = (TextView) convertView
						.findViewById(R.id.resume_listviewitem_resumperfect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row picked by the last long press gets the highlight background, and every other
			// row gets the normal one.
			if(defposition == position){
				holder.layout.setBackgroundResource(R.drawable.xiaoqiqiaohongse_bg);
			}else{
				holder.layout.setBackgroundResource(R.drawable.xiaoqiqiao_bg);
			}
			Resume resume = resumes.get(position);
			holder.resumename.setText(resume.getResume_name());
			holder.resumetime.setText(resume.getResume_time());
			String perfect = resume.getResume_perfect();
			// A negative completeness is shown as zero, so "-5" becomes "完善度：0%". Empty, "null"
			// and null values are shown as they are.
			if(!"".equals(perfect) && !"null".equals(perfect) && perfect != null && Integer.parseInt(perfect) < 0){
				perfect = "0" ;
			}
			holder.resumperfect.setText("完善度：" + perfect + "%");
			// The click handlers read adapter.resumes at click time, so they act on whatever
			// resume holds this index when the tap happens.
			final int pp = position ;
			holder.previewlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeActivity.this, ResumePreviewActivity.class);
					intent.putExtra("rid", adapter.resumes.get(pp).getId());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			
			holder.editoriv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeActivity.this, ResumeEditorActivity.class);
					intent.putExtra("rid", adapter.resumes.get(pp).getId());
					intent.putExtra("name", adapter.resumes.get(pp).getResume_name());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			holder.resumename.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeActivity.this, ResumeEditorActivity.class);
					intent.putExtra("rid", adapter.resumes.get(pp).getId());
					intent.putExtra("name", adapter.resumes.get(pp).getResume_name());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
			
			final String defaultss = adapter.resumes.get(pp).getResume_default() ;
			// "0" draws the not-default marker and "1" draws the default marker.
			if("0".equals(defaultss)){
				holder.defaultlayout.setBackgroundResource(R.drawable.resume_bgsss3);
			}
			if("1".equals(defaultss)){
				holder.defaultlayout.setBackgroundResource(R.drawable.resume_bgsss1);
			}
			final String perfectss = adapter.resumes.get(pp).getResume_perfect() ;
			// The click rule: completeness must be present and at least 80. Then a "0" resume is
			// sent to the server as the new default, and a "1" resume only gets an "already
			// default" toast.
			holder.defaultlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!"".equals(perfectss) && !"null".equals(perfectss) && perfectss != null){
						// For example, "75" fails this check and shows the not-complete-enough
						// toast; "80" passes.
						if(Integer.parseInt(perfectss) >= 80){
							if("0".equals(defaultss)){
								requestDefaultResumeObject(adapter.resumes.get(pp).getId());
							}
							if("1".equals(defaultss)){
								toast.showToast("此简历已是默认简历了");
							}
						}else{
							toast.showToast("此简历完善度不够80%\n不可设置成默认简历");
						}
					}else{
						toast.showToast("此简历暂时不可设置成默认简历");
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Stored as the row's tag, so the lookups by id run only once for each inflated row and are
	 * reused when the row is recycled.
	 */
	private class ViewHolder {
		private RelativeLayout layout,defaultlayout,previewlayout;
		private ImageView editoriv;
		private TextView resumename, resumetime, resumperfect;
	}
	
	/**
	 * Outcome flag and body for each request: pair 1 is used by the delete request and pair 3 by
	 * the set-default request. Each request resets its pair, its callback writes it, and its
	 * onFinished reads it.
	 */
	private boolean hasError1 = false ;
	private boolean hasError2 = false ;
	private boolean hasError3 = false ;
	private String lresult1 = null ;
	private String lresult2 = null ;
	private String lresult3 = null ;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back icon: it closes the screen with the exit
		// animation and dismisses the popup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			dismissPpw();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		dismissPpw();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the list every time the screen comes to the front, including on return from the
		// create, edit and preview screens, so changes made there are shown.
		requestJsonObject();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
