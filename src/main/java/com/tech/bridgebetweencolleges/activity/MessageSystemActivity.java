/*
 * Shows the user's system messages. onCreate wires the back button and views, sets an empty
 * SystemAdapter on the list view, then calls requestObject. requestObject shows the loading
 * animation and sends an xUtils GET to the systemMsn endpoint, with the application key as uid.
 * Its callbacks store the body in lresult or set hasError, and onFinished either hands the body to
 * parseObject or shows the failure text. parseObject refills the adapter's list, sorts it with
 * ComparatorCompanyOrSystem, and decides which of the list, the animation and the text view stays
 * visible.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.CompanyMessage;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ComparatorCompanyOrSystem;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 系统消息详情界面
 *
 */
public class MessageSystemActivity extends Activity {

	private ImageView backiv;
	private CustomListView listview;
	private ImageView startiv;
	/**
	 * Frame animation taken from startiv's drawable; it runs while a request is pending and is
	 * stopped in onDestroy if still running.
	 */
	private AnimationDrawable start_ad;
	private TextView nodatetv;
	
	private String key;
	private SystemAdapter adapter;
	/**
	 * Set by onError and read by onFinished to choose the failure text over parsing.
	 */
	private boolean hasError=false;
	/**
	 * Raw response body stored by onSuccess; null in onFinished means no body arrived, so the
	 * failure text is shown.
	 */
	private String lresult=null;
	public ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagesystem);
		
		toast = new ToastUtils(this);
		backiv=(ImageView)findViewById(R.id.activity_messagesystem_back);
		backiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0,R.anim.activity_right_open);
			}
		});
		
		nodatetv=(TextView)findViewById(R.id.activity_messagesystem_nodatetv);
		startiv=(ImageView)findViewById(R.id.activity_messagesystem_startiv);
		// The cast requires the layout to give startiv an AnimationDrawable; any other drawable
		// type throws ClassCastException here.
		start_ad=(AnimationDrawable)startiv.getDrawable();
		listview=(CustomListView)findViewById(R.id.activity_messagesystem_listview);
		adapter=new SystemAdapter(this);
		listview.setAdapter(adapter);
		requestObject();
	}
	
	/**
	 * Puts the screen in its loading state and runs the request from a new thread; the outcome is
	 * handled in onFinished, which xUtils calls after onSuccess, onError or onCancelled.
	 */
	public void requestObject() {
		startiv.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		// Stopping before starting makes an animation that is already running begin again from its
		// first frame.
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		new Thread(){
			@Override
			public void run() {
				// The key is read when the thread runs and is sent as the uid query parameter.
				key=BridgeApplication.getKey();
				String urlss=Bridge_URL.BASE_URL+"NewVerUmsn/systemMsn.json";
				RequestParams params=new RequestParams(urlss);
				params.addQueryStringParameter("uid", key);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError=true;
					}

					@Override
					public void onFinished() {
						// Parsing happens only when no error was reported and a body was received;
						// a cancelled request leaves lresult null and so also shows the failure
						// text.
						if (hasError==false && lresult!=null) {
							parseObject(lresult);
						}else{
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
							startiv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult=arg0;
					}
				});
			}
		}.start();
	}
	
	/**
	 * 解析返回回来的json对象
	 * @param context
	 */
	public void parseObject(String context){
		// This empties the adapter's list. A body without an "error" key throws before anything is
		// added, and the catch below makes the error text show.
		adapter.list.removeAll(adapter.list);
		boolean error=false;
		try {
			JSONObject object=new JSONObject(context);
			error=object.getBoolean("error");
			if (error == false) {// 返回数据没有错误
				JSONArray array = object.getJSONArray("main");
				// A JSONException on any item ends the loop, and the error text is shown instead of
				// the items already added.
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					CompanyMessage cm = new CompanyMessage();
					cm.setContent(ob.getString("content"));
					cm.setC_time(ob.getString("c_time"));
					adapter.list.add(cm);
					// Sorting and notifying sit inside the loop, so the list is re-sorted once per
					// added item; the order is whatever ComparatorCompanyOrSystem defines.
					ComparatorCompanyOrSystem comparator=new ComparatorCompanyOrSystem();
					Collections.sort(adapter.list, comparator);
					adapter.notifyDataSetChanged();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			error=true;
		}
		if (adapter.list.size()>0) {
			listview.setVisibility(View.VISIBLE);
			startiv.setVisibility(View.GONE);
			nodatetv.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// Selecting position size(), one past the last row, moves the view to the end of the
			// list.
			listview.setSelection(adapter.list.size());
		}else{
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText("系统消息详情为空");
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
		// This check comes last so that, when the server sends "error": true or the body cannot be
		// parsed, the error text replaces the list or the empty-list message set just above.
		if (error==true) {
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by finishing with the slide-out animation and returns false; every other
		// key goes to the default handling.
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	/**
	 * 自定义适配器
	 *
	 */
	public class SystemAdapter extends BaseAdapter{

		private Context context;
		/**
		 * Owned by the adapter but cleared and filled directly by parseObject, which then calls
		 * notifyDataSetChanged.
		 */
		private List<CompanyMessage> list;
		
		public SystemAdapter(Context context){
			this.context=context;
			this.list=new ArrayList<CompanyMessage>();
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
			// A fresh row is inflated for every position and convertView is not reused; the
			// ViewHolder only groups the two text views for this call.
			ViewHolder vh=new ViewHolder();
			View view=View.inflate(context, R.layout.activity_messagesystem_listviewitem, null);
			vh.timetv=(TextView)view.findViewById(R.id.activity_messagesystem_listviewitem_listviewitem_listviewitem_timetv);
			vh.contexttv=(TextView)view.findViewById(R.id.activity_messagesystem_listviewitem_listviewitem_listviewitem_contexttv);
			vh.timetv.setText(list.get(position).getC_time());
			   
			String Company_name = "示例平台";
			String title = "系统消息";
			String context = list.get(position).getContent();
			// Builds three lines: the fixed title, the fixed name, then the message content.
			String result = title+"\n"+Company_name+"\n"+context;  
			vh.contexttv.setText(result);
			return view;
		}
		
	}
	public static class ViewHolder{
		private TextView timetv;
		private TextView contexttv;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below bracket the time this screen is in the
		// foreground for analytics.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
