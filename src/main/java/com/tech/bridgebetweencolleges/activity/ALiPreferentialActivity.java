/*
 * Shows the user's valid coupons fetched from the server and returns the one the user picks to the
 * calling screen. requestObject shows a loading animation and starts an xUtils GET from a worker
 * thread. When the request finishes, its callback either hands the body to parseJson, which
 * refills list and builds a CodeAdapter, or shows a failure message. Tapping an unused, unexpired
 * row copies its fields into the activity's selection fields and records positionss, which the
 * adapter reads to highlight that row. The confirm button checks the same fields again and, if
 * they are filled, puts them in a result Intent and finishes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Code;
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
 *  优惠券界面
 */
public class ALiPreferentialActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	private TextView suretv;
	private ImageView backiv;
	private ImageView startiv;
	private AnimationDrawable start_ad;
	private TextView nodatetv;
	private List<Code> list;
	private CodeAdapter adapter;
	/**
	 * Index of the selected row, or -1 while nothing is chosen; CodeAdapter.getView compares each
	 * position with it to choose the highlighted background.
	 */
	private int positionss = -1;
	private ToastUtils toast;
	private String uid ;
	/**
	 * The selection fields below start empty, so onClick refuses to confirm until a valid row has
	 * been tapped.
	 */
	private String enough = ""; 
	private String coupon = "";
	private String ticketid = "";
	private String coupon_user_type =""; 
	private String coupon_user_course ="";
	private String alone_course = "";
	/**
	 * Written by the request callbacks and read together in onFinished; parsing runs only when no
	 * error was reported and a body was stored.
	 */
	private boolean hasError = false;
	private String lresult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipreferential);
		initView();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {
			// A row can be selected only when both is_use and expire are "0"; any other value
			// shows a toast and leaves the earlier selection as it was.
			String isuse  = list.get(arg2).getIs_use();
			String expire = list.get(arg2).getExpire();
			if("0".equals(isuse)){
				if("0".equals(expire)){
					ticketid   = list.get(arg2).getId();
					enough     = list.get(arg2).getToaprice();
					coupon     = list.get(arg2).getPrice();
					coupon_user_type   = list.get(arg2).getCoupon_user_type();
					coupon_user_course = list.get(arg2).getCoupon_user_course();
					alone_course       = list.get(arg2).getAlone_course();
					/** 
					 *  未使用 未过期 判定所选优惠券的字段是否为空
					 */					
					boolean ticketid_isEmp   = "".equals(ticketid)  || "null".equals(ticketid)  || null == ticketid ;
					// A field counts as empty when it is "", the literal text "null", or a null
					// reference.
					boolean enough_isEmp     = "".equals(enough)    || "null".equals(enough)    || null == enough ;
					boolean coupon_isEmp     = "".equals(coupon)    || "null".equals(coupon)    || null == coupon ;
					
					// The row's fields are copied before this check, so a row that fails it still
					// overwrites the stored selection and hides the confirm button, and onClick
					// then refuses to confirm.
					if (!ticketid_isEmp) {
						if (!enough_isEmp) {
							if (!coupon_isEmp) {
								suretv.setVisibility(View.VISIBLE);

								// Storing the position and then notifying the adapter redraws the
								// rows, so only this row gets the selected background.
								positionss = arg2;

								adapter.notifyDataSetChanged();				
							}else{
								suretv.setVisibility(View.GONE);
							}
						}else {
							suretv.setVisibility(View.GONE);
						}
					}else {
						suretv.setVisibility(View.GONE);
					}
 				}else{
 					toast.showToast("此优惠券已过期不可再次使用~");
 				}
			}else{
				toast.showToast("此优惠券已使用过不可再次使用~");
			}
						
			}
		});		
	}
	/**
	 *  初始化视图
	 */
	public void initView() {
		toast     = new ToastUtils(this) ;
		suretv    = (TextView) findViewById(R.id.activity_alipreferential_suretv);
		suretv.setOnClickListener(this);
		backiv    = (ImageView) findViewById(R.id.activity_alipreferential_backiv);
		backiv.setOnClickListener(this);
		listview  = (ListView) findViewById(R.id.activity_alipreferential_listview);
		nodatetv  = (TextView) findViewById(R.id.activity_alipreferential_nodatetv);
		
		startiv   = (ImageView) findViewById(R.id.activity_alipreferential_startiv);
		// The image's drawable is cast to AnimationDrawable; requestObject and onDestroy both call
		// start_ad without a null check.
		start_ad   = (AnimationDrawable) startiv.getDrawable();
		// The list must exist before requestObject runs, because parseJson clears and refills this
		// same instance.
		list = new ArrayList<Code>();
		requestObject();
	}
	/**
	 *  请求集合
	 */
	public void requestObject() {	
		// Hides the list and the empty text and shows the spinner until the response has been
		// handled.
		listview.setVisibility(View.GONE);
		nodatetv.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		/**
		 *  开始动画
		 */
		if(start_ad.isRunning()){
			start_ad.stop();
			start_ad.start();
		}else{
			start_ad.start();
		}
		new Thread() {
			@Override
			public void run() {
				// The user key is read on the worker thread and sent as uid, with type=valid, to
				// couponHome.json.
				uid = BridgeApplication.getKey() ;
				String urlss = Bridge_URL.BASE_URL + "NewVerUlevel/couponHome.json";
				RequestParams rp = new RequestParams(urlss);
				rp.addQueryStringParameter("uid", uid);
				rp.addQueryStringParameter("type", "valid");
				
				x.http().get(rp , new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {					
						// The body is only stored here; it is parsed in onFinished, which runs
						// after both success and error.
						lresult = result ;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError  = true ;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// An error or a missing body shows the failure string instead of the list.
						if(!hasError && lresult != null){
							parseJson(lresult);												
						}else{
							startiv.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
						
				});
			}
		}.start();
	}
	/**
	 * 解析json
	 * @param context
	 */
	public void parseJson(String context) {
		// Empties the shared list in place; the adapter built below keeps a reference to this same
		// instance.
		list.removeAll(list);
		boolean distri = false;
		try {
			JSONObject object = new JSONObject(context);
			// If "error" is missing, getBoolean throws and distri stays false, so the screen shows
			// the no-coupons text. If a key is missing partway through the array, the rows added
			// before it are still shown.
			distri = object.getBoolean("error");
			if (!distri) {		
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					
					Code c1 = new Code();
					c1.setId(ob.getString("coupon_id"));
					c1.setIs_use(ob.getString("is_use"));
					c1.setStarttime(ob.getString("begin"));
					c1.setEndtime(ob.getString("end"));
					c1.setExpire(ob.getString("expire"));
					// Server keys map onto Code fields: "enough" becomes the threshold (toaprice),
					// "coupon" the discount amount (price), and "ranged" the type.
					c1.setToaprice(ob.getString("enough"));
					c1.setType(ob.getString("ranged"));
					c1.setPrice(ob.getString("coupon"));
					c1.setCoupon_user_course(ob.getString("coupon_user_course"));
					c1.setAlone_course(ob.getString("alone_course"));
					c1.setCoupon_user_type(ob.getString("coupon_user_type"));
					list.add(c1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// There are three outcomes: rows found, an empty list, or the server reporting an error.
		if (!distri) {// 数据请求成功
			if (list.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				// The confirm button is shown before anything is selected; onClick guards against
				// confirming with an empty selection.
				suretv.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				// A new adapter is built on each parse, and it wraps the same list.
				adapter = new CodeAdapter(ALiPreferentialActivity.this, list);
				listview.setAdapter(adapter);
			} else {
				listview.setVisibility(View.GONE);
				suretv.setVisibility(View.GONE);
				startiv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("可用优惠券暂无");
			}
		} else {// 数据请求失败
			listview.setVisibility(View.GONE);
			suretv.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_alipreferential_suretv: // 点击确认
		
			/** 
			 *  判定所选优惠券的字段是否为空
			 */					
			boolean ticketid_isEmp   = "".equals(ticketid)  || "null".equals(ticketid)  || null == ticketid ;
			// This is the same emptiness test used on row tap. The fields stay empty until a valid
			// row is tapped, so confirming earlier only shows the toast.
			boolean enough_isEmp     = "".equals(enough)    || "null".equals(enough)    || null == enough ;
			boolean coupon_isEmp     = "".equals(coupon)    || "null".equals(coupon)    || null == coupon ;
			
			if (!ticketid_isEmp) {
				if (!enough_isEmp) {
					if (!coupon_isEmp) {
						Intent intent = new Intent();
						intent.putExtra("enough", enough);
						intent.putExtra("coupon", coupon);
						intent.putExtra("ticketid", ticketid);
						intent.putExtra("coupon_user_type", coupon_user_type);
						intent.putExtra("coupon_user_course", coupon_user_course);
						intent.putExtra("alone_course", alone_course);
						// Returns result code 0 with six extras; the caller reads them by these
						// key names.
						setResult(0, intent);
						finish();
						// Called after finish so the closing screen plays the slide-out animation
						// instead of the default one.
						overridePendingTransition(0, R.anim.activity_right_open);						
					}else{
						toast.showToast("请先选择优惠券~");
					}
				}else {
					toast.showToast("请先选择优惠券~");
				}
			}else {
				toast.showToast("请先选择优惠券~");
			}
			break;
		case R.id.activity_alipreferential_backiv:  // 点击返回
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the loading animation if it is still running when the screen is destroyed.
		if(start_ad.isRunning()){
			start_ad.stop();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it finishes with the same exit animation as the back
		// icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Code数据适配器
	 */
	public class CodeAdapter extends BaseAdapter {
		private Context context;
		/**
		 * This holds the activity's list instance, so the rows reflect whatever parseJson last put
		 * into it.
		 */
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
			// The item id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row view is inflated and its child views looked up only once; recycled views take
			// their holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.alipreferential_listviewitem, null);
				vh = new ViewHolder();
				vh.toapricetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitem_toapricetv);
				vh.pricetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitem_pricetv);
				vh.typetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitem_typetv);
				vh.starttimetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitem_starttimetv);
				vh.endtimetv = (TextView) convertView
						.findViewById(R.id.alipreferential_listviewitem_endtimetv);
				vh.sellayout = (RelativeLayout) convertView.findViewById(R.id.alipreferential_listviewitem_sellayout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// For example, toaprice "100" and price "10" display as "满100优惠" and "10元".
			vh.toapricetv.setText("满" + list.get(position).getToaprice()
					+ "优惠");
			vh.pricetv.setText(list.get(position).getPrice() + "元");
			vh.typetv.setText(list.get(position).getType());
			vh.starttimetv.setText(list.get(position).getStarttime());
			vh.endtimetv.setText(" 至 " + list.get(position).getEndtime());

			// Every call sets one of the two backgrounds, so a recycled view never keeps the
			// highlight of the row it showed before.
			if (positionss == position) {
				vh.sellayout.setBackgroundResource(R.drawable.alipreferential_bg6);
			} else {
				vh.sellayout.setBackgroundResource(R.drawable.alipreferential_bg7);
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView does not search for them again on reuse.
	 */
	public static class ViewHolder {
		private TextView toapricetv;
		private TextView pricetv;
		private TextView typetv;
		private TextView starttimetv;
		private TextView endtimetv;
		private RelativeLayout sellayout;
	}
	@Override
	protected void onResume() {
			super.onResume();
			// Analytics session tracking; onResume and onPause are paired here.
			MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
			super.onPause();
	    	MobclickAgent.onPause(this);
	}	
}
