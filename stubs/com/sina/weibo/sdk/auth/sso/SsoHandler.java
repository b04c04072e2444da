/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device without the Weibo app, so nothing is shared or authorized. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/** Sign-in through the Weibo app or its web page; neither is reachable here, so the listener gets an exception. */
public class SsoHandler {

	private final Activity activity;
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException("未安装微博客户端，无法授权"));
		}
	}

	public void authorizeWeb(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException("微博网页授权不可用"));
		}
	}

	/** Result of an app sign-in; none is ever started, so there is nothing to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
