/*
 * Shows the wallet balance and links to the balance, coupon and points screens. The balance comes
 * from the cash-home endpoint, using the key from BridgeApplication, each time the screen resumes,
 * so it refreshes after returning from any screen opened here. requestObject hides the content
 * behind a loading message, and the callbacks record either an error flag or the reply. onFinished
 * then hands the reply to parseObject or shows the failure text.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WalletManagementActivity extends Activity implements View.OnClickListener{
	private ImageView backiv;
	private RelativeLayout withdrawallayout;//提现
	private TextView balanceprepaidtv;//余额
	private TextView integraltv;//积分
	private TextView couponstv;//优惠券
	private TextView balancetv;
	private String uid;
	private TextView nodatetv;
	private RelativeLayout layout;
	/**
	 * The last balance string from the server, kept as text and shown with the currency suffix.
	 */
	private String cash;
	private ToastUtils toast;
	/**
	 * Outcome of the current request: onError sets the flag and onSuccess stores the body. Both
	 * are reset when a new request starts and are read only in onFinished.
	 */
	private boolean hasError = false;
	private String lresult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walletmanagement);
		initView();
	}
	public void initView(){
		// Only binds views and listeners. Loading starts in onResume, which Android calls after
		// onCreate.
		toast=new ToastUtils(this);
		nodatetv=(TextView) findViewById(R.id.activity_minecredibility_nodatetv);
		layout=(RelativeLayout) findViewById(R.id.activity_walletmanagement_havedatelayout);
		backiv=(ImageView)findViewById(R.id.activity_walletmanagement_backiv);
		backiv.setOnClickListener(this);
		withdrawallayout=(RelativeLayout)findViewById(R.id.activity_walletmanagement_withdrawallayout);
		withdrawallayout.setOnClickListener(this);
		balancetv=(TextView)findViewById(R.id.activity_walletmanagement_balancetv);
		balanceprepaidtv=(TextView)findViewById(R.id.activity_walletmanagement_balanceprepaidtv);
		balanceprepaidtv.setOnClickListener(this);
		couponstv=(TextView)findViewById(R.id.activity_walletmanagement_couponstv);
		couponstv.setOnClickListener(this);
		integraltv=(TextView)findViewById(R.id.activity_walletmanagement_integraltv);
		integraltv.setOnClickListener(this);
	}
	public void requestObject(){
		layout.setVisibility(View.GONE);
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		// clear the state of any earlier request
		hasError = false;
		lresult = null;
		// The thread only reads the key and starts the request, and results come back through the
		// callback methods.
		new Thread(){
			@Override
			public void run() {
				uid=BridgeApplication.getKey();
				String urlsss=Bridge_URL.BASE_URL+"NewVerUlevel/cashHome.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("uid", uid);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError = true;
					}
					@Override
					public void onFinished() {
						// Parsing needs both a clear flag and a body, so any other ending, such as
						// a request that finishes without onSuccess, leaves the failure text
						// showing.
						if (!hasError && lresult != null) {
							parseObject(lresult);
						} else {
							layout.setVisibility(View.GONE);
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
	public void parseObject(String context){
		// The layout is shown only after a good reply; an error reply shows the error text and a
		// parse exception the failure text instead, as requestObject left the layout hidden.
		try {
			JSONObject object=new JSONObject(context);
			boolean error=object.getBoolean("error");
			if(!error){
				JSONObject ob=object.getJSONObject("main");
				cash=ob.getString("cash");
				// An empty, "null" or null balance counts as none and shows 0.00. Any other value
				// is shown as sent, so "12.5" becomes "12.5元".
				if("".equals(cash)||"null".equals(cash)||cash ==null){
					balancetv.setText("0.00元");
				}else{
					balancetv.setText(cash+"元");
				}
				layout.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
			}else{
				nodatetv.setText(StringUtils.getErrorString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			nodatetv.setText(StringUtils.getFailureString());
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_walletmanagement_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_walletmanagement_withdrawallayout://提现
			// Withdrawal only shows a not-available toast.
			toast.showToast("暂无此功能");
			break;
		case R.id.activity_walletmanagement_balanceprepaidtv://余额
			// These entries open their screens without finishing this one, so back returns here
			// and onResume reloads the balance.
			Intent intent2=new Intent(this,WalletManagementBalanceActivity.class);
			startActivity(intent2);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_walletmanagement_couponstv://优惠券
			Intent intent3=new Intent(this,MineCouponsActivity.class);
			startActivity(intent3);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_walletmanagement_integraltv://积分
			// The points entry reuses IndividualStarsActivity and picks its view with the "type"
			// extra.
			Intent intent4=new Intent(this,IndividualStarsActivity.class);
			intent4.putExtra("type", "我的积分");
			startActivity(intent4);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
	}
	/**
	 * 手机返回键 结束当前Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back icon and reports the key
		// as unhandled. Other keys take the default path.
		boolean result=false;
		if(keyCode==event.KEYCODE_BACK){
			finish();
	        overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This call pairs with the one in onPause so the analytics library can time the visit to
		// this page.
		MobclickAgent.onResume(WalletManagementActivity.this);
		// Requesting here rather than in onCreate refreshes the balance every time the screen
		// comes to the front.
		requestObject();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(WalletManagementActivity.this);
	}
}
