/*
 * First registration step: shows the phone number from the "phone" extra. Its button opens
 * RegistSecondActivity and leaves this page on the back stack. A static field holds the live
 * instance so finishActivtiyMethod can close it from elsewhere. onCreate sets the field, and
 * onDestroy clears it only if it still points to this instance.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册第一步：显示注册的手机号，下一步进入RegistSecondActivity
 * 注册全部完成时由RegistThirdActivity关闭
 */
public class RegistFirstActivity extends Activity {

	private TextView phonetv;
	private Button nextbtn;
	private String phone;

	//当前activity的实例，用于关闭activity
	public static RegistFirstActivity registfirstactivity = null;
	/**
	 * Finishes the stored instance if one exists and does nothing when none is recorded.
	 */
	public static void finishActivtiyMethod() {
		if (registfirstactivity != null) {
			registfirstactivity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registfirst);

		/* 引用一个activity */
		registfirstactivity = RegistFirstActivity.this;

		/* 注册时填写的手机号 */
		phone = getIntent().getStringExtra("phone");
		phonetv = (TextView) findViewById(R.id.activity_registfirst_phonetv);
		// A missing extra shows as "手机号：null", because string concatenation turns null into
		// "null".
		phonetv.setText("手机号：" + phone);

		/* 进入下一页 */
		nextbtn = (Button) findViewById(R.id.activity_registfirst_nextbtn);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistFirstActivity.this, RegistSecondActivity.class);
				startActivity(intent);
				// No finish() here, so Back from the next step returns to this page.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	/* 退出页面  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			/* 关闭动画 */
			overridePendingTransition(0, R.anim.activity_right_open);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	//友盟统计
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer instance's reference when an older one is destroyed
		// after the newer onCreate has run.
		if (registfirstactivity == this) {
			registfirstactivity = null;
		}
	}
}
