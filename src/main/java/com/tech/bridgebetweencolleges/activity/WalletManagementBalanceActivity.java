/*
 * Shows the account balance: every onResume hides the content, shows loading text and sends a GET
 * with the user's uid on a worker thread. The callbacks store the reply or an error flag in shared
 * fields, and onFinished either parses the reply or shows the failure text. parseObject fills the
 * balance and reveals the content only when the server reports no error; the exchange button only
 * shows a toast.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 余额页面：显示账户余额（与钱包同一接口）。没有积分兑换接口，兑换只提示。
 */
public class WalletManagementBalanceActivity extends Activity implements View.OnClickListener{
	private ImageView backiv;
	/**
	 * Carries the loading, error and failure messages; it and layout are swapped so only one of
	 * them is visible at a time.
	 */
	private TextView nodatetv;
	private LinearLayout layout;
	private TextView balancetv;//余额
	private TextView exchangetv;//兑换积分
	private String uid;
	private String cash;
	private ToastUtils toast;
	/**
	 * hasError and lresult are reset per request, written by onError and onSuccess, and read in
	 * onFinished.
	 */
	private boolean hasError = false;
	private String lresult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walletmanagementbalance);
		initView();
	}
	public void initView(){
		toast=new ToastUtils(this);
		backiv=(ImageView)findViewById(R.id.activity_walletmanagementbalance_backiv);
		backiv.setOnClickListener(this);
		nodatetv=(TextView)findViewById(R.id.activity_walletmanagementbalance_nodatetv);
		layout=(LinearLayout)findViewById(R.id.activity_walletmanagementbalance_havedatelayout);
		balancetv=(TextView)findViewById(R.id.activity_walletmanagementbalance_balancetv);
		exchangetv=(TextView)findViewById(R.id.activity_walletmanagementbalance_exchangetv);
		exchangetv.setOnClickListener(this);
	}
	/**
	 * 请求余额（onResume调用）
	 */
	public void requestObject(){
		// Hiding the content first keeps an old balance off screen while reloading.
		layout.setVisibility(View.GONE);
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		hasError = false;
		lresult = null;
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
	/**
	 * {"error":bool, "main":{"cash"}}
	 */
	public void parseObject(String context){
		try {
			JSONObject object=new JSONObject(context);
			boolean error=object.getBoolean("error");
			// On a server error the content stays hidden and the loading text is replaced by
			// getErrorString.
			if(!error){
				JSONObject ob=object.getJSONObject("main");
				cash=ob.getString("cash");
				// "", "null" or null show "0.00元"; any other text is shown as is, e.g. "12.50"
				// becomes "12.50元". A missing "main" or "cash" key throws and shows the failure
				// text.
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
		case R.id.activity_walletmanagementbalance_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_walletmanagementbalance_exchangetv://兑换积分
			toast.showToast("暂无此功能");
			break;
		}
	}
	/**
	 * 手机返回键 结束当前Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page and is reported as not handled; every other key goes to the default
		// handling.
		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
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
		MobclickAgent.onResume(this);
		// Reloads on every return to the foreground, first display included, since onCreate only
		// binds views.
		requestObject();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
