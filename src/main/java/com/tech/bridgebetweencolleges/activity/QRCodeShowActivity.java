/*
 * Shows in a WebView the string passed in as the "result" extra, loading it as a URL, with
 * JavaScript on and file access and zoom controls off. The page loads in onResume rather than
 * onCreate, so it reloads every time the screen returns to the foreground. The back icon and the
 * back key both finish with the same exit animation.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 二维码扫描后显示本页面
 * 
 */
public class QRCodeShowActivity extends Activity {

	private ImageView backiv;
	private String result;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcodeshow);

		result = getIntent().getStringExtra("result");

		backiv = (ImageView) findViewById(R.id.activity_qrcodeshow_backiv);
		backiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});

		webview = (WebView) findViewById(R.id.activity_qrcodeshow_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setBuiltInZoomControls(false);

	}

	/**
	 * ##umeng
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		webview.loadUrl(result);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 实体按键点击事件 功能：点击返回键跳转至上一页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			// Returning false after finish skips the default back handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
