/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** App key, redirect URL and scope of a sign-in. */
public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
