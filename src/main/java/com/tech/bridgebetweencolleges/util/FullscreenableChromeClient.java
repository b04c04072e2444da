/*
 * Moves a WebView's full-screen custom view into a black FrameLayout laid over the activity's
 * decor view, then takes it out again. onShowCustomView builds the container, keeps the view and
 * its callback, and sets FLAG_FULLSCREEN. onHideCustomView undoes those steps and only then tells
 * the stored callback that the view is hidden. A non-null customView marks full screen as showing:
 * a second show is refused and a hide with nothing shown does nothing.
 */
package com.tech.bridgebetweencolleges.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows the web page's full-screen view (HTML5 video) over the whole window and puts
 * the page back when the video leaves full screen.
 */
public class FullscreenableChromeClient extends WebChromeClient {

	private final Activity activity;
	private FrameLayout fullscreenContainer;
	private View customView;
	private CustomViewCallback customViewCallback;

	public FullscreenableChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second show while one is up is answered at once with onCustomViewHidden, so the page
		// is not left waiting on a view that never gets added.
		if (customView != null) {
			// already full screen
			callback.onCustomViewHidden();
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		fullscreenContainer = new FrameLayout(activity);
		fullscreenContainer.setBackgroundColor(Color.BLACK);
		fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		decor.addView(fullscreenContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		customView = view;
		customViewCallback = callback;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		fullscreenContainer.removeAllViews();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		// All fields are cleared before the callback runs, so any show or hide it triggers starts
		// from the idle state.
		CustomViewCallback callback = customViewCallback;
		customViewCallback = null;
		callback.onCustomViewHidden();
	}
}
