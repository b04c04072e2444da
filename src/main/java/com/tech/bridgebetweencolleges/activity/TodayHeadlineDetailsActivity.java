/*
 * Shows the page named by the "url" extra in a WebView. An animated image plays while a page
 * loads, and a message replaces the page when the URL is empty or loading fails. The WebViewClient
 * switches between these three views: onPageStarted shows only the animation, and onPageFinished
 * brings the page back unless onReceivedError has already shown the error text. The back key walks
 * the page history before it closes the screen.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class TodayHeadlineDetailsActivity extends Activity implements View.OnClickListener{
	private ImageView backiv;
	public String id;
	private WebView webview;
	private String url;
	private TextView nodatetv;
	private ImageView startiv;
	private AnimationDrawable start_ad;
	public ToastUtils toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayheadlinedetails);
		initView();
	}
	public void initView(){
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		url=intent.getStringExtra("url");
		toast=new ToastUtils(this);
		backiv=(ImageView)findViewById(R.id.activity_todayheadlinedetails_backiv);
		backiv.setOnClickListener(this);
		nodatetv=(TextView)findViewById(R.id.activity_todayheadlinedetails_squarenodatetv);
		startiv=(ImageView)findViewById(R.id.activity_todayheadlinedetails_startiv);
		// The layout must give this image an AnimationDrawable, or the cast fails.
		start_ad=(AnimationDrawable)startiv.getDrawable();
		webview=(WebView)findViewById(R.id.activity_todayheadlinedetails_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setWebViewClient(wvc);
		Log.d("TodayHeadlineDetailsActivity", "url----:"+url);
		// An empty string, the text "null" and a missing extra all count as no URL. In that case
		// nothing is loaded and only the message shows.
		if("".equals(url)||"null".equals(url) || url == null){
			webview.setVisibility(View.GONE);
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText("URL为空访问无效");
		}else{
			webview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			webview.loadUrl(url);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_todayheadlinedetails_backiv:
			if(webview.canGoBack()){
				webview.goBack();
			}
			// The back icon closes the screen whether or not the page has history.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		}
	}
	WebViewClient wvc=new WebViewClient(){
		//开始加载调用，所作的操作
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startiv.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			// Either way the animation is running when this method returns, and it plays until
			// onPageFinished or onReceivedError hides the image.
			if (start_ad.isRunning()) {
            	start_ad.stop();
            	start_ad.start();
            } else {
            	start_ad.start();
            }
		}
		//加载完成调用，所做的操作
		@Override
		public void onPageFinished(WebView view, String url) {
			startiv.setVisibility(View.GONE);
			// If onReceivedError has shown the error text, the page stays hidden behind it.
			if (nodatetv.getVisibility() == View.VISIBLE) {
				return;
			}
			webview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
		}
		//当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
		//则返回true,不接管则返回false
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load in this same WebView, so navigation stays on this screen and builds the
			// history that the back key uses.
			webview.loadUrl(url);
			return false;
		}
		//当加载网页的某个资源发生错误时调用
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			nodatetv.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			nodatetv.setText("访问路径出错");
		}
	};
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading animation if the screen closes while a page is still loading.
		if ( start_ad.isRunning() ) {
	        start_ad.stop();
	    }
	};
	/**
	 * 手机返回键 结束当前Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history and closes the screen only when no earlier page
		// is left. The key is reported as unhandled (false) in both cases.
		boolean result=false;
		if(keyCode==event.KEYCODE_BACK){
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				finish();
		        overridePendingTransition(0, R.anim.activity_right_open);
			}
		}else{
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}
	protected void onResume() {
		super.onResume();
		// This call pairs with the one in onPause so the analytics library can time the visit to
		// this page.
		MobclickAgent.onResume(TodayHeadlineDetailsActivity.this);
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TodayHeadlineDetailsActivity.this);
	};
}
