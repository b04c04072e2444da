/*
 * Lets the user pick a date on three cyclic wheels and returns it to the calling activity as a
 * "time" extra. Years run from 1940 to the current year, months from 1 to 12 and days from 1 to
 * 31. The save icon turns the wheel indexes back into numbers, clamps the day to the month's
 * length and finishes with the result, while back leaves without one. The scroll and change
 * listeners only toggle the public timeScrolled and timeChanged flags.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.NumericWheelAdapter;
import com.tech.bridgebetweencolleges.mywidget.wheel.OnWheelChangedListener;
import com.tech.bridgebetweencolleges.mywidget.wheel.OnWheelClickedListener;
import com.tech.bridgebetweencolleges.mywidget.wheel.OnWheelScrollListener;
import com.tech.bridgebetweencolleges.mywidget.wheel.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class SelectTimeActivity extends Activity {
	
	// 返回布局
	private ImageView backiv;
	
	/**
	 * True from the start of a wheel scroll until it finishes; the change listener checks it
	 * before touching timeChanged.
	 */
	public boolean timeScrolled = false;
	public boolean timeChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because a window feature request fails once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏显示  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_selecttime);
		
		final WheelView years = (WheelView) findViewById(R.id.years);
		// The range 1940 to this year is inclusive. The 1940 here must match the offset added when the
		// result is built.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1940, Calendar.getInstance().get(Calendar.YEAR),"%02d");
		years.setViewAdapter(numericWheelAdapter1);
		years.setCyclic(true);

		final WheelView months = (WheelView) findViewById(R.id.months);
		// Wheel indexes start at 0, so month and day are read back as index plus 1.
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12,"%02d");
		months.setViewAdapter(numericWheelAdapter2);
		months.setCyclic(true);

		final WheelView days = (WheelView) findViewById(R.id.days);
		// Days always run to 31 whatever month is chosen; the save handler corrects impossible
		// dates.
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 31, "%02d");
		days.setViewAdapter(numericWheelAdapter3);
		days.setCyclic(true);

		ImageView iv = (ImageView)findViewById(R.id.activity_selecttime_saveiv);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int year = years.getCurrentItem()+1940;
				int month = months.getCurrentItem()+1;
				Calendar monthCal = Calendar.getInstance();
				// clear resets every field so that only the year and month set below decide the
				// month length; Calendar months are 0-based, hence month - 1.
				monthCal.clear();
				monthCal.set(year, month - 1, 1);
				// The day is capped at the month's real length: year 2023, month 2 and the day
				// wheel on 31 give 28, while 2024 gives 29.
				int day = Math.min(days.getCurrentItem()+1, monthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
				// The numbers are joined without padding, so 2023, 2 and 5 become "2023-2-5"
				// although the wheels show 02 and 05.
				String result = year+"-"+month+"-"+day;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("time", result);
		        // Result code 0 is the value of Activity.RESULT_CANCELED, so a caller reads the
		        // time extra under that code.
		        setResult(0, resultIntent);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});

		// 给三个轮子增加滑动事件
		addChangingListener(years, "years");
		addChangingListener(months, "months");
		addChangingListener(days, "days");

		// 增加滑轮改变监听
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};
		
		years.addChangingListener(wheelListener);
		months.addChangingListener(wheelListener);
		days.addChangingListener(wheelListener);
		
		// 增加滑轮点击事件
		OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping an item moves that wheel to it.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        
        years.addClickingListener(click);
        months.addClickingListener(click);
        days.addClickingListener(click);
        
        // 增加滑动监听
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;
            }
        };
        
        years.addScrollingListener(scrollListener);
        months.addScrollingListener(scrollListener);
        days.addScrollingListener(scrollListener);
        
        backiv = (ImageView)findViewById(R.id.activity_selecttime_backiv);
        backiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes without setResult, so the caller gets no time extra.
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		// After finishing on back, the key is still passed on to the default handling.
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
