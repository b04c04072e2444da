/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	/** The last request handed to Weibo, where a test can read it. */
	public static BaseRequest sent;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new InstalledShareAPI();
	}

	/** The Weibo app is on this device, at the multi-message API level (10351): it keeps each share and answers the screen that sent it. */
	private static class InstalledShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return true;
		}

		/** The answer goes straight to the screen in sendRequest, so no intent carries one. */
		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			return false;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return 10351;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			sent = request;
			if (activity instanceof IWeiboHandler.Response) {
				BaseResponse done = new BaseResponse();
				done.errCode = WBConstants.ErrorCode.ERR_OK;
				((IWeiboHandler.Response) activity).onResponse(done);
			}
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
			return sendRequest(activity, request);
		}
	}
}
