/*
 * Works as the discovery menu. Each row opens another screen, and the sign-in and invite-friend
 * rows first check the login state and send the user to the login screen if they are not logged
 * in. On each resume, a no-network banner is shown when the network type is 0. Tapping the banner
 * opens the system settings. Transitions are set on the parent activity, so this screen is meant
 * to run inside a host activity.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.NetHelperUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现界面
 */
public class FindTabActivity extends Activity implements View.OnClickListener {
	private RelativeLayout nonetlayout;// 无网络提示层
	private RelativeLayout todaylayout;//今日头条栏
	private RelativeLayout squarelayout;//通讯广场栏
	private RelativeLayout elitelayout;//精英圈栏
	private RelativeLayout signlayout;//签到栏
	private RelativeLayout scanlayout;//扫一扫栏
	private RelativeLayout addfriendlayout;//添加好友栏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findtab);
		initView();
	}

	//初始化控件与布局
	public void initView() {
		nonetlayout = (RelativeLayout)findViewById(R.id.activity_findtab_nonettoastlayout);
		todaylayout = (RelativeLayout)findViewById(R.id.activity_findtab_todaylayout);
		squarelayout = (RelativeLayout)findViewById(R.id.activity_findtab_squarelayout);
		elitelayout = (RelativeLayout)findViewById(R.id.activity_findtab_elitelayout);
		signlayout = (RelativeLayout)findViewById(R.id.activity_findtab_signlayout);
		scanlayout = (RelativeLayout)findViewById(R.id.activity_findtab_scanlayout);
		addfriendlayout = (RelativeLayout)findViewById(R.id.activity_findtab_addfriendlayout);
		nonetlayout.setOnClickListener(this);
		todaylayout.setOnClickListener(this);
		squarelayout.setOnClickListener(this);
		elitelayout.setOnClickListener(this);
		signlayout.setOnClickListener(this);
		scanlayout.setOnClickListener(this);
		addfriendlayout.setOnClickListener(this);
	}
	
	//判断网络
	public int netType() {
		// Returns whatever NetHelperUtils reports. onResume treats 0 as no network.
		int nettype = NetHelperUtils.getNetWorkType(FindTabActivity.this);
		return nettype;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_findtab_nonettoastlayout:
			// Opens the general system settings screen so the user can turn on a connection.
			Intent intentss = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intentss);
			break;
		case R.id.activity_findtab_todaylayout:
			Intent todayheadline = new Intent(this,TodayHeadlineActivity.class);
			// The headline screen receives the extra "type" with the value "1".
			todayheadline.putExtra("type", "1");
			startActivity(todayheadline);
			// getParent() is used for the transition, so this code needs a parent activity.
			// Without one, the call would have no target.
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_findtab_squarelayout:
			Intent squareintent = new Intent(this,CommunicationSquareActivity.class);
			startActivity(squareintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_findtab_elitelayout:
			Intent eliteintent = new Intent(this,EliteCircleActivity.class);
			startActivity(eliteintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_findtab_signlayout:
			// Sign-in needs a logged-in user. Otherwise the login screen opens with a fade
			// transition instead of a slide.
			if(BridgeApplication.isLoginState()){
				Intent signintent = new Intent(this,SignInActivity.class);
				startActivity(signintent);
				getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else{
				Intent loginintent = new Intent();
				// The login screen is named by its full class name rather than by a class
				// reference.
				loginintent.setClassName(FindTabActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(loginintent);
				getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		case R.id.activity_findtab_scanlayout:
			Intent scanintent = new Intent(this,MipcaActivityCapture.class);
			startActivity(scanintent);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_findtab_addfriendlayout:
			if(BridgeApplication.isLoginState()){
				Intent friendintent = new Intent(this,IndividualStarsActivity.class);
				// The friend screen is opened with the "type" extra set to the invite-friend
				// label.
				friendintent.putExtra("type", "邀请好友");
				startActivity(friendintent);
				getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else{
				Intent loginintent = new Intent();
				loginintent.setClassName(FindTabActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(loginintent);
				getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		default:
			break;
		}
	}

	// 重写返回按钮监听(Activity中)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is swallowed: this tab neither finishes nor passes Back to super. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(FindTabActivity.this);
		int nettype = netType();
		// The check runs on every resume, so the banner updates after the user returns from the
		// settings screen.
		if (nettype == 0) {
			nonetlayout.setVisibility(View.VISIBLE);
		} else {
			nonetlayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(FindTabActivity.this);
	}
}
