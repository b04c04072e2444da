/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device without the Weibo app, so nothing is shared or authorized. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** App key, redirect URL and scope of a sign-in. */
public class AuthInfo {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
