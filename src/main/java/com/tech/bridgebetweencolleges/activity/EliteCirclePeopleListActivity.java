/*
 * Shows elite members grouped by category, using two grids: one for the categories and one for the
 * people in the selected category. On create, the category request runs first. Its parser selects
 * the first category and starts the people request, so the list always follows the category load.
 * Tapping another category reloads page 1 of people, and the "more" label appends later pages. The
 * people and page callbacks compare a shared sequence number, so a reply for an older category is
 * dropped.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.EliteCircleCecommendedAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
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

public class EliteCirclePeopleListActivity extends Activity implements
		View.OnClickListener {
	private ImageView backiv;// 返回键
	// GridView---精英分类栏目
	private GridView typegridview;// 精英标题栏
	private TextView typenodatetv;// 提示条文字
	private EliteCircleTypeAdapter typeadapter;// 精英标题
	private List<Forum> typelist;// 精英标题数据源
	// GridView---精英列表
	private GridViewForScrollView listgridview;// 精英列表
	private TextView listnodatetv;// 提示条文字
	private EliteCircleCecommendedAdapter listadapter;// 精英列表
	private List<Forum> listlist;// 精英列表数据源
	private TextView moretv;

	public ToastUtils toast;
	/**
	 * Page of people last asked for. Both list requests reset it to 1. The "more" click raises it
	 * before requestPageObject reads it. A failed or unreadable page lowers it again.
	 */
	private Integer page = 1;

	/**
	 * Index of the highlighted category that the type adapter compares in getView. It stays -1,
	 * with no highlight, until the categories load.
	 */
	private int pp = -1;
	/**
	 * Row counts taken before and after a page is appended. Their difference is the number
	 * reported in the load toast.
	 */
	private int befornum = 0;
	private int afternum = 0;

	/**
	 * Category id sent as the "type" query parameter. It is still unset when the category request
	 * is sent from onCreate.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclepeoplelist);
		initView();

		typegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The highlight index is set before notifyDataSetChanged, so the tapped category
				// is redrawn as selected while its people load.
				type = typelist.get(arg2).getId();
				pp = arg2;
				typeadapter.notifyDataSetChanged();
				requestObject();
			}
		});

		listgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int p, long ll) {
				Intent Cpintent = new Intent(
						EliteCirclePeopleListActivity.this,
						MineSpacesActivity.class);
				// The id stored on each person is the "member_id" from the reply, passed on as
				// "uid".
				Cpintent.putExtra("uid", listlist.get(p).getId());
				startActivity(Cpintent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

	}

	public void initView() {
		toast = new ToastUtils(EliteCirclePeopleListActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_elitecirclepeoplelist_backiv);
		backiv.setOnClickListener(this);

		typegridview = (GridView) findViewById(R.id.activity_elitecirclepeoplelist_typegridview);
		typenodatetv = (TextView) findViewById(R.id.activity_elitecirclepeoplelist_typenodatetv);
		typelist = new ArrayList<Forum>();

		listgridview = (GridViewForScrollView) findViewById(R.id.activity_elitecirclepeoplelist_peoplegridview);
		listnodatetv = (TextView) findViewById(R.id.activity_elitecirclepeoplelist_peoplenodatetv);
		listlist = new ArrayList<Forum>();
		moretv = (TextView) findViewById(R.id.activity_elitecirclepeoplelist_moretv);
		moretv.setOnClickListener(this);
		// Starts the load chain. The people list is requested only after the category reply has
		// been parsed.
		requestTypeObject();
	}

	/**
	 * Reply and error flag filled by the callbacks of requestTypeObject and read in its
	 * onFinished. The error flag is reset before each request.
	 */
	private String lresult1 = null;
	private boolean hasError1 = false;
	public void requestTypeObject() {
		moretv.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				page = 1;
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerSelite/eliteUsers.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				hasError1 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						// Any error, or no body, shows the failure toast and leaves the categories
						// unparsed.
						if (hasError1 || lresult1 == null) {
							toast.showToast(StringUtils.getFailureString());
							moretv.setVisibility(View.GONE);
						} else {
							parseTypeObject(lresult1);
						}
					}
				});
					
			}
		}.start();
	}

	public void parseTypeObject(String context) {
		// Clears the list in place, because the type adapter holds this same list object.
		typelist.removeAll(typelist);
		boolean error = false;
		try {
			JSONObject Tojb = new JSONObject(context);
			// A reply without a "type" array, or an entry without "id" or "group_name", lands in
			// the catch and shows the error text.
			JSONArray tt1 = Tojb.getJSONArray("type");
			for (int i = 0; i < tt1.length(); i++) {
				JSONObject b = (JSONObject) tt1.opt(i);
				Forum f = new Forum();
				f.setId(b.getString("id"));
				f.setTitle(b.getString("group_name"));
				typelist.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		if (error) {
			moretv.setVisibility(View.GONE);
			typegridview.setVisibility(View.GONE);
			typenodatetv.setVisibility(View.VISIBLE);
			typenodatetv.setText(StringUtils.getErrorString());
		} else {
			if (typelist.size() > 0) {
				typegridview.setVisibility(View.VISIBLE);
				typenodatetv.setVisibility(View.GONE);
				typeadapter = new EliteCircleTypeAdapter(
						EliteCirclePeopleListActivity.this, typelist);
				typegridview.setAdapter(typeadapter);
				// Selects the first category, both as the query type and as the highlight, and
				// then loads its people.
				type = typelist.get(0).getId();
				pp = 0;
				requestObject();
			} else {
				typegridview.setVisibility(View.GONE);
				typenodatetv.setVisibility(View.VISIBLE);
				typenodatetv.setText("精英分类暂无");
			}
		}
	}

	private String lresult2 = null;
	private boolean hasError2 = false;
	/**
	 * Raised by each requestObject; callbacks of list or page requests made for an older list
	 * compare against it and are ignored.
	 */
	private int listSeq = 0;
	public void requestObject() {
		moretv.setVisibility(View.GONE);
		// Each new list request takes a fresh number. For example, if category A gets 1 and
		// category B gets 2 before A answers, A's callbacks see 1 != 2 and return.
		final int seq = ++listSeq;
		new Thread() {
			public void run() {
				// Any new category or reload starts again at page 1.
				page = 1;
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerSelite/eliteUsers.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				hasError2 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						// A stale reply returns before it can overwrite lresult2, which the
						// current request reads.
						if (seq != listSeq) {
							return;
						}
						lresult2 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (seq != listSeq) {
							return;
						}
						hasError2 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						if (seq != listSeq) {
							return;
						}
						if (hasError2 || lresult2 == null) {
							toast.showToast(StringUtils.getFailureString());
							moretv.setVisibility(View.GONE);
						} else {
							// parseObject replaces the whole list rather than appending to it.
							parseObject(lresult2);
						}
					}
				});
			}
		}.start();
	}

	public void parseObject(String context) {
		// Clears the shared list so a new category never mixes with the rows of the previous one.
		listlist.removeAll(listlist);
		boolean error = false;
		try {
			JSONObject Tojb = new JSONObject(context);
			JSONArray tt2 = Tojb.getJSONArray("user");
			for (int i = 0; i < tt2.length(); i++) {
				JSONObject b = (JSONObject) tt2.opt(i);
				Forum f = new Forum();
				// Each person maps member_id, uname, elite_title and avatar to the Forum's id,
				// title, content and picpath. A missing key fails the whole reply.
				f.setId(b.getString("member_id"));
				f.setTitle(b.getString("uname"));
				f.setContent(b.getString("elite_title"));
				f.setPicpath(b.getString("avatar"));
				listlist.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		if (error) {
			moretv.setVisibility(View.GONE);
			listgridview.setVisibility(View.GONE);
			listnodatetv.setVisibility(View.VISIBLE);
			listnodatetv.setText(StringUtils.getErrorString());
		} else {
			if (listlist.size() > 0) {
				listgridview.setVisibility(View.VISIBLE);
				listnodatetv.setVisibility(View.GONE);
				listadapter = new EliteCircleCecommendedAdapter(
						EliteCirclePeopleListActivity.this, listlist);
				listgridview.setAdapter(listadapter);
				// The "more" label is shown only when the first page had rows.
				moretv.setVisibility(View.VISIBLE);
			} else {
				listgridview.setVisibility(View.GONE);
				listnodatetv.setVisibility(View.VISIBLE);
				listnodatetv.setText("精英列表暂为空");
				moretv.setVisibility(View.GONE);
			}
		}
	}
	
	private String lresult3 = null;
	private boolean hasError3 = false;

	public void requestPageObject() {
		// Takes the current number without raising it. If a new category is picked while this page
		// is pending, the page's callbacks are ignored.
		final int seq = listSeq;
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerSelite/eliteUsers.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("page", page.toString());
				hasError3 = false;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						if (seq != listSeq) {
							return;
						}
						lresult3 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (seq != listSeq) {
							return;
						}
						hasError3 = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						if (seq != listSeq) {
							// A stale page still restores the label text changed by the click, but
							// it leaves page and the list untouched.
							moretv.setText("加载更多");
							return;
						}
						if (hasError3 || lresult3 == null) {
							// Undoes the click's increment so the next tap asks for the same page.
							// For example, page 2 fails, page goes back to 1, and the next tap
							// asks for 2 again.
							page = page - 1;
							toast.showToast(StringUtils.getFailureString());
							moretv.setText("加载更多");
						} else {
							parsePageObject(lresult3);
						}
					}
				});
			}
		}.start();
	}

	public void parsePageObject(String context) {
		moretv.setText("加载更多");
		// Records the size before appending, so the rows added by this reply can be counted and,
		// on a parse error, removed.
		befornum = listlist.size();
		boolean error = false;
		try {
			JSONObject Tojb = new JSONObject(context);
			JSONArray tt2 = Tojb.getJSONArray("user");
			for (int i = 0; i < tt2.length(); i++) {
				JSONObject b = (JSONObject) tt2.opt(i);
				Forum f = new Forum();
				f.setId(b.getString("member_id"));
				f.setTitle(b.getString("uname"));
				f.setContent(b.getString("elite_title"));
				f.setPicpath(b.getString("avatar"));
				listlist.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The rows shown so far stay; the unreadable page is dropped and asked for again next time.
			listlist.subList(befornum, listlist.size()).clear();
			page = page - 1;
			toast.showToast(StringUtils.getErrorString());
			return;
		}
		if (error) {
			moretv.setVisibility(View.GONE);
			listgridview.setVisibility(View.GONE);
			listnodatetv.setVisibility(View.VISIBLE);
			listnodatetv.setText(StringUtils.getErrorString());
		} else {
			if (listlist.size() > 0) {
				listgridview.setVisibility(View.VISIBLE);
				listnodatetv.setVisibility(View.GONE);
				// A new adapter is built over the same growing list after each page.
				listadapter = new EliteCircleCecommendedAdapter(
						EliteCirclePeopleListActivity.this, listlist);
				listgridview.setAdapter(listadapter);
				moretv.setVisibility(View.VISIBLE);
			} else {
				listgridview.setVisibility(View.GONE);
				listnodatetv.setVisibility(View.VISIBLE);
				listnodatetv.setText("精英列表暂为空");
				moretv.setVisibility(View.GONE);
			}
		}

		afternum = listlist.size();
		// For example, with 10 rows before and 16 after, the toast reports 6. A page with no rows
		// reports that no more members are left, while the "more" label stays visible.
		if (afternum - befornum > 0) {
			toast.showToast("成功加载" + (afternum - befornum) + "位精英");
		} else {
			toast.showToast("暂时没有精英了");
		}
	}

	/**
	 * 头部栏目GridView适配器
	 */
	public class EliteCircleTypeAdapter extends BaseAdapter {

		private Context context;
		private List<Forum> list;

		public EliteCircleTypeAdapter(Context context, List<Forum> list) {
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
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.elitecircleenter_listviewitemss, null);
				vh = new ViewHolder();
				vh.titletv = (TextView) convertView
						.findViewById(R.id.elitecircleenter_listviewitemss_titletv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Only the row whose position equals pp gets the selected background. Each other row
			// is set explicitly to the default, because recycled views keep their old background.
			if (pp == position) {
				vh.titletv
						.setBackgroundResource(R.drawable.elitecircleenter_pbg);
			} else {
				vh.titletv
						.setBackgroundResource(R.drawable.elitecircleenter_dbg);
			}
			vh.titletv.setText(list.get(position).getTitle());
			return convertView;
		}
	}

	/**
	 * Holds the title view of each recycled category row, stored as the row's tag.
	 */
	public static class ViewHolder {
		private TextView titletv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_elitecirclepeoplelist_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_elitecirclepeoplelist_moretv:
			// The page number is raised before the request reads it. requestPageObject or
			// parsePageObject restores the label text.
			page = page + 1;
			moretv.setText("更多精英加载中...");
			requestPageObject();
			break;
		default:
			break;
		}
	}

	// 重写返回按钮监听(Activity中)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			// Back finishes this screen with its own exit animation and returns without calling
			// super.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to MobclickAgent analytics. It is paired with the onPause call below.
		MobclickAgent.onResume(EliteCirclePeopleListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(EliteCirclePeopleListActivity.this);
	}
}
