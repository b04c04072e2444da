/*
 * Lists the user's coupons, filtered by one of four tabs. initView binds the views and loads the
 * all tab; each tab click recolors the four labels and calls requestObject with all, valid, used
 * or invalid. requestObject shows the loading animation and sends an xUtils GET to couponHome with
 * the application key and the type. Its callbacks use requestSeq so that only the newest request
 * reaches parseJson. parseJson rebuilds the shared list of Code items and sets a new CodeAdapter
 * on the list view, or else shows an empty, failure or error text.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Code;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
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
 * 我的优惠券界面
 *
 */
public class MineCouponsActivity extends Activity implements View.OnClickListener {

	private ImageView backiv;
	private TextView alltv;
	private TextView nousetv;
	private TextView haveusetv;
	private TextView overduetv;

	private CustomListView listview;
	private ImageView startiv;
	private AnimationDrawable start_ad;

	private TextView nodatetv;

	/**
	 * Shared list filled by parseJson; each new CodeAdapter wraps this same instance, since its
	 * constructor stores the reference it is given.
	 */
	private List<Code> list;

	private CodeAdapter adapter;

	private String uid;
	private boolean hasError=false;
	private String lresult=null;
	/**
	 * Numbers each request. A callback acts only while its own number is still the latest. For
	 * example, tapping valid (seq 2) and then used (seq 3) makes every callback of seq 2 do
	 * nothing, even if it finishes last.
	 */
	private int requestSeq=0;
	public ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minecoupons);
		initView();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_minecoupons_backiv);
		backiv.setOnClickListener(this);
		alltv = (TextView) findViewById(R.id.activity_minecoupons_alltv);
		nousetv = (TextView) findViewById(R.id.activity_minecoupons_nousetv);
		haveusetv = (TextView) findViewById(R.id.activity_minecoupons_haveusetv);
		overduetv = (TextView) findViewById(R.id.activity_minecoupons_overduetv);
		alltv.setOnClickListener(this);
		nousetv.setOnClickListener(this);
		haveusetv.setOnClickListener(this);
		overduetv.setOnClickListener(this);
		listview = (CustomListView) findViewById(R.id.activity_minecoupons_listview);

		list = new ArrayList<Code>();
		nodatetv = (TextView) findViewById(R.id.activity_minecoupons_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_minecoupons_startiv);
		start_ad = (AnimationDrawable) startiv.getDrawable();
		// The first load requests all coupons before any tab is clicked.
		requestObject("all");
	}

	/**
	 * 请求优惠券数据
	 * @param type ：表示要查询数据的种类 ,all代表所有的、valid代表有效的、invalid代表过期的、used代表已使用的
	 */
	public void requestObject(final String type) {
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		// Reset before each request so an error or body from an earlier request is not reused.
		hasError=false;
		lresult=null;
		// Captured as a final local so each callback remembers which request it belongs to.
		final int seq=++requestSeq;
		new Thread() {
			public void run() {
				// The key is read on the background thread and sent as uid together with the tab
				// type.
				uid=BridgeApplication.getKey();
				String urlss=Bridge_URL.BASE_URL+"NewVerUlevel/couponHome.json";
				RequestParams params=new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("type", type);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// Errors from a superseded request are ignored, so they cannot mark the
						// current request as failed.
						if (seq==requestSeq) {
							hasError=true;
						}
					}

					@Override
					public void onFinished() {
						// Callbacks of a superseded request return here, so only the latest
						// request changes the views.
						if (seq!=requestSeq) {
							return;
						}
						// Parses only when the current request reported no error and delivered a
						// body; a cancelled request leaves lresult null and shows the failure
						// text.
						if (hasError==false && lresult!=null) {
							parseJson(lresult);
						}else{
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						if (seq==requestSeq) {
							lresult=arg0;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 解析Json字符串，并添加到数据源里面,同时刷新适配器
	 * 
	 * @param context
	 *            :json字符串
	 */
	public void parseJson(String context) {
		boolean error=false;
		// Clearing first means that error true or a parse failure leaves the shared list empty
		// rather than holding the previous tab's coupons.
		list.removeAll(list);
		try {
			JSONObject object=new JSONObject(context);
			// A missing or non-boolean error key throws JSONException and ends in the error text
			// below.
			error=object.getBoolean("error");
			if(error == false){
				JSONArray array=object.getJSONArray("main");
				// A JSONException on any item ends the loop and shows the error text. For example,
				// if item 4 of 6 lacks "expire", no rows appear.
				for(int i=0;i<array.length();i++){
					JSONObject ob=(JSONObject)array.opt(i);
					Code code=new Code();
					code.setId(ob.getString("coupon_id"));
					code.setIs_use(ob.getString("is_use"));
					code.setStarttime(ob.getString("begin"));
					code.setEndtime(ob.getString("end"));
					code.setExpire(ob.getString("expire"));
					code.setToaprice(ob.getString("enough"));
					code.setType(ob.getString("ranged"));
					code.setPrice(ob.getString("coupon"));
					list.add(code);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error=true;
		}
		// Three outcomes: rows when the parse succeeded with items, the empty-category text when
		// it succeeded with none, and the error text otherwise.
		if (error==false) {
			if (list.size()>0) {
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				
				// A new adapter is created on each successful load; it wraps the same list object
				// that was just refilled.
				adapter=new CodeAdapter(MineCouponsActivity.this, list);
				listview.setAdapter(adapter);
			} else {
				listview.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("此分类下优惠券暂无");
			}
			
		} else {
			listview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}

	}

	public class CodeAdapter extends BaseAdapter {
		private Context context;
		private List<Code> list;

		public CodeAdapter(Context context, List<Code> list) {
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
			// Rows are recycled: a view and ViewHolder are created only when convertView is null,
			// and the holder rides on the view as its tag.
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.alipreferential_listviewitemss, null);
				vh = new ViewHolder();
				vh.layout = (LinearLayout) convertView
						.findViewById(R.id.alipreferential_listviewitemss_layout);
				vh.toapricetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_toapricetv);
				vh.pricetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_pricetv);
				vh.typetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_typetv);
				vh.starttimetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_starttimetv);
				vh.endtimetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_endtimetv);
				vh.seliv = (ImageView) convertView
						.findViewById(R.id.alipreferential_listviewitemss_typeiv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// For example, enough "100" and coupon "10" display as 满100优惠 and 10元.
			vh.toapricetv.setText("满"+ list.get(position).getToaprice() + "优惠");
			vh.pricetv.setText(list.get(position).getPrice() + "元");
			vh.typetv.setText(list.get(position).getType());
			vh.starttimetv.setText(list.get(position).getStarttime());
			vh.endtimetv.setText(" 至 " + list.get(position).getEndtime());
			
			String expire=list.get(position).getExpire();
			String isuse=list.get(position).getIs_use();
			
			// expire and is_use are compared with "1" and "0". An expired or used coupon gets the
			// faded background and a stamp. bg3 marks expired but unused, and bg2 marks every
			// used coupon.
			if("1".equals(expire) || "1".equals(isuse)){
				vh.layout.setBackgroundResource(R.drawable.minecoupons_bg1);
				vh.seliv.setVisibility(View.VISIBLE);
				if("1".equals(expire) && "0".equals(isuse)){
					vh.seliv.setBackgroundResource(R.drawable.minecoupons_bg3);
				}else{
					vh.seliv.setBackgroundResource(R.drawable.minecoupons_bg2);
				}
			}else{
				// Both branches set the background and the stamp visibility, so a recycled row
				// never keeps the look of the coupon it showed before.
				vh.layout.setBackgroundResource(R.drawable.alipreferential_bg4);
				vh.seliv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public static class ViewHolder {
		private LinearLayout layout;
		private TextView toapricetv;
		private TextView pricetv;
		private TextView typetv;
		private TextView starttimetv;
		private TextView endtimetv;
		private ImageView seliv;
	}

	@Override
	public void onClick(View v) {
		// Each tab case gives its own label the selected color and the other three the normal
		// color, then reloads with its type string.
		switch (v.getId()) {
		case R.id.activity_minecoupons_backiv:
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			break;
		case R.id.activity_minecoupons_alltv:
			alltv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			nousetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			haveusetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			overduetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			requestObject("all");
			break;
		case R.id.activity_minecoupons_nousetv:
			nousetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			alltv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			haveusetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			overduetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			requestObject("valid");
			break;
		case R.id.activity_minecoupons_haveusetv:
			haveusetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			alltv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			nousetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			overduetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			requestObject("used");
			break;
		case R.id.activity_minecoupons_overduetv:
			overduetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
			alltv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			nousetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			haveusetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
			requestObject("invalid");
			break;
		default:
			break;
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
	}
}
