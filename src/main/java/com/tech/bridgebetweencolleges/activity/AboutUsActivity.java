/*
 * Shows a fixed description text and the installed app's version name. The screen closes with a
 * slide-out exit animation whether the user taps the back icon or presses the back key.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
	private TextView versiontv;
	private TextView contenttv;
	private ImageView backiv;
	// 界面内容
	private String result = "示例平台（www.platform.example）是面向高校学生和ICT专业人才的在线服务平台，能够提供校企无缝对接的就业与招聘服务，在线学习与线下学习管理，实习实训管理等功能。我们致力于打造中国最优秀的校企无缝对接品台和互联网学习品台，整合长期积累的优势资源，为高校大学生和ICT专业人才提供大量优质的实习和就业机会，同时为企业提供高素质人才。\n\n我们的愿景：成为高校与企业互通的桥梁\n\n我们的目标：3年内实现“千校万企”\n\n我们的承诺：免费帮助中国100万大学生实现“毕业即就业”的愿望！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		versiontv = (TextView) findViewById(R.id.activity_aboutusversiontv);
		// Displays the versionName from this app's package info, or just "版本:" when the lookup
		// fails.
		versiontv.setText("版本:" + getVersionName());
		contenttv = (TextView) findViewById(R.id.activity_aboutus_contenttv);
		contenttv.setText(result);
		backiv = (ImageView) findViewById(R.id.activity_aboutus_backiv);
		backiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	/** 获取当前程序版本名称 */
	private String getVersionName() {
		// 用来管理手机的APK
		PackageManager pm = this.getPackageManager();
		// The method returns "" if getPackageInfo throws NameNotFoundException.
		String versionName = "";
		PackageInfo info = null;
		try {
			// 得到本应用APK的信息
			info = pm.getPackageInfo(this.getPackageName(), 0);
			// 得到版本名
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it plays the same exit animation as the back icon.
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
			// Analytics session tracking; each onResume call is paired with the onPause call
			// below.
			MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
			super.onPause();
	    	MobclickAgent.onPause(this);
	}	
}
