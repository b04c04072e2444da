/*
 * Holds one Context and shows each given text on it as a short Toast.
 */
package com.tech.bridgebetweencolleges.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for one screen.
 */
public class ToastUtils {

	private Context context;

	public ToastUtils(Context context) {
		this.context = context;
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
