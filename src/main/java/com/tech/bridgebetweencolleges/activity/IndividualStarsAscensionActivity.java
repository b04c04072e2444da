/*
 * Shows a fixed help screen of growth-point rules. The two text blocks in content and contents
 * fill two TextViews, and both the back icon and the Back key finish with the custom exit
 * animation.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 成长点增减规则说明
 */
public class IndividualStarsAscensionActivity extends Activity {
	private ImageView backiv;
	private TextView contenttv;
	private TextView contenttvs;
	/**
	 * Ways to earn growth points, with a blank line between items; shown in contenttv.
	 */
	private String content = "完善个人资料每项可+1成长点。\n\n新用户初次创建简历即可+1成长点。\n\n每日登陆校企桥并签到即可+1成长点。\n\n在交流广场发布文章每篇+1成长点。";
	/**
	 * Deductions and penalties, with a blank line between items; shown in contenttvs.
	 */
	private String contents = "因骚扰，发布广告等原因被有效举报将扣除一个等级的成长点，并没收奖励积分。\n\n因资料违规并被有效举报将扣50成长点。\n\n交流广场违规发布不良信息将扣50成长点。\n\n向用户发布广告并遭到有效举报将扣50—100成长点。\n\n遭到大量投诉或情节严重者，校企桥有权进行封号处理。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individualstarsascension);
		
		contenttv = (TextView) findViewById(R.id.activity_individualstarsascensionversiontv);
		contenttvs = (TextView) findViewById(R.id.activity_individualstarsascensionversiontvs);
		contenttv.setText(content);
		contenttvs.setText(contents);
		
		backiv = (ImageView) findViewById(R.id.activity_individualstarsascension_backiv);
		backiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = false;
		// Back is handled here so the closing animation matches the back icon; other keys fall
		// through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			_ret = super.onKeyDown(keyCode, event);
		}
		return _ret;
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
