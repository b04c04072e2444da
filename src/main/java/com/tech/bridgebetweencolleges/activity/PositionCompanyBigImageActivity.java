/*
 * Full-screen gallery. It builds one ImageView per URL from the "list" extra and loads each
 * through the shared image loader. A ViewPager pages through them, starting at the "position"
 * extra. The page-change listener keeps the position field in step with the pager, and showNum
 * renders it as a 1-based counter. A tap on any image or the back icon, or the Back key, closes
 * the page.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 多张大图：extras "list"（图片地址）、"position"（起始页）、"introduction"（说明）。
 * 左右滑动翻页，显示"n/N"；点图或返回关闭
 */
public class PositionCompanyBigImageActivity extends Activity implements View.OnClickListener {
	private ImageView backiv;
	private ViewPager viewpager;
	private TextView numtv;
	private TextView introductiontv;
	private ArrayList<String> list;
	private int position;
	private String introduction;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positioncompanybigimage);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		// A missing list becomes empty, so the pager has no pages and the counter stays blank
		// instead of failing on null.
		list = intent.getStringArrayListExtra("list");
		if (list == null) {
			list = new ArrayList<String>();
		}
		position = intent.getIntExtra("position", 0);
		// An out-of-range start falls back to 0. For example, position 5 with 3 images opens the
		// first image; with an empty list any position becomes 0.
		if (position < 0 || position >= list.size()) {
			position = 0;
		}
		introduction = intent.getStringExtra("introduction");

		// Initialises the shared loader with a default configuration each time this page opens.
		// The options show today_default_bg for an empty URL or a failed load, and cache images in
		// memory and on disk.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.today_default_bg)
				.showImageOnFail(R.drawable.today_default_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		backiv = (ImageView) findViewById(R.id.activity_positioncompanybigimage_backiv);
		backiv.setOnClickListener(this);
		numtv = (TextView) findViewById(R.id.activity_positioncompanybigimage_numtv);
		introductiontv = (TextView) findViewById(R.id.activity_positioncompanybigimage_introductiontv);
		if (!"".equals(introduction) && !"null".equals(introduction) && introduction != null) {
			introductiontv.setVisibility(View.VISIBLE);
			introductiontv.setText(introduction);
		} else {
			introductiontv.setVisibility(View.GONE);
		}

		// 每页一个全屏的ImageView
		List<View> views = new ArrayList<View>();
		// Every image view is created and its load requested here, one per URL, before the pager
		// is set up.
		for (int i = 0; i < list.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ScaleType.FIT_CENTER);
			// Every image shares this activity as click listener, so tapping any page closes the
			// gallery.
			iv.setOnClickListener(this);
			BridgeApplication.imageLoader.displayImage(list.get(i), iv, options);
			views.add(iv);
		}
		viewpager = (ViewPager) findViewById(R.id.activity_positioncompanybigimage_viewpager);
		viewpager.setAdapter(new ViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				showNum();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// showNum runs right after setCurrentItem so the counter is filled from the start rather
		// than waiting for the first page change.
		viewpager.setCurrentItem(position);
		showNum();
	}

	/**
	 * 页码 "n/N"，无图时不显示
	 */
	public void showNum() {
		if (list.size() > 0) {
			// Example: position 1 with 4 images shows "2/4".
			numtv.setText((position + 1) + "/" + list.size());
		} else {
			numtv.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// 返回键与图片点击都关闭
		finish();
		overridePendingTransition(0, R.anim.activity_right_open);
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
