/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device without the Weibo app, so nothing is shared or authorized. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NoClientShareAPI();
	}

	/** No Weibo app on this device: nothing is registered, sent or received. */
	private static class NoClientShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			return false;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return false;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return -1;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
			if (listener != null) {
				listener.onWeiboException(new WeiboException("微博网页分享不可用"));
			}
			return false;
		}
	}
}
