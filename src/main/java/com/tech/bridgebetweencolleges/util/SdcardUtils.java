package com.tech.bridgebetweencolleges.util;

import android.content.Context;

/**
 * Storage helper kept by the picture screens; they only hold an instance.
 */
public class SdcardUtils {

	private Context context;

	public SdcardUtils(Context context) {
		this.context = context;
	}
}
