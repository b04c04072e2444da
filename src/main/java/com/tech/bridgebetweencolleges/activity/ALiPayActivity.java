/*
 * Shows an order summary taken from intent extras (order number, course name, course type and
 * price), with a fallback text for each missing value, plus a pay button. The pay button finishes
 * with RESULT_OK only when the static paidForTests is true. Otherwise it shows a not-paid toast
 * and the page stays open. The back icon and the Back key close the page without calling
 * setResult, so the caller receives RESULT_CANCELED.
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

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付页面（替身）：真正的支付服务无法接入，这里只显示订单并提供支付按钮，
 * 支付一律回答未支付，不把任何订单标为已支付。
 * extras：id（课程id）、order（订单号）、price、name、type（课程类型文字）、cid（优惠券id）；
 * 本页只显示 order、name、type、price。
 */
public class ALiPayActivity extends Activity implements View.OnClickListener {

	/**
	 * 仅供测试自己设置：为 true 时按支付成功处理（提示后以 RESULT_OK 关闭）。应用内不设置它
	 */
	static boolean paidForTests = false;

	private ImageView backiv;
	private TextView ordertv, nametv, typetv, pricetv, paytv;
	private RelativeLayout typelayout;
	private String order, price, name, type;
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		initView();
	}

	/**
	 * Reads four of the extras, binds views and listeners, then fills each text. A value counts as
	 * missing when it is null, empty or the literal text "null"; for example price "null" shows
	 * "暂无" rather than "null元".
	 */
	public void initView() {
		Intent i = getIntent();
		order = i.getStringExtra("order");
		price = i.getStringExtra("price");
		name = i.getStringExtra("name");
		type = i.getStringExtra("type");

		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_alipay_backiv);
		backiv.setOnClickListener(this);
		ordertv = (TextView) findViewById(R.id.activity_alipay_ordertv);
		nametv = (TextView) findViewById(R.id.activity_alipay_nametv);
		typelayout = (RelativeLayout) findViewById(R.id.activity_alipay_typelayout);
		typetv = (TextView) findViewById(R.id.activity_alipay_typetv);
		pricetv = (TextView) findViewById(R.id.activity_alipay_pricetv);
		paytv = (TextView) findViewById(R.id.activity_alipay_paytv);
		paytv.setOnClickListener(this);

		// The null test comes last, but no exception can occur first: "".equals and "null".equals
		// return false for a null argument.
		if (!"".equals(order) && !"null".equals(order) && order != null) {
			ordertv.setText("订单号：" + order);
		} else {
			ordertv.setText("订单号：暂无");
		}
		if (!"".equals(name) && !"null".equals(name) && name != null) {
			nametv.setText(name);
		} else {
			nametv.setText("校企桥课程");
		}
		// 未知课程类型时 type 为 null
		if (!"".equals(type) && !"null".equals(type) && type != null) {
			typelayout.setVisibility(View.VISIBLE);
			typetv.setText(type);
		} else {
			// GONE hides the whole type row, so no empty label is left on screen.
			typelayout.setVisibility(View.GONE);
		}
		if (!"".equals(price) && !"null".equals(price) && price != null) {
			pricetv.setText(price + "元");
		} else {
			pricetv.setText("暂无");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_alipay_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_alipay_paytv:
			if (paidForTests) {
				// 没有支付通知接口：只回报成功，课程页在onResume重新读取状态
				toast.showToast("支付成功");
				// setResult must run before finish() for the caller's onActivityResult to receive
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast("支付未成功，订单未支付");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here without calling super, so only this handler acts on it; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
