/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/** Sign-in through the Weibo app or its web page: either completes at once with a new token, valid for a day. */
public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onComplete(newToken());
	}

	public void authorizeWeb(WeiboAuthListener listener) {
		listener.onComplete(newToken());
	}

	/** Result of an app sign-in; the sign-in has already completed, so there is nothing to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static Bundle newToken() {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		return values;
	}
}
