/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** Hands a share result carried by the intent to the handler; false when there is none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	/** Share through the Weibo app. */
	boolean sendRequest(Activity activity, BaseRequest request);

	/** Share through the web page, signing in with the token or the auth info. */
	boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);
}
