/*
 * Shows a user's sign-in status and growth record, and lets the user sign in for the day. Loading
 * starts in initView: requestObject fetches the sign count for the key from BridgeApplication, and
 * parseJson fills in the point text, the last sign-in time, the button label, the progress bar and
 * the record list. Tapping the sign text calls requestSignObject. When that reply reports no
 * error, parseSignJson marks the day as signed and calls requestObject again, so the whole page
 * reloads. Each request keeps its own error flag and result string, which the callbacks set and
 * onFinished reads.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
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

public class SignInActivity extends Activity implements View.OnClickListener{
	private ImageView backiv;
	private TextView signtv;
	private TextView timetv;
	private TextView wheretv;
	private ListViewForScrollView listview;
	private TextView nodatetv;
	private List<Forum> list;
	private TextView individualstarstv;
	private TextView mypointstv;
	private TextView invitefriendstv;
	private GrowthRecordAdapter adapter;
	private ProgressBar seekbar;
	private String uid;
	/**
	 * Sign-in state from the server, where only "1" means today is already signed. It holds "0"
	 * until the first reply arrives.
	 */
	private String sign="0";
	private ToastUtils toast;
	private TextView nodatetvsss;
	private RelativeLayout datelayout;
	private String where;
	private String time;
	private ScrollView sv;
	/**
	 * Per-request outcome: onError sets the flag, onSuccess stores the body, and onFinished parses
	 * only when the flag is clear and a body arrived. Pair 1 belongs to the status request and
	 * pair 2 to the sign-in request, so the two requests never overwrite each other's state.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		initView();
	}
	public void initView(){
		toast=new ToastUtils(this);
		nodatetvsss=(TextView) findViewById(R.id.activity_signin_nodatetvsss);
		datelayout=(RelativeLayout)findViewById(R.id.activity_signin_layout);
		sv=(ScrollView) findViewById(R.id.activity_signin_scrollview);
		sv.smoothScrollTo(0, 0);
		backiv=(ImageView)findViewById(R.id.activity_signin_back);
		backiv.setOnClickListener(this);
		wheretv=(TextView)findViewById(R.id.activity_signin_resulttv);
		seekbar=(ProgressBar)findViewById(R.id.activity_signin_growth_progress);
		// The bar only displays growth points, and its value is set only in parseJson.
		seekbar.setEnabled(false);
		signtv=(TextView)findViewById(R.id.activity_signin_signtv);
		signtv.setOnClickListener(this);
		timetv=(TextView)findViewById(R.id.activity_signin_timetv);
		listview=(ListViewForScrollView)findViewById(R.id.activity_signin_listview);
		nodatetv=(TextView)findViewById(R.id.activity_signin_nodatetv);
		list=new ArrayList<Forum>();
		individualstarstv=(TextView)findViewById(R.id.activity_signin_individualstarstv);
		mypointstv=(TextView)findViewById(R.id.activity_signin_mypointstv);
		invitefriendstv=(TextView)findViewById(R.id.activity_signin_invitefriendstv);
		individualstarstv.setOnClickListener(this);
		mypointstv.setOnClickListener(this);
		invitefriendstv.setOnClickListener(this);
		// The status request starts only after every view is bound, because its completion path
		// writes to those views.
		requestObject();
	}
	public void requestObject(){
		// Hides the content behind a loading message until onFinished chooses between parseJson
		// and the failure text.
		datelayout.setVisibility(View.GONE);
		nodatetvsss.setVisibility(View.VISIBLE);
		nodatetvsss.setText("数据加载中...");
		// clear the state of any earlier request
		hasError1 = false;
		lresult1 = null;
		// The thread only reads the user key and starts the request, and the reply comes back
		// through the callback methods below.
		new Thread(){
			@Override
			public void run() {
				uid=BridgeApplication.getKey();
				String urlss=Bridge_URL.BASE_URL+"NewVerSundry/signCount.json";
				RequestParams params=new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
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
						// Parsing needs both a clear flag and a body, so any request that ends
						// without onSuccess also lands on the failure text.
						if (!hasError1 && lresult1 != null) {
							parseJson(lresult1);
						} else {
							datelayout.setVisibility(View.GONE);
							nodatetvsss.setVisibility(View.VISIBLE);
							nodatetvsss.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult1 = arg0;
					}
				});
			}
		}.start();
	}
	public void parseJson(String context){
		datelayout.setVisibility(View.VISIBLE);
		nodatetvsss.setVisibility(View.GONE);
		// Empties the shared list before refilling it, so the reload after signing in does not
		// append the levels a second time.
		list.removeAll(list);
		// error keeps the last value read, so a JSONException thrown before getBoolean leaves it
		// false, and the list branch below decides what shows.
		boolean error = false;
		try {
			JSONObject object=new JSONObject(context);
			error=object.getBoolean("error");
			if(!error){
				JSONObject ob=object.getJSONObject("info");
				where=ob.getString("num");
				time=ob.getString("time");
				sign=ob.getString("sign");
				// An empty string or the text "null" from the server counts as no points, just
				// like a real null. Putting the null check last is fine, because equals called on
				// a literal accepts null.
				if("".equals(where)||"null".equals(where)||where ==null){
					wheretv.setText("暂无成长点");
				}else{
					wheretv.setText(where);
				}
				if("".equals(time)||"null".equals(time)||time ==null){
					timetv.setText("你还没签过到");
				}else{
					timetv.setText("上次签到 "+time);
				}
				if("1".equals(sign)){
					signtv.setText("今日已签到");
				}else{
					signtv.setText("马上签到");
				}
				// Each element of "level" becomes one Forum whose title holds the raw string,
				// which the adapter later renders as HTML.
				JSONArray array=object.getJSONArray("level");
				for(int i=0;i<array.length();i++){
					Forum f=new Forum();
					f.setTitle(array.getString(i));
					list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(list.size()>0){
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter over the same list is attached on every successful load.
				adapter=new GrowthRecordAdapter(this, list);
				listview.setAdapter(adapter);
			}else{
				nodatetv.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				nodatetv.setText("成长记录暂无");
			}
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			nodatetv.setText(StringUtils.getErrorString());
		}
		int pro;
		// Growth points drive the bar directly: a num of "35" gives progress 35, while an empty,
		// "null" or null value gives 0. When the reply had error set, where still holds the value
		// from an earlier reply.
		if("".equals(where)||"null".equals(where)||where ==null){
			pro=0;
		}else{
			pro=Integer.parseInt(where);
		}
		seekbar.setProgress(pro);
	}
	/**
	 * Sends the sign-in request. A transport error or a missing body shows the failure toast;
	 * otherwise parseSignJson handles the reply.
	 */
	public void requestSignObject(){
		// clear the state of any earlier request
		hasError2 = false;
		lresult2 = null;
		new Thread(){
			@Override
			public void run() {
				uid=BridgeApplication.getKey();
				String urlss=Bridge_URL.BASE_URL+"NewVerSundry/signIn.json";
				RequestParams params=new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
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
						if (!hasError2 && lresult2 != null) {
							parseSignJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult2 = arg0;
					}
				});
			}
		}.start();
	}
	public void parseSignJson(String context){
		try {
			JSONObject object=new JSONObject(context);
			boolean error=object.getBoolean("error");
			String msg=object.getString("main");
			// On success the label changes at once, and the status reloads to pick up the new
			// points and time. The server message in "main" is toasted either way.
			if(!error){
				signtv.setText("今日已签到");
				requestObject();
			}
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// The three stats entries all open IndividualStarsActivity, tell it which view to show
		// through the "type" extra, and then close this screen.
		switch(v.getId()){
		case R.id.activity_signin_back://返回按钮
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_signin_signtv://马上签到
			requestSignObject();
			break;
		case R.id.activity_signin_individualstarstv:
			Intent intent1=new Intent(this,IndividualStarsActivity.class);
			intent1.putExtra("type", "个人星级");
			startActivity(intent1);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_signin_mypointstv:
			Intent intent2=new Intent(this,IndividualStarsActivity.class);
			intent2.putExtra("type", "我的积分");
			startActivity(intent2);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_signin_invitefriendstv:
			Intent intent3=new Intent(this,IndividualStarsActivity.class);
			intent3.putExtra("type", "邀请好友");
			startActivity(intent3);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
	}
	/**
	 * 手机返回键 结束当前Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back icon and returns false.
		// Other keys get the default handling.
		boolean result=false;
		if(keyCode==event.KEYCODE_BACK){
			finish();
	        overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Renders each growth record as one row. Rows are reused through their ViewHolder tag, so the
	 * title view is looked up only when a row is first inflated.
	 */
	public class GrowthRecordAdapter extends BaseAdapter{

		private Context context;
		private List<Forum> list;

		public GrowthRecordAdapter(Context context,List<Forum> list) {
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
			ViewHolder vh;
			if(convertView==null){
				convertView=View.inflate(context, R.layout.signin_listviewitem, null);
				vh=new ViewHolder();
				vh.titletv=(TextView)convertView.findViewById(R.id.signin_listviewitem_titletv);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			// Titles are parsed as HTML, so tags inside a record string show up as styling rather
			// than literal text.
			Spanned title=Html.fromHtml(list.get(position).getTitle());
			vh.titletv.setText(title);
			return convertView;
		}
		
	}
	/**
	 * Holds a row's title view, stored as the row's tag in getView.
	 */
	public static class ViewHolder{
		private TextView titletv;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This call pairs with the one in onPause so the analytics library can time the visit to
		// this page.
		MobclickAgent.onResume(SignInActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SignInActivity.this);
	}
}
