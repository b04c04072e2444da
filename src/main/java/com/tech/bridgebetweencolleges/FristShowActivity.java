/*
 * Shows the welcome page for first use. Tapping the start button writes false under key "Frist" in
 * the private "IsFristOne" preferences, then opens MainTabActivity and closes this page. The
 * preferences object is obtained in onCreate, and its editor is made only inside the click
 * handler.
 */
package com.tech.bridgebetweencolleges;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tech.bridgebetweencolleges.activity.MainTabActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 第一次使用应用时的展示页（由SplashActivity打开）
 * 点击“开始体验”：记录第一次使用完毕，进入主界面
 */
public class FristShowActivity extends Activity {
	private Button startbtn;
	// 存储用户是否第一次使用应用（SplashActivity在首次分支不写，由本页写）
	private SharedPreferences fristrun_shared;
	private SharedPreferences.Editor fristrun_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fristshow);
		fristrun_shared = getSharedPreferences("IsFristOne", MODE_PRIVATE);
		startbtn = (Button) findViewById(R.id.activity_fristshow_startbtn);
		startbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 存储不是第一次使用完毕
				fristrun_editor = fristrun_shared.edit();
				fristrun_editor.putBoolean("Frist", false);
				// commit() writes synchronously, so the flag is stored before MainTabActivity
				// starts.
				fristrun_editor.commit();
				// 进入主界面
				Intent intent = new Intent(FristShowActivity.this, MainTabActivity.class);
				startActivity(intent);
				// finish() removes this page from the back stack, so Back on the main screen does
				// not return here.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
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
