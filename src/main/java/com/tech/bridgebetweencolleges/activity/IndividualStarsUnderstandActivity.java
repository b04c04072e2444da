/*
 * Shows a fixed layout about the star levels. Its only behaviour is closing through the back icon
 * or the Back key with the custom exit animation, plus analytics calls on resume and pause.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tech.bridgebetweencolleges.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 了解星级
 */
public class IndividualStarsUnderstandActivity extends Activity {
	private ImageView backiv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individualstarsunderstand);
		
		backiv = (ImageView) findViewById(R.id.activity_individualstarsunderstand_backiv);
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
		// Back finishes here and returns false instead of using the default, so the exit has the
		// same animation as the back icon.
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
		// Pairs with MobclickAgent.onPause in onPause so the analytics library can track when this
		// screen is visible.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
