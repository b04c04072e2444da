/*
 * Shows one image from the "path" extra full-screen, with an optional caption from "introduction".
 * The back icon, a tap on the image, or the Back key closes the page. The shared loader is
 * initialised with a default configuration before the image is requested. A fallback drawable
 * covers an empty path or a failed load.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 单张大图：extras "path"（图片地址）、"introduction"（说明，可为空）。点图或返回关闭
 */
public class PositionCompanyBigImagesActivity extends Activity implements View.OnClickListener {
	private ImageView backiv;
	private ImageView imageview;
	private TextView introductiontv;
	private String path;
	private String introduction;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positioncompanybigimages);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		introduction = intent.getStringExtra("introduction");

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		// The fallback drawable covers both an empty URI and a failed load; loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.today_default_bg)
				.showImageOnFail(R.drawable.today_default_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		backiv = (ImageView) findViewById(R.id.activity_positioncompanybigimages_backiv);
		backiv.setOnClickListener(this);
		imageview = (ImageView) findViewById(R.id.activity_positioncompanybigimages_imageview);
		imageview.setOnClickListener(this);
		introductiontv = (TextView) findViewById(R.id.activity_positioncompanybigimages_introductiontv);

		// A null or empty path gets today_default_bg through showImageForEmptyUri instead of a
		// download.
		BridgeApplication.imageLoader.displayImage(path, imageview, options);
		// The caption row is hidden when the text is null, empty or the literal "null".
		if (!"".equals(introduction) && !"null".equals(introduction) && introduction != null) {
			introductiontv.setVisibility(View.VISIBLE);
			introductiontv.setText(introduction);
		} else {
			introductiontv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_positioncompanybigimages_backiv:
		// Both ids share one branch, so the back icon and the image each close the page.
		case R.id.activity_positioncompanybigimages_imageview:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit animation and skips super, so only this handler acts on it.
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
