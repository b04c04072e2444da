/*
 * Stand-in for the camera QR scanner: the camera is a device, so the scanned text arrives in
 * (or is typed into) an EditText and is confirmed with a button.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫：扫描结果交给QRCodeShowActivity显示（extra "result"）
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener {

	private ImageView backiv;
	/**
	 * Holds the scan text, which may be typed by hand; only its trimmed content is used.
	 */
	private EditText resultet;
	private Button surebtn;
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipcacapture);
		// Created once and reused for the empty-input warning.
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_mipcacapture_backiv);
		resultet = (EditText) findViewById(R.id.activity_mipcacapture_resultet);
		surebtn = (Button) findViewById(R.id.activity_mipcacapture_surebtn);
		backiv.setOnClickListener(this);
		surebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mipcacapture_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_mipcacapture_surebtn:
			// trim() strips surrounding whitespace, so input of only spaces counts as empty and
			// shows the toast instead of opening the result page.
			String result = resultet.getText().toString().trim();
			if ("".equals(result)) {
				toast.showToast("扫描结果不可为空");
			} else {
				// 扫描结果交给显示页面
				Intent intent = new Intent(this, QRCodeShowActivity.class);
				intent.putExtra("result", result);
				startActivity(intent);
				// finish() after starting the result page drops this screen from the back stack,
				// so Back from the result skips the scanner.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key and the back icon share the same finish and exit animation; super is
		// skipped for Back so only this handler acts on it.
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
