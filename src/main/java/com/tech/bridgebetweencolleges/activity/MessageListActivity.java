/*
 * Message centre page: two rows open the system and company message screens, and a list shows
 * private-message conversations. Every onResume calls requestObject, which fetches userMsn.json
 * for the current key. The callbacks store the body or an error flag in shared fields, and
 * onFinished hands the body to parseObject. parseObject rebuilds the adapter list and shows the
 * list, an empty text or an error text. Tapping a row opens MessageChatActivity with that member's
 * id and nickname.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Message;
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

/**
 * 消息中心：系统消息、公司消息，以及私信会话（与我互发过私信的会员，最新的在前）
 */
public class MessageListActivity extends Activity implements View.OnClickListener {
	private ImageView backiv;
	private RelativeLayout systemlayout, companylayout;
	private TextView nodatetv;
	private ListView listview;
	private TalkAdapter adapter;
	public ToastUtils toast;

	/**
	 * Shared by the request callbacks and reset at the start of each request, so onFinished judges
	 * only the current response.
	 */
	private boolean hasError = false;
	private String lresult = null;
	/**
	 * Set from BridgeApplication.getKey() on the request thread and sent as query parameter "uid".
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_messagelist_back);
		systemlayout = (RelativeLayout) findViewById(R.id.activity_messagelist_systemlayout);
		companylayout = (RelativeLayout) findViewById(R.id.activity_messagelist_companylayout);
		backiv.setOnClickListener(this);
		systemlayout.setOnClickListener(this);
		companylayout.setOnClickListener(this);
		nodatetv = (TextView) findViewById(R.id.activity_messagelist_nodatetv);
		listview = (ListView) findViewById(R.id.activity_messagelist_listview);
		adapter = new TalkAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 私信：对方会员id与昵称
				Intent intent = new Intent(MessageListActivity.this, MessageChatActivity.class);
				// The id is the conversation's "tid" field. The nickname is passed raw, so a blank
				// one arrives as stored, not as the adapter's "昵称未填写" placeholder.
				intent.putExtra("id", adapter.list.get(arg2).getId());
				intent.putExtra("name", adapter.list.get(arg2).getNick_name());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_messagelist_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_messagelist_systemlayout:
			Intent systemintent = new Intent(this, MessageSystemActivity.class);
			startActivity(systemintent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_messagelist_companylayout:
			Intent companyintent = new Intent(this, MessageCompanyActivity.class);
			startActivity(companyintent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：获取私信会话列表
	 */
	public void requestObject() {
		// The loading text and hidden list stay until onFinished replaces them.
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		listview.setVisibility(View.GONE);
		hasError = false;
		lresult = null;
		new Thread() {
			@Override
			public void run() {
				// The key is read again each time a request starts, so a changed key takes effect
				// on the next onResume.
				key = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUmsn/userMsn.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", key);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// On error, cancellation or an empty body this shows getFailureString. The
						// text has no click listener, so the next try happens only at the next
						// onResume.
						if (!hasError && lresult != null) {
							parseObject(lresult);
						} else {
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
							listview.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Rebuilds the conversation list from the "main" array. Each row's text joins time and content
	 * with two spaces; for example c_time "10:30" and content "hi" give "10:30  hi".
	 */
	public void parseObject(String context) {
		// Empties the list first, so stale conversations vanish even when parsing fails.
		adapter.list.removeAll(adapter.list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Message msg = new Message();
					msg.setId(ob.getString("tid"));
					msg.setNick_name(ob.getString("nick_name"));
					// A missing "tid", "nick_name", "c_time" or "content" field throws and turns
					// the whole response into the error text.
					msg.setContext(ob.getString("c_time") + "  " + ob.getString("content"));
					adapter.list.add(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		// Three outcomes: a non-empty list is shown; a clean empty result shows "私信联系人暂无"; any
		// error shows the error string.
		if (!error) {
			if (adapter.list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("私信联系人暂无");
				listview.setVisibility(View.GONE);
			}
		} else {
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
		}
	}

	public class TalkAdapter extends BaseAdapter {
		private Context context;
		private List<Message> list;

		public TalkAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<Message>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder vh = null;
			if (arg1 == null) {
				arg1 = View.inflate(context, R.layout.messagelist_listviewitem, null);
				vh = new ViewHolder();
				vh.nametv = (TextView) arg1.findViewById(R.id.messagelist_listviewitem_nametv);
				vh.contexttv = (TextView) arg1.findViewById(R.id.messagelist_listviewitem_contexttv);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			// Nicknames that are null, empty or the literal "null" show "昵称未填写"; a blank text line
			// shows as empty rather than "null".
			String name = list.get(arg0).getNick_name();
			if ("".equals(name) || "null".equals(name) || name == null) {
				vh.nametv.setText("昵称未填写");
			} else {
				vh.nametv.setText(name);
			}
			String sign = list.get(arg0).getContext();
			if ("".equals(sign) || "null".equals(sign) || sign == null) {
				vh.contexttv.setText("");
			} else {
				vh.contexttv.setText(sign);
			}
			return arg1;
		}
	}

	public static class ViewHolder {
		private TextView nametv, contexttv;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit animation and skips super, so only this handler acts on it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 每次回到本界面刷新会话
		requestObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
